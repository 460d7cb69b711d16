/*
 * Carries the detail reply for one resource: the full item record and its sharing fields, each
 * defined as a non-static inner class of this holder. Compared with the list row in
 * ResourceDataEntity, the detail record adds a description, notes, an icon, an image array, a time
 * and three qq fields. It exposes its fields mostly under their own names, with download_cnt in
 * place of the row's download_count. Every getter returns the stored reference and every setter
 * stores what it is given, with no checks or copies. Code that moves a resource from list to
 * detail must therefore map the names by hand.
 */
package com.ixtatec.assistant.terrariabox.modResource.entity;

import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;

import java.io.Serializable;

public class ResourceDetailDataEntity implements Serializable {
    /**
     * Sharing fields for the detail page; the field is null until setShare_data is called.
     */
    private ItemDetailShareEntity share_data;
    /**
     * The resource record itself; like share_data, it starts as null.
     */
    private ItemDetailEntity terraria_detail;

    public ItemDetailShareEntity getShare_data() {
        return share_data;
    }

    public ItemDetailEntity getTerraria_detail() {
        return terraria_detail;
    }

    public void setShare_data(ItemDetailShareEntity share_data) {
        this.share_data = share_data;
    }

    public void setTerraria_detail(ItemDetailEntity terraria_detail) {
        this.terraria_detail = terraria_detail;
    }

    /**
     * Non-static inner class: a record instance needs an enclosing ResourceDetailDataEntity, and
     * Java serialization of the record also writes that holder together with its share_data.
     */
    public class ItemDetailEntity implements Serializable {
        private String apk_type;
        private String attentions;
        private String author;
        /**
         * Download record type from the startmotor package, kept alongside the record's own
         * download fields; setting it does not change download_url, size or size_bytes.
         */
        private DownloadInfo.DataBean.GameListBean bean;
        private String description;
        private String display_game_code;
        /**
         * The count is kept as text under download_cnt, whereas the list row uses download_count
         * read through getDownloadCount; the two types do not share field names.
         */
        private String download_cnt;
        private String download_url;
        private String en_title;
        /**
         * Exposed here as getGame_code, whereas the list row reads its game_code through
         * getVersion.
         */
        private String game_code;
        private String icon_url;
        /**
         * Array of strings; getImages and setImages pass the array reference straight through, so
         * a caller's edits to the array change this record.
         */
        private String[] images;
        /**
         * An int read back through is_compare() and written through setIs_compare, the same
         * pairing as in the list row.
         */
        private int is_compare;
        private int need_lock;
        /**
         * qq, qq_group and qq_key are independent text fields; setting one leaves the other two
         * unchanged.
         */
        private String qq;
        private String qq_group;
        private String qq_key;
        private String size;
        /**
         * Because this is an int, the largest byte count it can hold is 2,147,483,647, about 2
         * GiB; size keeps the display text separately.
         */
        private int size_bytes;
        /**
         * Kept as text; no date parsing or format is applied in this class.
         */
        private String time;
        private String title;

        public String getApk_type() {
            return apk_type;
        }

        public String getAttentions() {
            return attentions;
        }

        public String getAuthor() {
            return author;
        }

        public DownloadInfo.DataBean.GameListBean getBean() {
            return bean;
        }

        public String getDescription() {
            return description;
        }

        public String getDisplay_game_code() {
            return display_game_code;
        }

        public String getDownload_cnt() {
            return download_cnt;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getEn_title() {
            return en_title;
        }

        public String getGame_code() {
            return game_code;
        }

        public String getIcon_url() {
            return icon_url;
        }

        /**
         * Returns the stored array, not a copy, and returns null if setImages was never called.
         */
        public String[] getImages() {
            return images;
        }

        public int getNeed_lock() {
            return need_lock;
        }

        public String getQq() {
            return qq;
        }

        public String getQq_group() {
            return qq_group;
        }

        public String getQq_key() {
            return qq_key;
        }

        public String getSize() {
            return size;
        }

        public int getSize_bytes() {
            return size_bytes;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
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

        public void setAttentions(String attentions) {
            this.attentions = attentions;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setBean(DownloadInfo.DataBean.GameListBean bean) {
            this.bean = bean;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDisplay_game_code(String display_game_code) {
            this.display_game_code = display_game_code;
        }

        public void setDownload_cnt(String download_cnt) {
            this.download_cnt = download_cnt;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setEn_title(String en_title) {
            this.en_title = en_title;
        }

        public void setGame_code(String game_code) {
            this.game_code = game_code;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setImages(String[] images) {
            this.images = images;
        }

        public void setIs_compare(int is_compare) {
            this.is_compare = is_compare;
        }

        public void setNeed_lock(int need_lock) {
            this.need_lock = need_lock;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public void setQq_group(String qq_group) {
            this.qq_group = qq_group;
        }

        public void setQq_key(String qq_key) {
            this.qq_key = qq_key;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSize_bytes(int size_bytes) {
            this.size_bytes = size_bytes;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Non-static inner class holding the four text fields used for sharing; each instance keeps a
     * reference to its enclosing holder.
     */
    public class ItemDetailShareEntity implements Serializable {
        private String desc;
        private String icon;
        private String title;
        private String url;

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
