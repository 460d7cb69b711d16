package com.ixtatec.assistant.sdk.sandbox;

import com.ixtatec.assistant.sdk.biz.basemainstart.GameInfoBean;

import java.util.List;

/**
 * One entry of a game's plugin list: a mod found locally or offered by the server (type 0), or
 * a built-in plugin (type 1), with what the list shows of it: name, description, price, whether
 * it is bought and supported, its function group, pictures, guide videos and APK address.
 */
public class LocalPluginInfo {
    private String pluginId;
    private String pluginName;
    private String pluginPkgName;
    private int type;
    private String desc;
    private int price;
    private String priceText;
    private int verCode;
    private boolean support;
    private String functionGroupInfos;
    private boolean hasBought;
    private List<String> images;
    private List<GameInfoBean.GuideVideo> guideVideos;
    private String downloadUrl;

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginPkgName() {
        return pluginPkgName;
    }

    public void setPluginPkgName(String pluginPkgName) {
        this.pluginPkgName = pluginPkgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public String getFunctionGroupInfos() {
        return functionGroupInfos;
    }

    public void setFunctionGroupInfos(String functionGroupInfos) {
        this.functionGroupInfos = functionGroupInfos;
    }

    public boolean isHasBought() {
        return hasBought;
    }

    public void setHasBought(boolean hasBought) {
        this.hasBought = hasBought;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<GameInfoBean.GuideVideo> getGuideVideos() {
        return guideVideos;
    }

    public void setGuideVideos(List<GameInfoBean.GuideVideo> guideVideos) {
        this.guideVideos = guideVideos;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
