package com.ixtatec.assistant.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Per-game settings the server sends with the game's info; stored as JSON in the preferences.
 */
public class ConfigBean implements Serializable {

    /**
     * Which files of the sandboxed game a save backup takes: one rule for its data folder, one
     * for its folder on the sdcard and one for the sdcard's Android/data folder.
     */
    public static class BackupRule implements Serializable {
        private BackupFiles backupFiles;

        public BackupFiles getBackupFiles() {
            return backupFiles;
        }

        /**
         * The three folder rules; a missing one backs up nothing there.
         */
        public static class BackupFiles implements Serializable {
            private DataData dataRule;
            private SdcardData sdcardDataRule;
            private SdcardRoot sdcardRootRule;

            public DataData getDataRule() {
                return dataRule;
            }

            public SdcardData getSdcardDataRule() {
                return sdcardDataRule;
            }

            public SdcardRoot getSdcardRootRule() {
                return sdcardRootRule;
            }
        }

        /**
         * Regular expressions over paths relative to the folder: the files to take, or the files
         * and folders to leave out.
         */
        public static class DataData implements Serializable {
            private List<String> includes;
            private List<String> excludes;

            public List<String> getIncludes() {
                return includes;
            }

            public List<String> getExcludes() {
                return excludes;
            }
        }

        /**
         * Rule for the game's folder on the sdcard.
         */
        public static class SdcardData extends DataData {
        }

        /**
         * Rule for the sdcard's Android/data folder.
         */
        public static class SdcardRoot extends DataData {
        }
    }
}
