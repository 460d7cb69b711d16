package com.ixtatec.assistant.sdk.biz.other.incentive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The partner games of the incentive tasks, each with its install and run tasks.
 */
public class IncentiveBean implements Serializable {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<IncentiveTaskListBean> incentiveTaskList;

        public List<IncentiveTaskListBean> getIncentiveTaskList() {
            return incentiveTaskList;
        }

        public static class IncentiveTaskListBean implements Serializable {
            private String gamePkgName;
            private String gameName;
            private String gameIcon;
            private String gameDownloadUrl;
            private List<GameTasksBean> gameTasks;

            public String getGamePkgName() {
                return gamePkgName;
            }

            public String getGameName() {
                return gameName;
            }

            public String getGameIcon() {
                return gameIcon;
            }

            public String getGameDownloadUrl() {
                return gameDownloadUrl;
            }

            public List<GameTasksBean> getGameTasks() {
                return gameTasks;
            }

            /**
             * One task of a game: taskType 1 installs it, 2 runs it for userPlayTime seconds.
             */
            public static class GameTasksBean implements Serializable {
                private String taskId;
                private int taskType;
                String gamePkgName;
                String targetDesc;
                String incentiveDesc;
                int userPlayTime;
                int cooldownReduceTime;
                int modTrialAddTime;

                public String getTaskId() {
                    return taskId;
                }

                public int getTaskType() {
                    return taskType;
                }

                public void setGamePkgName(String gamePkgName) {
                    this.gamePkgName = gamePkgName;
                }
            }
        }
    }
}
