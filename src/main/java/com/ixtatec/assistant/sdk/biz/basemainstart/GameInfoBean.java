package com.ixtatec.assistant.sdk.biz.basemainstart;

import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.sandbox.LocalPluginInfo;

import java.util.List;

/**
 * Answer of /boxv2/launch/get_infos: for each game asked about, its save-backup rule, the mods
 * the server offers for it and the server's texts for the built-in plugins.
 */
public class GameInfoBean {
    private int rc;
    private Data data;

    public int getRc() {
        return rc;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<GameInfo> appInfos;

        public List<GameInfo> getAppInfos() {
            return appInfos;
        }
    }

    /**
     * One game's info; the loader adds the plugin list the screens show (localPluginInfos).
     */
    public static class GameInfo {
        private String pkgName;
        private ConfigBean.BackupRule backupRule;
        private List<PluginInfo> mods;
        private List<InnerPluginInfo> commonMods;
        private List<LocalPluginInfo> localPluginInfos;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public ConfigBean.BackupRule getBackupRule() {
            return backupRule;
        }

        public List<PluginInfo> getMods() {
            return mods;
        }

        public List<InnerPluginInfo> getCommonMods() {
            return commonMods;
        }

        public List<LocalPluginInfo> getLocalPluginInfos() {
            return localPluginInfos;
        }

        public void setLocalPluginInfos(List<LocalPluginInfo> localPluginInfos) {
            this.localPluginInfos = localPluginInfos;
        }
    }

    /**
     * A mod the server offers: its texts, price and whether the user has bought it, its function
     * group (the trial group its functions unlock under), pictures, guide videos and APK.
     */
    public static class PluginInfo {
        private int pluginId;
        private String pkgName;
        private String name;
        private String desc;
        private int price;
        private String priceText;
        private int verCode;
        private boolean support;
        private String groupInfo;
        private boolean hasBought;
        private List<String> images;
        private List<GuideVideo> guideVideos;
        private String downloadUrl;

        public int getPluginId() {
            return pluginId;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public int getPrice() {
            return price;
        }

        public String getPriceText() {
            return priceText;
        }

        public int getVerCode() {
            return verCode;
        }

        public boolean isSupport() {
            return support;
        }

        public String getGroupInfo() {
            return groupInfo;
        }

        public boolean isHasBought() {
            return hasBought;
        }

        public List<String> getImages() {
            return images;
        }

        public List<GuideVideo> getGuideVideos() {
            return guideVideos;
        }

        /**
         * The mod as an entry of a game's plugin list, with every field the list shows and the
         * APK's address.
         */
        public LocalPluginInfo changeToLocalPluginInfo() {
            LocalPluginInfo info = new LocalPluginInfo();
            info.setPluginId(String.valueOf(pluginId));
            info.setPluginPkgName(pkgName);
            info.setPluginName(name);
            info.setDesc(desc);
            info.setPrice(price);
            info.setPriceText(priceText);
            info.setVerCode(verCode);
            info.setSupport(support);
            info.setFunctionGroupInfos(groupInfo);
            info.setHasBought(hasBought);
            info.setImages(images);
            info.setGuideVideos(guideVideos);
            info.setDownloadUrl(downloadUrl);
            return info;
        }
    }

    /**
     * The server's title and description for a built-in plugin.
     */
    public static class InnerPluginInfo {
        private String pkgName;
        private String title;
        private String desc;

        public String getPkgName() {
            return pkgName;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * A guide video: its thumbnail and the address its playable URL is fetched from.
     */
    public static class GuideVideo {
        private String image;
        private String videoUrl;

        public String getImage() {
            return image;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }
}
