/*
 * Sets out the reward pay screen as three roles plus the data handed between them. The view
 * forwards its lifecycle and its button events (confirm, more, pay, customer service) to the
 * presenter. The view also exposes its host Activity and Context through getActivity and
 * getContext. The model offers two ways to pay: a direct IAB charge, or a server order whose
 * callback yields a web pay address. It also offers a follow-up status check for the latest web
 * order. Outcomes reach the view as loading, success, failure, web-view launch or IAB confirmation
 * calls, and FayActViewConfig is the one bundle of display settings, passed through initView.
 */
package com.fensatec.sdk.overseas.fay;

import android.app.Activity;
import android.content.Context;

import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.sdk.overseas.fay.fayact.adapter.PTypeAdapter;

import org.json.JSONArray;

/**
 * 奖励支付界面的 MVP 约定: Model (FayDeckModel), View (FayActFragment), Presenter (FayActPresenter),
 * 以及 Presenter 交给 View 的界面配置.
 */
public interface FayDeckContract {

    /**
     * Every method returns void and reports only through its callback, so a caller must wait for
     * that callback before acting. fayIab takes IFNCallback, which also carries a cancel case.
     * fayWeb and queryOrderStatus take IFNSysCallback, which FayWebFragment implements with only
     * onSuccess and onError.
     */
    interface Model {
        /**
         * 走 IAB 渠道支付
         */
        void fayIab(FNOrderInfo orderInfo, IFNCallback<FNOrderResult> payCallback);

        /**
         * 向服务器下单, 回调网页支付地址
         */
        void fayWeb(Activity activity, int pType, FNOrderInfo orderInfo, IFNSysCallback<String> callback);

        /**
         * 查询最近一笔网页订单是否已支付
         */
        void queryOrderStatus(IFNSysCallback<Void> callback);
    }

    /**
     * Besides the result methods, the view lends its Activity, which is the form Model.fayWeb
     * takes as its first argument.
     */
    interface FayActView {
        Activity getActivity();

        Context getContext();

        void initView(FayActViewConfig viewConfig);

        /**
         * showLoading and hideLoading are separate calls, so each showLoading needs a matching
         * hideLoading on every success and failure path.
         */
        void showLoading();

        void hideLoading();

        void onFaySuccess();

        void onFayFailed(int errorCode, String errorMsg);

        void startWebView(int payType, String webUrl);

        void showIabConfirmDialog();
    }

    /**
     * onViewCreated and onDestroy frame the presenter's work with the view. The four on...Clicked
     * methods each stand for one user action, and setPTypeAdapter hands over the pay-type list
     * adapter.
     */
    interface FayActPresenter {
        void onViewCreated();

        void setPTypeAdapter(PTypeAdapter pTypeAdapter);

        void onConfirmClicked();

        void onMoreClicked();

        void onFayClicked();

        void onCustomerServiceClicked();

        void onDestroy();
    }

    /**
     * 界面配置. 除折叠状态 (updateFold) 外创建后不再改变.
     */
    class FayActViewConfig {
        /**
         * The constructor assigns the JSONArray and int[] arguments without copying them, and the
         * getters return those same objects. Any change made through one holder is therefore seen
         * by every other holder of this config.
         */
        private final JSONArray firstList;
        private final JSONArray actList;
        private final JSONArray payTypeList;
        private final String totalText;
        private final int firstPayExtra;
        private final int[] perPayExtras;
        /**
         * This is the only non-final field; it starts from the constructor value and changes only
         * through updateFold.
         */
        private boolean isFold;
        private final int[] foldList;
        private final String foldConfirmText;
        private final String foldBtnYes;
        private final String foldBtnNo;
        private final long foldConfirmCycle;
        private final long foldConfirmAmountTire;
        private final String localCurrencyCode;
        private final double localCurrencyRate;
        private final String localPrice;
        private final String usdPrice;
        private final long firstPayTtl;
        private final long actTtl;
        private final int bonusRatio;
        private final String bonusText;
        private final String bonusIcon;
        private final String bonusTag;
        private final String firstBonusTagText;
        private final String flagIcon;
        private final String flagText;

