/*
 * Holds a serializable configuration reply as plain fields, each with a getter and a setter, and
 * no accessor checks or transforms its value. The top level carries an int rc, a msg text, a
 * DataBean payload and an empty TipsBean. DataBean groups four link and contact strings, a message
 * with its show flag, a nested set of tip texts, and a set of download tip texts. The class fills
 * in nothing itself: every field stays null, zero or false until a setter or deserialization sets
 * it.
 */
package com.ixtatec.assistant.terrariabox.startmotor.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape.
 * Adding, removing or renaming a field then breaks reading of streams written before the change.
 */
public class ConfigBean implements Serializable {

    /**
     * Null until set, so a caller reading a nested value such as getData().getConfig() must check
     * each level for null.
     */
    private DataBean data;
    private String msg;
    /**
     * A plain int that defaults to 0 when never set, so a stored 0 cannot be told apart from a
     * missing value.
     */
    private int rc;
    private TipsBean tips;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    /**
     * Static nested class, so it can be created and serialized without any ConfigBean instance.
     */
    public static class DataBean implements Serializable {

        private ConfigData config;
        private ShowMsgBean showMsg;
        private TipsBeanX tips;
        private GGDownloadTipsBean gg_download;

        public ConfigData getConfig() {
            return config;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public TipsBeanX getTips() {
            return tips;
        }

        public GGDownloadTipsBean getGg_download() {
            return gg_download;
        }

        public void setConfig(ConfigData config) {
            this.config = config;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public void setTips(TipsBeanX tips) {
            this.tips = tips;
        }

        public void setGg_download(GGDownloadTipsBean gg_download) {
            this.gg_download = gg_download;
        }

        /**
         * Declared without static, so each instance keeps a hidden reference to an enclosing
         * DataBean. It can only be built as dataBean.new ConfigData(), and Java serialization
         * writes that enclosing DataBean along with it.
         */
        public class ConfigData implements Serializable {

            private String fbPageUrl;
            private String fbPageId;
            private String contactEmail;
            private String shareUrl;

            public String getFbPageUrl() {
                return fbPageUrl;
            }

            public String getFbPageId() {
                return fbPageId;
            }

            public String getContactEmail() {
                return contactEmail;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public void setFbPageUrl(String fbPageUrl) {
                this.fbPageUrl = fbPageUrl;
            }

            public void setFbPageId(String fbPageId) {
                this.fbPageId = fbPageId;
            }

            public void setContactEmail(String contactEmail) {
                this.contactEmail = contactEmail;
            }

            public void setShareUrl(String shareUrl) {
                this.shareUrl = shareUrl;
            }
        }

        /**
         * Same fields as DownloadInfo.DataBean.ShowMsgBean but a separate type, so a value of one
         * cannot be assigned to the other.
         */
        public static class ShowMsgBean implements Serializable {

            private String msg;
            private boolean isShow;

            public String getMsg() {
                return msg;
            }

            /**
             * The getter for isShow is named isIsShow and the setter setIsShow; both use the same
             * boolean, which is false until set.
             */
            public boolean isIsShow() {
                return isShow;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setIsShow(boolean isShow) {
                this.isShow = isShow;
            }
        }

        /**
         * Distinct from the empty ConfigBean.TipsBean at the top level. This is the tips value
         * inside DataBean and holds two strings plus two nested groups of text.
         */
        public static class TipsBeanX implements Serializable {

            private String qq_key;
            private String qq_group;
            private XwInfoBean xw_info;
            private OptionInfoBean option_info;

            public String getQq_key() {
                return qq_key;
            }

            public String getQq_group() {
                return qq_group;
            }

            public XwInfoBean getXw_info() {
                return xw_info;
            }

            public OptionInfoBean getOption_info() {
                return option_info;
            }

            public void setQq_key(String qq_key) {
                this.qq_key = qq_key;
            }

            public void setQq_group(String qq_group) {
                this.qq_group = qq_group;
            }

            public void setXw_info(XwInfoBean xw_info) {
                this.xw_info = xw_info;
            }

            public void setOption_info(OptionInfoBean option_info) {
                this.option_info = option_info;
            }

            /**
             * Static nested, so an instance can be built without a TipsBeanX. All four fields are
             * free text with no format check.
             */
            public static class XwInfoBean implements Serializable {

                private String sub_title;
                private String title;
                private String download_url;
                private String desc;

                public String getSub_title() {
                    return sub_title;
                }

                public String getTitle() {
                    return title;
                }

                public String getDownload_url() {
                    return download_url;
                }

                public String getDesc() {
                    return desc;
                }

                public void setSub_title(String sub_title) {
                    this.sub_title = sub_title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setDownload_url(String download_url) {
                    this.download_url = download_url;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            /**
             * Holds only a title and a description, both unchecked strings that may be null.
             */
            public static class OptionInfoBean implements Serializable {

                private String desc;
                private String title;

                public String getDesc() {
                    return desc;
                }

                public String getTitle() {
                    return title;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            }
        }

        /**
         * Like ConfigData, declared without static: instances need an enclosing DataBean
         * (dataBean.new GGDownloadTipsBean()) and carry it into the Java serial form.
         */
        public class GGDownloadTipsBean implements Serializable {

            private String download_url;
            private String title;
            /**
             * task and reward are stored as strings, so any numeric meaning must be parsed by the
             * caller.
             */
            private String task;
            private String reward;

            public String getDownload_url() {
                return download_url;
            }

            public String getTitle() {
                return title;
            }

            public String getTask() {
                return task;
            }

            public String getReward() {
                return reward;
            }

            public void setDownload_url(String download_url) {
                this.download_url = download_url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setTask(String task) {
                this.task = task;
            }

            public void setReward(String reward) {
                this.reward = reward;
            }
        }
    }

    /**
     * Has no fields and carries no data. An instance only shows that a tips value was present, and
     * it serializes with no state of its own.
     */
    public static class TipsBean implements Serializable {
    }
}
