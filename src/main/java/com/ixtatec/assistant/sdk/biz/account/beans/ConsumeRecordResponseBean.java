package com.ixtatec.assistant.sdk.biz.account.beans;

import java.util.List;

/**
 * Answer of /boxv2/order/consume_record: one page of coin records, newest first.
 */
public class ConsumeRecordResponseBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<RecordsBean> records;
        private boolean hasMore;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        /**
         * One change of a coin balance.
         */
        public static class RecordsBean {
            private int recordId;

            public int getRecordId() {
                return recordId;
            }
        }
    }
}
