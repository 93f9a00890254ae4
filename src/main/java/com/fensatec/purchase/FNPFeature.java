/*
 * Shared holder for a purchase feature switch, its JSON settings and the local currency code,
 * created once through a holder class. setEnabled stores the switch and the settings together, and
 * the currency getter falls back to USD.
 */
package com.fensatec.purchase;

import android.text.TextUtils;

import com.fensatec.common.log.FNLog;

import org.json.JSONObject;

public class FNPFeature {
    private static final String TAG = FNPFeature.class.getSimpleName();
    public static final String DEFAULT_CURRENCY = "USD";

    private JSONObject jsonObject;
    private boolean mEnabled = false;
    private String localCurrencyCode;

    private static class SingletonHolder {
        private static final FNPFeature INSTANCE = new FNPFeature();
    }

    public static FNPFeature getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FNPFeature() {
    }

    public void setEnabled(boolean enabled, JSONObject data) {
        FNLog.d(TAG, "setEnabled >> enabled:" + enabled + " data:" + data);
        // Stores both values as given, so passing null data replaces any earlier settings.
        mEnabled = enabled;
        jsonObject = data;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public JSONObject getInfo() {
        return jsonObject;
    }

    public void setLocalCurrencyCode(String currencyCode) {
        FNLog.d(TAG, "setLocalCurrencyCode >> currencyCode:" + currencyCode);
        localCurrencyCode = currencyCode;
    }

    public String getLocalCurrencyCode() {
        // A null or empty code both give DEFAULT_CURRENCY; for example, after
        // setLocalCurrencyCode("") the getter returns USD.
        if (TextUtils.isEmpty(localCurrencyCode)) {
            return DEFAULT_CURRENCY;
        }
        return localCurrencyCode;
    }
}
