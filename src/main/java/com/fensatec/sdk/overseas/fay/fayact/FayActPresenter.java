/*
 * Builds and drives a payment-activity screen for one order. onViewCreated reads the activity JSON
 * from FNPFeature, keeps the pay types whose amount tiers include the order amount, works out
 * local and USD prices, per-amount extras and fold settings, and keeps the result in mViewConfig.
 * The view gets a copy whose pay type list also drops the folded types. mViewConfig is null until
 * onViewCreated succeeds, and the click handlers return early while it is null. Confirm and pay
 * clicks read the selected type from the adapter given through setPTypeAdapter, then call either
 * the in-app billing model call or the web payment call.
 */
package com.fensatec.sdk.overseas.fay.fayact;

import android.content.Context;
import android.text.TextUtils;

import com.fensatec.FNSdk;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;
import com.fensatec.conf.AiHhelpCnf;
import com.fensatec.event.EventManager;
import com.fensatec.liboversea.R;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.purchase.FNPFeature;
import com.fensatec.sdk.base.BasePresenter;
import com.fensatec.sdk.overseas.fay.FayDeckContract;
import com.fensatec.sdk.overseas.fay.FayDeckManager;
import com.fensatec.sdk.overseas.fay.FayDeckModel;
import com.fensatec.sdk.overseas.fay.fayact.adapter.PTypeAdapter;
import com.fensatec.sdk.overseas.utils.CurrencyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FayActPresenter extends BasePresenter<FayDeckContract.FayActView> implements FayDeckContract.FayActPresenter {
    private static final String TAG = FayActPresenter.class.getSimpleName();

    /**
     * Performs the actual payment requests (fayIab for in-app billing, fayWeb for a payment URL);
     * set to null in onDestroy.
     */
    private FayDeckContract.Model mModel = new FayDeckModel();

    /**
     * The order being paid. AmountUsd is in hundredths of a dollar (it is divided by 100 for
     * display) and drives tier filtering, pricing and the extra lookup.
     */
    private FNOrderInfo mOrderInfo;

    /**
     * Unfiltered config from onViewCreated; later handlers read the fold list, confirm settings
     * and full pay type list from it.
     */
    private FayDeckContract.FayActViewConfig mViewConfig;

    /**
     * Supplies the user's selected pay type; stays null until the view calls setPTypeAdapter.
     */
    private PTypeAdapter mPTypeAdapter;

    public FayActPresenter(FayDeckContract.FayActView view, FNOrderInfo orderInfo) {
        super(view);

        mOrderInfo = orderInfo;
    }

    @Override
    public void onViewCreated() {
        // Every failure path reports code -1 with a message and leaves mViewConfig null, so the
        // click handlers stay inert.
        if (!isViewAttached() || mOrderInfo == null) {
            getView().onFayFailed(-1, "Invalid Order Info");
            return;
        }

        if (!FNPFeature.getInstance().isEnabled()) {
            getView().onFayFailed(-1, "Act Feature Disabled");
            return;
        }

        JSONObject actInfoObj = FNPFeature.getInstance().getInfo();
        if (actInfoObj == null || actInfoObj.length() == 0) {
            getView().onFayFailed(-1, "Invalid Act Info");
            return;
        }

        // Each entry is a pay type object with a "pm" id and a "tires" amount array; the next
        // filter drops entries whose tiers do not include this order's amount.
        JSONArray payTypeList = actInfoObj.optJSONArray("list");
        if (payTypeList == null) {
            getView().onFayFailed(-1, "Invalid List Info");
            return;
        }
        payTypeList = filterPTypeListWithAmount(payTypeList);

        JSONArray firstList = actInfoObj.optJSONArray("firstPayRewards");
        JSONArray actList = actInfoObj.optJSONArray("act");

        /** Locale Currency */
        JSONObject exchangeRateObj = actInfoObj.optJSONObject("exchangeRate");
        // Without an exchangeRate object, prices fall back to USD at rate 1.
        String lcc = "USD";
        double localCurrencyRate = 1d;
        if (exchangeRateObj != null) {
            lcc = exchangeRateObj.optString("lcc");
            localCurrencyRate = exchangeRateObj.optDouble("rate");
        }

        /** Locale Price . */
        String localePrice = CurrencyUtil.format(lcc, localCurrencyRate * mOrderInfo.AmountUsd / 100);

        /** Usd Price */
        String usdPrice = "";
        // A USD reference price is only produced when the local currency differs. Example: lcc
        // "EUR", rate 0.9, AmountUsd 499 gives a local value of 4.491 EUR and a usdPrice of 4.99
        // USD. The 100.0 forces floating division.
        if (!lcc.equals("USD")) {
            usdPrice = CurrencyUtil.format("USD", mOrderInfo.AmountUsd / 100.0);
        }

        /** First Pay Extra */
        int firstPayExtra = actInfoObj.optInt("firstPayExtra");

        /** Per Pay Extra */
        JSONArray perPayExtra = actInfoObj.optJSONArray("perPayExtra");
        // Takes the first range whose half-open interval min <= amount < max holds. With ranges
        // [0,500) and [500,1000), amount 500 picks the second. extraArr stays null when no range
        // matches, which differs from the empty array convertJsonArrayToIntArray returns.
        int[] extraArr = null;
        if (perPayExtra != null) {
            for (int i = 0; i < perPayExtra.length(); i++) {
                JSONObject item = perPayExtra.optJSONObject(i);
                int min = item.optInt("min");
                int max = item.optInt("max");
                JSONArray extra = item.optJSONArray("extra");

                if (mOrderInfo.AmountUsd >= min && mOrderInfo.AmountUsd < max) {
                    extraArr = convertJsonArrayToIntArray(extra);
                    break;
                }
            }
        }

        /** Fold Setting. */
        JSONObject foldObj = actInfoObj.optJSONObject("detail");
        // Defaults apply when there is no "detail" object: no folding and empty confirm texts.
        boolean isFold = false;
        int[] foldList = null;
        String foldConfirmText = "";
        String foldBtnYes = "";
        String foldBtnNo = "";
        long foldConfirmCycle = 0L;
        long amountTire = 0L;
        if (foldObj != null) {
            foldList = convertJsonArrayToIntArray(foldObj.optJSONArray("list"));
            // Folding is enabled only when foldStatus is 1 and at least one remaining pay type's
            // pm is in the fold list. Otherwise folding would hide nothing.
            isFold = foldObj.optInt("foldStatus") == 1 && isPayTypeListContainFoldList(payTypeList, foldList);
            foldConfirmText = foldObj.optString("confirm", "");
            foldBtnYes = foldObj.optString("btnYes", "");
            foldBtnNo = foldObj.optString("btnNo", "");
            // "cd" is a cooldown in seconds. onConfirmClicked compares it against
            // currentTimeMillis() / 1000.
            foldConfirmCycle = foldObj.optLong("cd", 0);
            amountTire = foldObj.optLong("amountTire", 0);
        }

        JSONObject totalObj = actInfoObj.optJSONObject("total");
        String totalText = "";
        if (totalObj != null) {
            totalText = totalObj.optString("text", "");
        }

        long firstPayTtl = actInfoObj.optLong("firstPayTtl", 0);
        long actTtl = actInfoObj.optLong("actTtl", 0);

        // An activity status of -1 forces bonusRatio to -1 regardless of the order's own ratio.
        int bonusRatio = mOrderInfo.getActStatus() == -1 ? -1 : mOrderInfo.getBonusRatio();

        // This full config is kept on the presenter so onMoreClicked can restore folded pay types
        // later.
        mViewConfig = new FayDeckContract.FayActViewConfig(firstList,
                actList,
                payTypeList,
                totalText,
                firstPayExtra,
                extraArr,
                isFold,
                foldList,
                foldConfirmText,
                foldBtnYes,
                foldBtnNo,
                foldConfirmCycle,
                amountTire,
                lcc,
                localCurrencyRate,
                localePrice,
                usdPrice,
                firstPayTtl,
                actTtl,
                bonusRatio,
                mOrderInfo.getBonusText(),
                mOrderInfo.getBonusIcon(),
                mOrderInfo.getBonusTag(),
                mOrderInfo.getFirstBonusTagText(),
                mOrderInfo.getFlagIcon(),
                mOrderInfo.getFlagText());

        // The view's copy is identical except that its pay type list has the folded types removed
        // (when folding is active). mViewConfig is assigned first because filterPayTypeList reads
        // it.
        FayDeckContract.FayActViewConfig viewConfig = new FayDeckContract.FayActViewConfig(mViewConfig.getFirstList(),
                mViewConfig.getActList(),
                filterPayTypeList(mViewConfig.getPayTypeList()),
                mViewConfig.getTotalText(),
                mViewConfig.getFirstPayExtra(),
                mViewConfig.getPerPayExtras(),
                mViewConfig.isFold(),
                mViewConfig.getFoldList(),
                mViewConfig.getFoldConfirmText(),
                mViewConfig.getFoldBtnYes(),
                mViewConfig.getFoldBtnNo(),
                mViewConfig.getFoldConfirmCycle(),
                mViewConfig.getFoldConfirmAmountTire(),
                mViewConfig.getLocalCurrencyCode(),
                mViewConfig.getLocalCurrencyRate(),
                mViewConfig.getLocalPrice(),
                mViewConfig.getUsdPrice(),
                mViewConfig.getFirstPayTtl(),
                mViewConfig.getActTtl(),
                mViewConfig.getBonusRatio(),
                mViewConfig.getBonusText(),
                mViewConfig.getBonusIcon(),
                mViewConfig.getBonusTag(),
                mViewConfig.getFirstBonusTagText(),
                mViewConfig.getFlagIcon(),
                mViewConfig.getFlagText());
        getView().initView(viewConfig);
    }

    /**
     * Returns true on the first pay type whose pm appears in foldList. Null or empty inputs give
     * false.
     */
    private boolean isPayTypeListContainFoldList(JSONArray payTypeList, int[] foldList) {
        if (payTypeList == null || payTypeList.length() == 0 || foldList == null || foldList.length == 0) {
            return false;
        }

        for (int i = 0; i < payTypeList.length(); i++) {
            JSONObject ptObj = payTypeList.optJSONObject(i);
            if (ptObj == null) {
                continue;
            }

            int pm = ptObj.optInt("pm");
            for (int fl : foldList) {
                if (pm == fl) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Returns an empty array for null or empty input, and also when any element is not an int. One
     * bad element discards the whole list.
     */
    private int[] convertJsonArrayToIntArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return new int[0];
        }

        int[] array = new int[jsonArray.length()];
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                array[i] = jsonArray.getInt(i);
            }
        } catch (JSONException e) {
            FNLog.e(TAG, "convertJsonArrayToIntArray >> e:" + e);
            return new int[0];
        }
        return array;
    }

    /**
     * Works on a copy parsed from the string form, so the caller's array is not modified.
     * Iterating from the end keeps remove(i) from shifting indexes not yet visited. Entries with
     * missing or empty tires are kept; only entries whose tiers lack the amount are removed.
     * Example: tires [99, 499] keeps amount 499 and drops 999. On a JSON error the original list
     * comes back unfiltered.
     */
    private JSONArray filterPTypeListWithAmount(JSONArray payTypeList) {
        try {
            JSONArray newArray = new JSONArray(payTypeList.toString());

            for (int i = payTypeList.length() - 1; i >= 0; i--) {
                JSONObject ptObj = newArray.optJSONObject(i);
                if (ptObj == null) {
                    continue;
                }

                JSONArray tires = ptObj.optJSONArray("tires");
                if (tires == null || tires.length() == 0) {
                    FNLog.i(TAG, "tires is null or empty >> pm:" + ptObj.optString("pm"));
                    continue;
                }

                boolean isContains = false;
                for (int j = 0; j < tires.length(); j++) {
                    int tire = tires.optInt(j);
                    if (mOrderInfo.AmountUsd == tire) {
                        isContains = true;
                        break;
                    }
                }

                if (!isContains) {
                    newArray.remove(i);
                }
            }

            return newArray;
        } catch (JSONException e) {
            FNLog.e(TAG, "filterPayTypeListWithAmount >> e:" + e);
            return payTypeList;
        }
    }

    /**
     * Mode 1 removes the in-app billing pay type. Any other mode returns an unchanged copy.
     */
    private JSONArray filterPTypeListWithMode(JSONArray payTypeList, int mode) {
        try {
            JSONArray newArray = new JSONArray(payTypeList.toString());

            for (int i = payTypeList.length() - 1; i >= 0; i--) {
                JSONObject ptObj = newArray.optJSONObject(i);
                if (ptObj == null) {
                    continue;
                }

                int pm = ptObj.optInt("pm");
                if (mode == 1 && pm == FayDeckManager.getInstance().getIabPType()) {
                    newArray.remove(i);
                    FNLog.w(TAG, "filterPTypeListWithMode >> remove pm:" + pm);
                }
            }

            return newArray;
        } catch (JSONException e) {
            FNLog.e(TAG, "filterPTypeListWithMode >> e:" + e);
            return payTypeList;
        }
    }

    /**
     * Returns a copy unchanged when folding is off or the fold list is empty. Otherwise it removes
     * every pay type whose pm is in the fold list, walking backwards for the same index reason as
     * filterPTypeListWithAmount.
     */
    private JSONArray filterPayTypeList(JSONArray payTypeList) {
        try {
            JSONArray newList = new JSONArray(payTypeList.toString());
            if (!mViewConfig.isFold()) {
                return newList;
            }

            if (mViewConfig.getFoldList() == null || mViewConfig.getFoldList().length == 0) {
                return newList;
            }

            for (int i = payTypeList.length() - 1; i >= 0; i--) {
                JSONObject ptObj = newList.optJSONObject(i);
                if (ptObj == null) {
                    continue;
                }

                int pm = ptObj.optInt("pm");
                if (containsInt(mViewConfig.getFoldList(), pm)) {
                    newList.remove(i);
                }
            }

            return newList;
        } catch (JSONException e) {
            FNLog.e(TAG, "filterPayTypeList >> e:" + e);
            return payTypeList;
        }
    }

    /**
     * A linear scan; a null list counts as no match.
     */
    private boolean containsInt(int[] foldList, int pm) {
        if (foldList == null) {
            return false;
        }

        for (int fl : foldList) {
            if (fl == pm) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setPTypeAdapter(PTypeAdapter pTypeAdapter) {
        mPTypeAdapter = pTypeAdapter;
    }

    @Override
    public void onConfirmClicked() {
        if (!isViewAttached() || mViewConfig == null) {
            return;
        }

        // The confirm dialog path only applies when confirm text is configured and the selected
        // pay type is one of the folded types; otherwise payment starts directly.
        if (!TextUtils.isEmpty(mViewConfig.getFoldConfirmText()) && containsInt(mViewConfig.getFoldList(), mPTypeAdapter.getSelectedPayType())) {
            // 只confirm，不判断 amount tires.
            if (mViewConfig.getFoldConfirmAmountTire() == 0) {
                // Records the click time in seconds so a later tier-based check can enforce the
                // cooldown. No payment starts here; the dialog's own response handles that.
                getView().showIabConfirmDialog();
                SharedPreUtil.putLong(getView().getContext(), "fayFoldConfirmClickLastTime", System.currentTimeMillis() / 1000);
                return;
            }

            // Both stored values default to 0, so on first use any positive configured tier
            // exceeds the stored one.
            long oldAmountTire = SharedPreUtil.getLong(getView().getContext(), "fayFoldConfirmAmountTire", 0);
            long clickLastTime = SharedPreUtil.getLong(getView().getContext(), "fayFoldConfirmClickLastTime", 0);
            FNLog.d(TAG, "onConfirmClicked >> amountTire:" + oldAmountTire + " clickLastTime:" + clickLastTime);
            // The dialog is considered only while the configured tier is above the stored tier. If
            // at least cd seconds have passed since the last dialog, it shows again without
            // paying. Otherwise the tier is stored and payment proceeds, so later clicks skip the
            // dialog until a higher tier is configured. Example: cd 86400, last shown 1000 s ago
            // gives 1000 < 86400, so the tier is saved and payment proceeds.
            if (mViewConfig.getFoldConfirmAmountTire() > oldAmountTire) {
                FNLog.i(TAG, "onConfirmClicked >> foldConfirmAmountTire:" + mViewConfig.getFoldConfirmAmountTire());

                if ((System.currentTimeMillis() / 1000 - mViewConfig.getFoldConfirmCycle()) >= clickLastTime) {
                    getView().showIabConfirmDialog();
                    SharedPreUtil.putLong(getView().getContext(), "fayFoldConfirmClickLastTime", System.currentTimeMillis() / 1000);
                    return;
                } else {
                    SharedPreUtil.putLong(getView().getContext(), "fayFoldConfirmAmountTire", mViewConfig.getFoldConfirmAmountTire());
                    FNLog.d(TAG, "onConfirmClicked >> refresh amount tire:" + mViewConfig.getFoldConfirmAmountTire());
                }
            }
        }

        // Reached whenever no confirm dialog was shown.
        onFayClicked();
    }

    @Override
    public void onMoreClicked() {
        if (!isViewAttached() || mViewConfig == null || mPTypeAdapter == null) {
            return;
        }

        // Unfolds and hands the adapter the full unfiltered list kept in mViewConfig.
        mViewConfig.updateFold(false);
        mPTypeAdapter.updatePayTypeInfo(mViewConfig.getPayTypeList());
    }

    @Override
    public void onFayClicked() {
        if (!isViewAttached() || mViewConfig == null || mPTypeAdapter == null) {
            return;
        }

        // Loading is shown before the async call; each callback hides it only if the view is still
        // attached.
        getView().showLoading();
        int selectedPType = mPTypeAdapter.getSelectedPayType();
        FNLog.i(TAG, "onFayClicked >> selectedPType:" + selectedPType);
        // The confirm event is reported for both payment routes before branching.
        EventManager.getInstance().onFayEvent(FayDeckManager.Event.BONUS_ACT_TYPE_CONFIRM, selectedPType, mOrderInfo);
        // The in-app billing type goes through fayIab; every other type requests a payment URL
        // through fayWeb.
        if (selectedPType == FayDeckManager.getInstance().getIabPType()) {
            mModel.fayIab(mOrderInfo, new IFNCallback<FNOrderResult>() {
                @Override
                public void onSuccess(FNOrderResult result) {
                    // Callbacks can arrive after the view has detached, so each one checks
                    // attachment before touching the view.
                    if (!isViewAttached()) {
                        return;
                    }

                    getView().hideLoading();
                    getView().onFaySuccess();
                }

                @Override
                public void onCancel() {
                    if (!isViewAttached()) {
                        return;
                    }

                    getView().hideLoading();
                    FNLog.toast(getView().getActivity(), R.string.fn_overseas_pay_toast_cancel);
                }

                @Override
                public void onError(int errCode, String errDesc) {
                    if (!isViewAttached()) {
                        return;
                    }

                    getView().hideLoading();
                    FNLog.toast(getView().getActivity(), R.string.fn_overseas_pay_toast_failed);
                }
            });
        } else {
            mModel.fayWeb(getView().getActivity(), selectedPType, mOrderInfo, new IFNSysCallback<String>() {
                @Override
                public void onSuccess(String url) {
                    // The URL is logged before the attachment check, so it is recorded even if the
                    // view is gone.
                    FNLog.i(TAG, "fayWeb >> url:" + url);

                    if (!isViewAttached()) {
                        return;
                    }

                    getView().hideLoading();
                    // The selected type is captured from the enclosing method, so the web view
                    // opens for the type chosen at click time.
                    getView().startWebView(selectedPType, url);
                }

                @Override
                public void onError(int code, String desc) {
                    FNLog.e(TAG, "fayWeb >> code:" + code + " message:" + desc);

                    if (!isViewAttached()) {
                        return;
                    }

                    getView().hideLoading();
                    FNLog.toast(getView().getActivity(), R.string.fn_overseas_pay_toast_failed);
                }
            });
        }
    }

    @Override
    public void onCustomerServiceClicked() {
        if (!isViewAttached()) {
            return;
        }
        Context context = getView().getContext();
        if (context == null) {
            return;
        }

        // Opens customer service at the "pay" entrance, passing the localized FAQ text as a
        // direct_send parameter.
        FNSdk.ShowCustomerService(AiHhelpCnf.getInstance().getEntrance("pay"), getLocalizationParams(context, R.string.fn_overseas_fay_act_faq));
    }

    @Override
    public void onDestroy() {
        // References are released on destroy; pending payment callbacks rely on isViewAttached to
        // avoid using the view afterward.
        mModel = null;
        mOrderInfo = null;
        mViewConfig = null;
        mPTypeAdapter = null;

        super.onDestroy();
    }

    /**
     * If the put fails, the error is logged and an empty object is returned.
     */
    private JSONObject getLocalizationParams(Context context, int resId) {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("direct_send", context.getString(resId));
        } catch (JSONException e) {
            FNLog.e(TAG, "getLocalizationParams >> e:" + e);
        }

        return paramsObj;
    }
}
