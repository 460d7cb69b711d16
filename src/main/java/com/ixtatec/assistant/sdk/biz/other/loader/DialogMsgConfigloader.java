/*
 * Requests the commodity list in the background, stores the raw response, and rebuilds the dialog
 * config from the free-ad goods it contains. fetchDialogConfig sends the request and saves the
 * text. It then hands the text to parseDialogConfig. parseDialogConfig first calls
 * reportEmptyFreeGoods, then maps each goods item to one or more dialog entries. The nested
 * DialogBean classes give the shape that JsonUtils.fromJson fills from the response. Each step
 * catches its own exceptions, so a failed parse leaves the stored dialog JSON as it was, even
 * though the raw text may already have been saved.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.AppUtils;
import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.sdk.bean.DialogConfigBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loader that fetches the commodity list and turns its free-ad goods into the dialog config kept
 * in AppUtils. Its result is always null, so callers read the outcome from the saved
 * preferences.
 */
public class DialogMsgConfigloader extends AsyncTaskLoader {

    /**
     * forceLoad starts the background request as soon as the loader is built, without waiting for
     * a separate start call, so each instance loads once on construction.
     */
    public DialogMsgConfigloader(Context context) {
        super(context);
        forceLoad();
    }

    /**
     * Rebuilds the dialog entries and stores them as JSON through
     * AppUtils.setAppDialogMessageJson, but only for a non-null bean whose rc is 0. Several cases
     * throw inside the try: a missing data object, a null freeAdGoods list, or a goods item with
     * null adPageIds. The exception is printed and nothing is stored, so the previous dialog JSON
     * stays in place.
     */
    private void parseDialogConfig(String json) {
        try {
            DialogBean bean = JsonUtils.fromJson(json, DialogBean.class);
            // This runs before the rc check, so the empty-goods event is sent even for a response
            // whose rc is not 0. It has its own try, so a failure while reporting does not stop
            // the parse.
            reportEmptyFreeGoods(json, bean);
            if (bean != null && bean.getRc() == 0) {
                List<DialogBean.DataBean.FreeAdGoodsBean> freeAdGoods = bean.getData().getFreeAdGoods();
                DialogConfigBean bean1 = new DialogConfigBean();
                List<DialogConfigBean.DialogListBean> dialogList = new ArrayList<>();
                // Each goods item yields one entry per ad page id, plus one entry with id -100
                // when isAllMod is set. For example, adPageIds [3, 7] with isAllMod true gives
                // three entries with ids 3, 7 and -100. All three carry the same texts, price,
                // goods id and discount price. An empty freeAdGoods list still reaches the save
                // and stores an empty config.
                for (DialogBean.DataBean.FreeAdGoodsBean goodsBean : freeAdGoods) {
                    for (Integer id : goodsBean.getAdPageIds()) {
                        dialogList.add(
                                new DialogConfigBean.DialogListBean(id, goodsBean.getAppTitle(),
                                        goodsBean.getAppContent(), goodsBean.getPrice(),
                                        goodsBean.getTitle(), goodsBean.getDesc(), goodsBean.getGoodsId(), goodsBean.getDiscountPrice()));
                    }
                    // page id -100 marks the entry that applies to all mods
                    if (goodsBean.isAllMod) {
                        dialogList.add(
                                new DialogConfigBean.DialogListBean(-100, goodsBean.getAppTitle(),
                                        goodsBean.getAppContent(), goodsBean.getPrice(),
                                        goodsBean.getTitle(), goodsBean.getDesc(), goodsBean.getGoodsId(), goodsBean.getDiscountPrice()));
                        // This is set once for each all-mod item, so when several such items
                        // exist, the hasBuy of the last one in list order is what remains.
                        AppUtils.setBetaUser(goodsBean.hasBuy);
                    }
                }
                // The new list replaces the stored dialog JSON as a whole. Entries from earlier
                // loads are not merged in.
                bean1.setConfig(dialogList);
                AppUtils.setAppDialogMessageJson(JsonUtils.toJson(bean1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends server_data_no_freeAdGoods_action when data has a null or empty freeAdGoods list. The
     * freeGoods parameter holds the array re-read from the raw JSON text. It is null when the key
     * is absent or not an array, and "[]" when the array is empty. A null data object throws here
     * and is only printed.
     */
    private void reportEmptyFreeGoods(String json, DialogBean bean) {
        try {
            if (bean != null && (bean.getData().getFreeAdGoods() == null || bean.getData().getFreeAdGoods().size() == 0)) {
                Map<String, String> params = new HashMap<>();
                // The array comes from the original text through org.json rather than from the
                // bean. optJSONObject returns null when data is absent, and the chained call then
                // throws into the catch.
                JSONArray freeAdGoods = new JSONObject(json).optJSONObject("data").optJSONArray("freeAdGoods");
                params.put("freeGoods", freeAdGoods == null ? null : freeAdGoods.toString());
                Analytics.reportEvent("server_data_no_freeAdGoods_action", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to /box/commodity/get_list with a null body. The raw text is stored through
     * AppUtils.setModDialogConfig only when it is non-empty, so an empty reply never overwrites an
     * earlier one. Any exception from the request is printed, and neither save happens.
     */
    public String fetchDialogConfig() {
        String response = null;
        try {
            response = ApiClient.postJson("/box/commodity/get_list", null);
            if (!TextUtils.isEmpty(response)) {
                AppUtils.setModDialogConfig(response);
            }
            // This call sits outside the emptiness check, so a null or empty response is still
            // passed on. parseDialogConfig catches whatever fromJson does with it.
            parseDialogConfig(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return fetchDialogConfig();
    }

    /**
     * Response shape that JsonUtils.fromJson fills from the commodity-list reply.
     * parseDialogConfig acts on it only when rc is 0, and takes the goods from data.
     */
    private static class DialogBean implements Serializable {

        private DataBean data;
        private String msg;
        /**
         * Compared with 0 in parseDialogConfig; any other value skips the rebuild entirely.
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
         * Payload under data. Its freeAdGoods list is the source of the dialog entries and of the
         * empty-goods event.
         */
        public static class DataBean implements Serializable {

            private ShowMsgBean showMsg;
            private TrialAllBean trialAll;
            /**
             * Null and empty behave differently. Both send the empty-goods event, but only an
             * empty list lets parsing go on to save an empty config; a null list throws during
             * iteration.
             */
            private List<FreeAdGoodsBean> freeAdGoods;
            private List<TrialInfoBean> trialInfo;

            public ShowMsgBean getShowMsg() {
                return showMsg;
            }

            public TrialAllBean getTrialAll() {
                return trialAll;
            }

            public List<FreeAdGoodsBean> getFreeAdGoods() {
                return freeAdGoods;
            }

            public List<TrialInfoBean> getTrialInfo() {
                return trialInfo;
            }

            public void setShowMsg(ShowMsgBean showMsg) {
                this.showMsg = showMsg;
            }

            public void setTrialAll(TrialAllBean trialAll) {
                this.trialAll = trialAll;
            }

            public void setFreeAdGoods(List<FreeAdGoodsBean> freeAdGoods) {
                this.freeAdGoods = freeAdGoods;
            }

            public void setTrialInfo(List<TrialInfoBean> trialInfo) {
                this.trialInfo = trialInfo;
            }

            /**
             * Holds a show flag with its message text. The getter for the isShow field is named
             * isIsShow.
             */
            public static class ShowMsgBean implements Serializable {

                private boolean isShow;
                private String msg;

                public boolean isIsShow() {
                    return isShow;
                }

                public String getMsg() {
                    return msg;
                }

                public void setIsShow(boolean isShow) {
                    this.isShow = isShow;
                }

                public void setMsg(String msg) {
                    this.msg = msg;
                }
            }

            /**
             * Text and icon fields for a trial offer, all kept as Strings exactly as the response
             * gives them.
             */
            public static class TrialAllBean implements Serializable {

                private String trialButtonText;
                private String trialDesc;
                private String trialIconUrl;
                private String trialTitle;

                public String getTrialButtonText() {
                    return trialButtonText;
                }

                public String getTrialDesc() {
                    return trialDesc;
                }

                public String getTrialIconUrl() {
                    return trialIconUrl;
                }

                public String getTrialTitle() {
                    return trialTitle;
                }

                public void setTrialButtonText(String trialButtonText) {
                    this.trialButtonText = trialButtonText;
                }

                public void setTrialDesc(String trialDesc) {
                    this.trialDesc = trialDesc;
                }

                public void setTrialIconUrl(String trialIconUrl) {
                    this.trialIconUrl = trialIconUrl;
                }

                public void setTrialTitle(String trialTitle) {
                    this.trialTitle = trialTitle;
                }
            }

            /**
             * One goods item from the response. adPageIds and isAllMod decide which dialog entries
             * it produces, and hasBuy feeds the beta flag. Its title, description, price and id
             * fields are copied into each of those entries.
             */
            public static class FreeAdGoodsBean implements Serializable {

                private String activityDesc;
                private String desc;
                /**
                 * The enclosing loader reads this field directly, without isHasBuy, when isAllMod
                 * is set, and passes it to AppUtils.setBetaUser.
                 */
                private boolean hasBuy;
                /**
                 * Each id here becomes one dialog entry. An empty list adds nothing, and a null
                 * list throws during parsing.
                 */
                private List<Integer> adPageIds;
                /**
                 * The loader reads this field directly as goodsBean.isAllMod. Java permits this
                 * because the nested class sits inside the same top-level class. When true, it
                 * adds the extra -100 entry.
                 */
                private boolean isAllMod;
                private String appTitle;
                private String appContent;
                /**
                 * price is an int, while discountPrice below is a String. Both are passed to the
                 * DialogListBean constructor as they are.
                 */
                private int price;
                private String title;
                private String goodsId;
                private String discountPrice;
                private String reverseContent;
                private String reverseTitle;
                private String originalPrice;
                private boolean isDiscount;
                /**
                 * Kept as an int, unlike the String price fields around it.
                 */
                private int discountEndTime;
                private String purchasedButtonText;
                /**
                 * The element type is left as a wildcard, so the items are not given a specific
                 * bean type here.
                 */
                private List<?> relateMods;

                public String getActivityDesc() {
                    return activityDesc;
                }

                public String getDesc() {
                    return desc;
                }

                public boolean isHasBuy() {
                    return hasBuy;
                }

                public String getAppTitle() {
                    return appTitle;
                }

                public String getAppContent() {
                    return appContent;
                }

                public int getPrice() {
                    return price;
                }

                public String getTitle() {
                    return title;
                }

                public boolean isIsAllMod() {
                    return isAllMod;
                }

                public List<Integer> getAdPageIds() {
                    return adPageIds;
                }

                public void setAppTitle(String appTitle) {
                    this.appTitle = appTitle;
                }

                public void setAppContent(String appContent) {
                    this.appContent = appContent;
                }

                public void setPrice(int price) {
                    this.price = price;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getGoodsId() {
                    return goodsId;
                }

                public void setGoodsId(String goodsId) {
                    this.goodsId = goodsId;
                }

                public void setAdPageIds(List<Integer> adPageIds) {
                    this.adPageIds = adPageIds;
                }

                public void setHasBuy(boolean hasBuy) {
                    this.hasBuy = hasBuy;
                }

                public void setIsAllMod(boolean isAllMod) {
                    this.isAllMod = isAllMod;
                }

                public String getDiscountPrice() {
                    return discountPrice;
                }

                public void setDiscountPrice(String discountPrice) {
                    this.discountPrice = discountPrice;
                }

                public String getReverseContent() {
                    return reverseContent;
                }

                public void setReverseContent(String reverseContent) {
                    this.reverseContent = reverseContent;
                }

                public void setActivityDesc(String activityDesc) {
                    this.activityDesc = activityDesc;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public boolean isIsDiscount() {
                    return isDiscount;
                }

                public void setIsDiscount(boolean isDiscount) {
                    this.isDiscount = isDiscount;
                }

                public int getDiscountEndTime() {
                    return discountEndTime;
                }

                public void setDiscountEndTime(int discountEndTime) {
                    this.discountEndTime = discountEndTime;
                }

                public String getPurchasedButtonText() {
                    return purchasedButtonText;
                }

                public void setPurchasedButtonText(String purchasedButtonText) {
                    this.purchasedButtonText = purchasedButtonText;
                }

                public String getReverseTitle() {
                    return reverseTitle;
                }

                public void setReverseTitle(String reverseTitle) {
                    this.reverseTitle = reverseTitle;
                }

                public String getOriginalPrice() {
                    return originalPrice;
                }

                public void setOriginalPrice(String originalPrice) {
                    this.originalPrice = originalPrice;
                }

                public List<?> getRelateMods() {
                    return relateMods;
                }

                public void setRelateMods(List<?> relateMods) {
                    this.relateMods = relateMods;
                }

            }

            /**
             * Trial and purchase state for one commodity: a numeric price alongside priceText,
             * trial count and time as ints, and a supportTrial flag.
             */
            public static class TrialInfoBean implements Serializable {

                private String desc;
                private boolean hasBuy;
                private String iconUrl;
                private int status;
                private String statusText;
                private int trialCnt;
                private int trialTime;
                private String commodityId;
                private int price;
                private String priceText;
                private String commodityDesc;
                private String commodityTitle;
                private boolean supportTrial;
                private String unlockTips;

                public String getDesc() {
                    return desc;
                }

                public boolean isHasBuy() {
                    return hasBuy;
                }

                public String getIconUrl() {
                    return iconUrl;
                }

                public int getStatus() {
                    return status;
                }

                public String getStatusText() {
                    return statusText;
                }

                public int getTrialCnt() {
                    return trialCnt;
                }

                public int getTrialTime() {
                    return trialTime;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setHasBuy(boolean hasBuy) {
                    this.hasBuy = hasBuy;
                }

                public void setIconUrl(String iconUrl) {
                    this.iconUrl = iconUrl;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public void setStatusText(String statusText) {
                    this.statusText = statusText;
                }

                public void setTrialCnt(int trialCnt) {
                    this.trialCnt = trialCnt;
                }

                public void setTrialTime(int trialTime) {
                    this.trialTime = trialTime;
                }

                public String getCommodityId() {
                    return commodityId;
                }

                public void setCommodityId(String commodityId) {
                    this.commodityId = commodityId;
                }

                public int getPrice() {
                    return price;
                }

                public void setPrice(int price) {
                    this.price = price;
                }

                public String getPriceText() {
                    return priceText;
                }

                public void setPriceText(String priceText) {
                    this.priceText = priceText;
                }

                public String getCommodityDesc() {
                    return commodityDesc;
                }

                public void setCommodityDesc(String commodityDesc) {
                    this.commodityDesc = commodityDesc;
                }

                public String getCommodityTitle() {
                    return commodityTitle;
                }

                public void setCommodityTitle(String commodityTitle) {
                    this.commodityTitle = commodityTitle;
                }

                public boolean isSupportTrial() {
                    return supportTrial;
                }

                public void setSupportTrial(boolean supportTrial) {
                    this.supportTrial = supportTrial;
                }

                public String getUnlockTips() {
                    return unlockTips;
                }

                public void setUnlockTips(String unlockTips) {
                    this.unlockTips = unlockTips;
                }
            }
        }

        /**
         * Declares no fields of its own.
         */
        public static class TipsBean implements Serializable {
        }
    }
}
