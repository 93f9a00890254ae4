/*
 * Holds a billing response code and message, filled either from a BillingResult through Init or
 * directly through setErrs. hasError reports any code other than OK, so a new instance whose code
 * is still 0 counts as no error.
 */
package com.fensatec.googleplay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class BillingError {
    private int    code;
    private String msg;

    public void Init(BillingResult billingResult) {
        this.code = billingResult.getResponseCode();
        this.msg = billingResult.getDebugMessage();
    }

    public void setErrs(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean hasError()
    {
        return this.code != BillingClient.BillingResponseCode.OK;
    }

    public int getCode()
    {
        return this.code;
    }

    public String getErrorMsg()
    {
        return this.msg;
    }

}
