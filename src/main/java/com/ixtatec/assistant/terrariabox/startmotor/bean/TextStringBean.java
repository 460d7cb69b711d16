/*
 * Holds a response tree of a message, an integer rc, tips and data, built from plain getter/setter
 * beans. Every bean implements Serializable, so Java serialization can write the whole tree.
 * DataBean groups a GGDownloadTipsBean, a ShowMsgBean holding a flag and text, and a TipsBeanX.
 * TipsBeanX nests an OptionInfoBean and an XwInfoBean. Nothing here checks values, and every field
 * stays null, false or 0 until a setter or deserialization fills it.
 */
package com.ixtatec.assistant.terrariabox.startmotor.bean;

import java.io.Serializable;

public class TextStringBean implements Serializable {
    /**
     * The four fields are private and reached through the accessor pairs below; Java serialization
     * writes them whether or not accessors exist.
     */
    private DataBean data;
    private String msg;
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
     * Every nested bean is Serializable too, which Java serialization requires for each
     * non-transient field reachable from the root.
     */
    public static class DataBean implements Serializable {
        private GGDownloadTipsBean gg_download;
        private ShowMsgBean showMsg;
        private TipsBeanX tips;

        public GGDownloadTipsBean getGg_download() {
            return gg_download;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public TipsBeanX getTips() {
            return tips;
        }

        public void setGg_download(GGDownloadTipsBean gg_download) {
            this.gg_download = gg_download;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public void setTips(TipsBeanX tips) {
            this.tips = tips;
        }

        /**
         * Declared as a non-static inner class, so each instance holds a hidden reference to its
         * enclosing DataBean. Creating one needs an existing DataBean (dataBean.new
         * GGDownloadTipsBean()), and serializing it also serializes that DataBean.
         */
        public class GGDownloadTipsBean implements Serializable {
            private String download_url;
            private String reward;
            private String task;

            public String getDownload_url() {
                return download_url;
            }

            public String getReward() {
                return reward;
            }

            public String getTask() {
                return task;
            }

            public String getTitle() {
                return title;
            }

            private String title;

            public void setDownload_url(String download_url) {
                this.download_url = download_url;
            }

            public void setReward(String reward) {
                this.reward = reward;
            }

            public void setTask(String task) {
                this.task = task;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * isIsShow and setIsShow form the bean property over the isShow field; the value stays
         * false when never set.
         */
        public static class ShowMsgBean implements Serializable {
            private boolean isShow;
            private String msg;

            public String getMsg() {
                return msg;
            }

            public boolean isIsShow() {
                return isShow;
            }

            public void setIsShow(boolean show) {
                isShow = show;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }

        /**
         * A separate type from the outer TipsBean: DataBean.getTips returns this type, while
         * TextStringBean.getTips returns the empty TipsBean.
         */
        public static class TipsBeanX implements Serializable {
            private OptionInfoBean option_info;
            /**
             * Stored as an int, so it is 0 when never set.
             */
            private int qq_group;
            private String qq_key;
            private XwInfoBean xw_info;

            public OptionInfoBean getOption_info() {
                return option_info;
            }

            public int getQq_group() {
                return qq_group;
            }

            public String getQq_key() {
                return qq_key;
            }

            public XwInfoBean getXw_info() {
                return xw_info;
            }

            public void setOption_info(OptionInfoBean option_info) {
                this.option_info = option_info;
            }

            public void setQq_group(int qq_group) {
                this.qq_group = qq_group;
            }

            public void setQq_key(String qq_key) {
                this.qq_key = qq_key;
            }

            public void setXw_info(XwInfoBean xw_info) {
                this.xw_info = xw_info;
            }

            /**
             * Getters and setters for four strings; title is declared below its getter but is an
             * ordinary field like the others.
             */
            public static class XwInfoBean implements Serializable {
                private String desc;
                private String download_url;
                private String sub_title;

                public String getDesc() {
                    return desc;
                }

                public String getDownload_url() {
                    return download_url;
                }

                public String getSub_title() {
                    return sub_title;
                }

                public String getTitle() {
                    return title;
                }

                private String title;

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setDownload_url(String download_url) {
                    this.download_url = download_url;
                }

                public void setSub_title(String sub_title) {
                    this.sub_title = sub_title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            }

            /**
             * Two-string bean whose fields stay null until set.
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
    }

    /**
     * Has no fields, so a serialized instance carries nothing beyond its class identity.
     */
    public static class TipsBean implements Serializable {
    }
}
