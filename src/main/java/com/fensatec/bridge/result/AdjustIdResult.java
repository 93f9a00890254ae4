/*
 * success() marks the result successful and stores the given Adjust id.
 */
package com.fensatec.bridge.result;

/**
 * getAdjustId 结果。
 */
public class AdjustIdResult extends CommonResult {
    public String adjustId;

    public void success(String adjustId) {
        defaultSuccess();
        this.adjustId = adjustId;
    }
}