        /**
         * Each argument is stored exactly as given, with no null checks or defaults, so a null
         * list or string reaches the view unchanged.
         */
        public FayActViewConfig(JSONArray firstList,
                                JSONArray actList,
                                JSONArray payTypeList,
                                String totalText,
                                int firstPayExtra,
                                int[] perPayExtras,
                                boolean isFold,
                                int[] foldList,
                                String foldConfirmText,
                                String foldBtnYes,
                                String foldBtnNo,
                                long foldConfirmCycle,
                                long foldConfirmAmountTire,
                                String localCurrencyCode,
                                double localCurrencyRate,
                                String localPrice,
                                String usdPrice,
                                long firstPayTtl,
                                long actTtl,
                                int bonusRatio,
                                String bonusText,
                                String bonusIcon,
                                String bonusTag,
                                String firstBonusTagText,
                                String flagIcon,
                                String flagText) {
            this.firstList = firstList;
            this.actList = actList;
            this.payTypeList = payTypeList;
            this.totalText = totalText;
            this.firstPayExtra = firstPayExtra;
            this.perPayExtras = perPayExtras;
            this.isFold = isFold;
            this.foldList = foldList;
            this.foldConfirmText = foldConfirmText;
            this.foldBtnYes = foldBtnYes;
            this.foldBtnNo = foldBtnNo;
            this.foldConfirmCycle = foldConfirmCycle;
            this.foldConfirmAmountTire = foldConfirmAmountTire;
            this.localCurrencyCode = localCurrencyCode;
            this.localCurrencyRate = localCurrencyRate;
            this.localPrice = localPrice;
            this.usdPrice = usdPrice;
            this.firstPayTtl = firstPayTtl;
            this.actTtl = actTtl;
            this.bonusRatio = bonusRatio;
            this.bonusText = bonusText;
            this.bonusIcon = bonusIcon;
            this.bonusTag = bonusTag;
            this.firstBonusTagText = firstBonusTagText;
            this.flagIcon = flagIcon;
            this.flagText = flagText;
        }

        /**
         * 展开 ("更多") 后置为 false
         */
        public void updateFold(boolean isFold) {
            // No one is notified of the change, so a view that has already drawn from the old
            // value has to redraw itself.
            this.isFold = isFold;
        }

        public JSONArray getFirstList() {
            return firstList;
        }

        public JSONArray getActList() {
            return actList;
        }

        public JSONArray getPayTypeList() {
            return payTypeList;
        }

        public String getTotalText() {
            return totalText;
        }

        public int getFirstPayExtra() {
            return firstPayExtra;
        }

        public int[] getPerPayExtras() {
            return perPayExtras;
        }

        /**
         * This is the one getter whose answer can change after construction, because updateFold
         * writes the field it reads.
         */
        public boolean isFold() {
            return isFold;
        }

        public int[] getFoldList() {
            return foldList;
        }

        public String getFoldConfirmText() {
            return foldConfirmText;
        }

        public String getFoldBtnYes() {
            return foldBtnYes;
        }

        public String getFoldBtnNo() {
            return foldBtnNo;
        }

        public long getFoldConfirmCycle() {
            return foldConfirmCycle;
        }

        public long getFoldConfirmAmountTire() {
            return foldConfirmAmountTire;
        }

        public String getLocalCurrencyCode() {
            return localCurrencyCode;
        }

        public double getLocalCurrencyRate() {
            return localCurrencyRate;
        }

        public String getLocalPrice() {
            return localPrice;
        }

        public String getUsdPrice() {
            return usdPrice;
        }

        public long getFirstPayTtl() {
            return firstPayTtl;
        }

        public long getActTtl() {
            return actTtl;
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

        public String getFlagIcon() {
            return flagIcon;
        }

        public String getFlagText() {
            return flagText;
        }
    }
}
