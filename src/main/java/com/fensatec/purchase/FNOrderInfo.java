/*
 * Describes one purchase order. Product ids, amount, title, description and extra params are
 * public fields, while scene, notify URL, product type and the promotional display fields are
 * private and go through setters and getters. Callers create it with a constructor and adjust it
 * with setters, and build() returns the same object so the calls can chain. The nested interfaces
 * hold the allowed values for activity status, product type and mode. It implements Serializable,
 * so it can be passed through Java serialization.
 */
package com.fensatec.purchase;

import java.io.Serializable;

public class FNOrderInfo implements Serializable {
    public String Pid;
    public String StorePid;
    public int Amount;
    public int AmountUsd;
    public String Title;
    public String Desc;
    public String Params;
    /**
     * Default for constructors that take no content type; only the deprecated constructors replace
     * it, all through the nine-argument one.
     */
    public String ContentType = "道具";
    private String Scene;
    private String notiUrl = "";
    /**
     * Starts as the inapp value of ProductType; only the boolean constructor and setProductType
     * change it.
     */
    private String productType = "inapp";

    /**
     * Stays NOT_SET (-1) until one of the setActEnabled overloads runs.
     */
    private int actStatus = ActStatus.NOT_SET; //0 未启用, 1 启用
    /**
     * A value of -1 means no ratio was ever set, since setActEnabled clamps any value it stores to
     * zero or more.
     */
    private int bonusRatio = -1;
    private String bonusText = null;
    private String bonusIcon = null;
    private String bonusTag = null;
    private String firstBonusTagText = null;

    /**
     * Takes values from Mode, and setMode turns negatives into NORMAL.
     */
    private int mode = Mode.NORMAL;           //fn sdk sub 方式
    private String flagIcon = null;            //角标Icon
    private String flagText = null;          //角标文字
    private int totalAmount = 0;

    public FNOrderInfo() {
    }

    /**
     * StorePid is left empty. AmountUsd copies amount.
     */
    public FNOrderInfo(String pid, int amount, String title, String desc, String params) {
        this.Pid = pid;
        this.StorePid = "";
        this.Amount = amount;
        this.AmountUsd = amount;
        this.Title = title;
        this.Desc = desc;
        this.Params = params;
    }

    /**
     * Same as the five-argument constructor, except that it takes the store product id instead of
     * leaving it empty.
     */
    public FNOrderInfo(String pid, String storePid, int amount, String title, String desc, String params) {
        this.Pid = pid;
        this.StorePid = storePid;
        this.Amount = amount;
        this.AmountUsd = amount;
        this.Title = title;
        this.Desc = desc;
        this.Params = params;
    }

    /**
     * isSubs picks the product type: true gives subs and false gives inapp; StorePid is left
     * empty.
     */
    public FNOrderInfo(boolean isSubs, String pid, int amount, String title, String desc, String params) {
        this.productType = isSubs ? "subs" : "inapp";
        this.Pid = pid;
        this.StorePid = "";
        this.Amount = amount;
        this.AmountUsd = amount;
        this.Title = title;
        this.Desc = desc;
        this.Params = params;
    }

    /**
     * Argument order differs from the newer constructors: scene and amount come first, then params
     * before title and desc.
     */
    @Deprecated
    public FNOrderInfo(String Pid, String storePid, String Scene, int amount, String params,
                       String text, String desc, String contentType) {
        // Chains with an empty notify URL.
        this(Pid, storePid, Scene, amount, params, text, desc, contentType, "");
    }

    /**
     * Chains to the nine-argument constructor with an empty store product id.
     */
    @Deprecated
    public FNOrderInfo(String pid, String Scene, int amount, String params, String title,
                       String desc, String contentType, String notifyUrl) {
        this(pid, "", Scene, amount, params, title, desc, contentType, notifyUrl);
    }

    /**
     * Sets every field that the older constructors take, including ContentType, which replaces its
     * default; AmountUsd again copies amount.
     */
    @Deprecated
    public FNOrderInfo(String pid, String storePid, String Scene, int amount, String params, String title,
                       String desc, String contentType, String notifyUrl) {
        this.Pid = pid;
        this.Amount = amount;
        this.AmountUsd = amount;
        this.Params = params;
        this.Title = title;
        this.Desc = desc;
        this.StorePid = storePid;
        this.ContentType = contentType;
        this.Scene = Scene;
        this.notiUrl = notifyUrl;
    }

