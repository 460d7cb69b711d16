/*
 * Asks the server for its current time in the background and returns it as a decimal string. It
 * returns null when the request, the parse or the data object fails, or when the time is 0.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.JsonUtils;

import java.io.Serializable;

public class ServerTimeLoader extends AsyncTaskLoader {

    public ServerTimeLoader(Context context) {
        super(context);
        forceLoad();
    }

    /**
     * currentTime is a primitive long, so 0 is the one value mapped to null; for example, a
     * currentTime of 12345 yields "12345". A null bean or data object throws a
     * NullPointerException, and the catch turns that into null as well.
     */
    public String fetchServerTime() {
        String serverTime;
        try {
            ServerTimeBean serverTimeBean = JsonUtils.fromJson(ApiClient.postJson("/box/app/get_system_time", null), ServerTimeBean.class);
            serverTime = serverTimeBean.getData().getCurrentTime() == 0L ? null : String.valueOf(serverTimeBean.getData().getCurrentTime());
        } catch (Exception e) {
            e.printStackTrace();
            serverTime = null;
        }
        return serverTime;
    }

    @Override
    public Object loadInBackground() {
        // The string or null from fetchServerTime becomes this loader's result.
        return fetchServerTime();
    }

    /**
     * Filled by JsonUtils.fromJson from the get_system_time reply, with the time under
     * data.currentTime.
     */
    public static class ServerTimeBean implements Serializable {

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

        public static class DataBean implements Serializable {

            private long currentTime;
            private ShowMsgBean showMsg;

            public long getCurrentTime() {
                return currentTime;
            }

            public ShowMsgBean getShowMsg() {
                return showMsg;
            }

            public void setCurrentTime(long currentTime) {
                this.currentTime = currentTime;
            }

            public void setShowMsg(ShowMsgBean showMsg) {
                this.showMsg = showMsg;
            }

            public static class ShowMsgBean {
            }
        }

        public static class TipsBean {
        }
    }
}
