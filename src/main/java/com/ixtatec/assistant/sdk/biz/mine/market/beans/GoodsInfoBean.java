package com.ixtatec.assistant.sdk.biz.mine.market.beans;

import java.io.Serializable;

/**
 * One goods of the shop. areaType 1 is diamonds (paid), 2 game coins and 3 ad removal (both for
 * coins).
 */
public class GoodsInfoBean implements Serializable {
    private String goodsId;
    private int areaType;
    private String areaName;
    private String name;
    private int goodsAmount;
    private String goodsImage;
    private String goodsAmountText;
    private int price;
    private String priceText;

    public String getGoodsId() {
        return goodsId;
    }

    public int getAreaType() {
        return areaType;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getName() {
        return name;
    }

    public int getGoodsAmount() {
        return goodsAmount;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    /**
     * The amount as HTML.
     */
    public String getGoodsAmountText() {
        return goodsAmountText;
    }

    /**
     * The price as HTML.
     */
    public String getPriceText() {
        return priceText;
    }
}