    public void setScene(String scene) {
        Scene = scene;
    }

    public String getScene() {
        return Scene;
    }

    public void setNotifyUrl(String url) {
        notiUrl = url;
    }

    public String getNotifyUrl() {
        return notiUrl;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Enabled maps to ENABLED (1) and disabled to NOT_ENABLED (0). A ratio of -5 is stored as 0,
     * so after this call bonusRatio is never negative.
     */
    public void setActEnabled(boolean enabled, int ratio) {
        actStatus = enabled ? ActStatus.ENABLED : ActStatus.NOT_ENABLED;
        bonusRatio = Math.max(ratio, 0);
    }

    /**
     * Sets the status in the same way as the ratio overload but leaves bonusRatio untouched, so it
     * stays -1 if the ratio overload never ran.
     */
    public void setActEnabled(boolean enabled, String bonusText, String bonusIcon) {
        actStatus = enabled ? ActStatus.ENABLED : ActStatus.NOT_ENABLED;
        this.bonusText = bonusText;
        this.bonusIcon = bonusIcon;
    }

    public void setActBonusTag(String bonusTag) {
        this.bonusTag = bonusTag;
    }

    public void setFirstBonusTagText(String firstBonusTagText) {
        this.firstBonusTagText = firstBonusTagText;
    }

    public int getActStatus() {
        return actStatus;
    }

    public int getBonusRatio() {
        return bonusRatio;
    }

    public String getBonusText() {
        return bonusText;
    }

    public String getBonusIcon() {
        return bonusIcon;
    }

    public String getBonusTag() {
        return bonusTag;
    }

    public String getFirstBonusTagText() {
        return firstBonusTagText;
    }

    /**
     * Negative modes are clamped, so setMode(-3) stores 0, which is Mode.NORMAL; values above
     * DISABLE_STORE_FLOW are stored as given.
     */
    public void setMode(int mode) {
        this.mode = Math.max(mode, 0);
    }

    public int getMode() {
        return this.mode;
    }

    public void setFlag(String flagIcon, String flagText) {
        this.flagIcon = flagIcon;
        this.flagText = flagText;
    }

    public String getFlagIcon() {
        return flagIcon;
    }

    public String getFlagText() {
        return flagText;
    }

    public void setTotalAmount(int ttlAmount) {
        totalAmount = ttlAmount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    @Override
    public String toString() {
        return "FNOrderInfo{" +
                "productType='" + productType + '\'' +
                ", Pid='" + Pid + '\'' +
                ", StorePid='" + StorePid + '\'' +
                ", Title='" + Title + '\'' +
                ", Amount=" + Amount +
                ", AmountUsd=" + AmountUsd +
                ", Desc='" + Desc + '\'' +
                ", Params='" + Params + '\'' +
                ", ContentType='" + ContentType + '\'' +
                ", Scene='" + Scene + '\'' +
                ", notiUrl='" + notiUrl + '\'' +
                ", actStatus=" + actStatus +
                ", bonusRatio=" + bonusRatio +
                ", bonusText='" + bonusText + '\'' +
                ", bonusIcon='" + bonusIcon + '\'' +
                ", bonusTag='" + bonusTag + '\'' +
                ", firstBonusTagText='" + firstBonusTagText + '\'' +
                ", mode=" + mode +
                ", flagIcon='" + flagIcon + '\'' +
                ", flagText='" + flagText + '\'' +
                ", totalAmount=" + totalAmount +
                '}';
    }

    public interface ActStatus {
        int NOT_SET = -1;
        int NOT_ENABLED = 0;
        int ENABLED = 1;
    }

    /**
     * These strings match the values the boolean constructor writes to productType.
     */
    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface Mode {
        int NORMAL = 0;
        int DISABLE_STORE_FLOW = 1;
    }

    /**
     * Returns this same instance with no copying or checks, only to end a chain of setter calls.
     */
    public FNOrderInfo build() {
        return this;
    }

}
