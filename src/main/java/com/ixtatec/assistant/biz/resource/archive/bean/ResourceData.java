/*
 * Carries one page of resource items and a URL for loading more; the outer class exposes
 * loadMoreUrl and the item list through getters only, with no setters of its own. Each ItemEntity
 * is a mutable record of one item's display text, image, ids, download details and an attached
 * native-ad list, built by its single two-argument constructor and then filled by setters. Several
 * accessor names differ from the fields they read, so find a field by its accessor body rather
 * than its name.
 */
package com.ixtatec.assistant.biz.resource.archive.bean;

import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;

import java.io.Serializable;
import java.util.List;

public class ResourceData implements Serializable {
    //获取更多的URL
    private String loadMoreUrl;
    /**
     * The item list; it is read through getmaterial_list, not through a getter named after the
     * field.
     */
    private List<ItemEntity> fmList;

    public String getLoadMoreUrl() {
        return loadMoreUrl;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this object's
     * list; returns null when no list was set.
     */
    public List<ItemEntity> getmaterial_list() {
        return fmList;
    }

    /**
     * Serializable so items can travel inside the Serializable ResourceData; a non-null bean must
     * itself be serializable when the item is written.
     */
    public static class ItemEntity implements Serializable{
        private String title;
        private String author;
        private String image;
        /**
         * Read and written as getResourceId and setResourceId.
         */
        private int fmId;
        private String cid;
        private int needLock;
        private DownloadInfo.DataBean.GameListBean bean;
        private String downloadCount;
        private String downloadUrl;
        /**
         * Exposed as getVersion and setVersion, not under its own name.
         */
        private String gameCode;
        private String size;
        /**
         * An int, so values are limited to Integer.MAX_VALUE bytes, about 2 GiB; the readable size
         * text is kept separately in size.
         */
        private int sizeBytes;
        private  String apkType;
        private  String displayGameCode;
        private String enTitle;
        private boolean isCompare;
        /**
         * Holds untyped objects that this class never inspects, so callers must know what they
         * stored.
         */
        private List<Object> nativeAd;
        private Resource.ResourceType resourceType;

        /**
         * The only constructor, so every item starts with a native-ad list and a type; all other
         * fields start as null, 0 or false until their setters run.
         */
        public ItemEntity(List<Object> nativeAd,Resource.ResourceType resourceType) {
            this.nativeAd = nativeAd;
            this.resourceType = resourceType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        /**
         * The image field is exposed under the name pic.
         */
        public String getPic() {
            return image;
        }

        public void setPic(String image) {
            this.image = image;
        }

        public int getResourceId() {
            return fmId;
        }

        public void setResourceId(int fmId) {
            this.fmId = fmId;
        }

        public int getNeed_lock() {
            return needLock;
        }

        public void setNeed_lock(int needLock) {
            this.needLock = needLock;
        }

        public DownloadInfo.DataBean.GameListBean getBean() {
            return bean;
        }

        public void setBean(DownloadInfo.DataBean.GameListBean bean) {
            this.bean = bean;
        }

        public String getDownloadCount() {
            return downloadCount;
        }

        public void setDownloadCount(String downloadCount) {
            this.downloadCount = downloadCount;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getDownload_url() {
            return downloadUrl;
        }

        public void setDownload_url(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getVersion() {
            return gameCode;
        }

        public void setVersion(String gameCode) {
            this.gameCode = gameCode;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public int getSize_bytes() {
            return sizeBytes;
        }

        public void setSize_bytes(int sizeBytes) {
            this.sizeBytes = sizeBytes;
        }

        public String getApk_type() {
            return apkType;
        }

        public void setApk_type(String apkType) {
            this.apkType = apkType;
        }

        public String getDisplay_game_code() {
            return displayGameCode;
        }

        public void setDisplay_game_code(String displayGameCode) {
            this.displayGameCode = displayGameCode;
        }

        public String getEn_title() {
            return enTitle;
        }

        public void setEn_title(String enTitle) {
            this.enTitle = enTitle;
        }

        /**
         * Uses an is_ prefix while the setter is setIs_compare; both touch isCompare.
         */
        public boolean is_compare() {
            return isCompare;
        }

        public void setIs_compare(boolean compare) {
            isCompare = compare;
        }

        public List<Object> getNativeAd() {
            return nativeAd;
        }

        public void setNativeAd(List<Object> nativeAd) {
            this.nativeAd = nativeAd;
        }
        /**
         * A null type, from the constructor or from setResourceType(null), reads back as RESOURCE,
         * so callers never receive null here.
         */
        public Resource.ResourceType getResourceType() {
            if(resourceType == null)return Resource.ResourceType.RESOURCE;
            else return resourceType;
        }

        public void setResourceType(Resource.ResourceType resourceType) {
            this.resourceType = resourceType;
        }
    }
}
