package com.ixtatec.assistant.sdk.biz.account.beans;

import java.util.List;

/**
 * Answer of /boxv2/order/processing_order_page: the user's orders and the purchase records the
 * user reported.
 */
public class DealProcessBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<OrdersBean> orders;
        private List<UploadsBean> uploads;

        public List<OrdersBean> getOrders() {
            return orders;
        }

        public List<UploadsBean> getUploads() {
            return uploads;
        }

        public static class OrdersBean {
            private String goodsName;
            private String statusText;
            private String createTime;

            public String getGoodsName() {
                return goodsName;
            }

            public String getStatusText() {
                return statusText;
            }

            public String getCreateTime() {
                return createTime;
            }
        }

        public static class UploadsBean {
            private String contact;
            private String time;

            public String getContact() {
                return contact;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
