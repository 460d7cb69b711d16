/*
 * Holds one page of resource listings: a header download entry, the item rows, and two addresses,
 * one for the next page and one for refreshing. The rows and the header entry are non-static inner
 * classes, so each of their instances belongs to a page object. Several accessors use names that
 * differ from their fields: getLoadMoreUrl reads next_page_url, getPic reads image, getResourceId
 * reads fm_id, getVersion reads game_code and getDownloadCount reads download_count. Search by the
 * accessor name as well as the field name. Every getter returns the stored reference and every
 * setter stores what it is given, with no checks or copies.
 */
package com.ixtatec.assistant.terrariabox.modResource.entity;

import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;

import java.io.Serializable;
import java.util.List;

public class ResourceDataEntity implements Serializable {


    /**
     * Header download entry held apart from the row list; it is null until setGg_download is
     * called.
     */
    private TopAdItemEntity gg_download;
    /**
     * Rows of the current page, declared with the fully qualified List; the field is null until
     * setmaterial_list assigns it.
     */
    private java.util.List<ItemEntity> material_list;
    private String next_page_url;
    /**
     * Separate from next_page_url, so setting one address leaves the other unchanged.
     */
    private String refreshUrl;

    public TopAdItemEntity getGg_download() {
        return gg_download;
    }

    /**
     * Exposes next_page_url under a different name; setLoadMoreUrl writes the same field, so both
     * names refer to one value.
     */
    public String getLoadMoreUrl() {
        return next_page_url;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public java.util.List<ItemEntity> getmaterial_list() {
        return material_list;
    }

    public void setGg_download(TopAdItemEntity gg_download) {
        this.gg_download = gg_download;
    }

    public void setLoadMoreUrl(String next_page_url) {
        this.next_page_url = next_page_url;
    }

    public void setRefreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }

    public void setmaterial_list(java.util.List<ItemEntity> material_list) {
        this.material_list = material_list;
    }

    /**
     * Non-static inner class: each row holds a reference to the enclosing page object, and Java
     * serialization of a row also writes that page along with its whole list.
     */
    public class ItemEntity implements Serializable {
        private String apk_type;
        private String author;
        /**
         * Download record type from the startmotor package, kept alongside the row's own download
         * fields; setBean does not touch download_url, size or size_bytes.
         */
        private DownloadInfo.DataBean.GameListBean bean;
        private String cid;
        private String display_game_code;
        private String download_count;
        private String download_url;
        private String en_title;
        private String game_code;
        /**
         * Read through is_compare(), whose name matches the field, and written through
         * setIs_compare.
         */
        private int is_compare;
        private int need_lock;
        private String image;
        private int fm_id;
        private String size;
        /**
         * Because this is an int, the largest byte count it can hold is 2,147,483,647, about 2
         * GiB; size keeps the display text separately.
         */
        private int size_bytes;
        private String title;

        /**
         * Accessors for the ad object that is declared just after them; a row can carry an ad
         * object in addition to its content fields.
         */
        public IAd getAdEntity() {
            return adEntity;
        }

        public void setAdEntity(IAd adEntity) {
            this.adEntity = adEntity;
        }

        private IAd adEntity;

        public String getApk_type() {
            return apk_type;
        }

        public String getAuthor() {
            return author;
        }

        public DownloadInfo.DataBean.GameListBean getBean() {
            return bean;
        }

        public String getCid() {
            return cid;
        }

        public String getDisplay_game_code() {
            return display_game_code;
        }

        /**
         * Reads download_count under a camel-case name; setDownloadCount writes the same field.
         */
        public String getDownloadCount() {
            return download_count;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getEn_title() {
            return en_title;
        }

        public int getNeed_lock() {
            return need_lock;
        }

        /**
         * Returns the image field; setPic writes it.
         */
        public String getPic() {
            return image;
        }

        /**
         * Returns fm_id, because the resource id has no separate field of its own.
         */
        public int getResourceId() {
            return fm_id;
        }

        public String getSize() {
            return size;
        }

        public int getSize_bytes() {
            return size_bytes;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns game_code, so "version" and game code are one value here; setVersion writes the
         * same field.
         */
        public String getVersion() {
            return game_code;
        }

        /**
         * Returns the raw int rather than a boolean, so callers decide what each value means.
         */
        public int is_compare() {
            return is_compare;
        }

        public void setApk_type(String apk_type) {
            this.apk_type = apk_type;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setBean(DownloadInfo.DataBean.GameListBean bean) {
            this.bean = bean;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setDisplay_game_code(String display_game_code) {
            this.display_game_code = display_game_code;
        }

        public void setDownloadCount(String download_count) {
            this.download_count = download_count;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setEn_title(String en_title) {
            this.en_title = en_title;
        }

        public void setIs_compare(int is_compare) {
            this.is_compare = is_compare;
        }

        public void setNeed_lock(int need_lock) {
            this.need_lock = need_lock;
        }

        public void setPic(String image) {
            this.image = image;
        }

        public void setResourceId(int fm_id) {
            this.fm_id = fm_id;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSize_bytes(int size_bytes) {
            this.size_bytes = size_bytes;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVersion(String game_code) {
            this.game_code = game_code;
        }
    }

    /**
     * Non-static inner class, tied to an enclosing page in the same way as the rows; it holds the
     * four text fields of the header download entry.
     */
    public class TopAdItemEntity  implements Serializable{
        private String desc;
        private String download_url;
        private String icon;
        private String title;



        public String getDesc() {
            return desc;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
