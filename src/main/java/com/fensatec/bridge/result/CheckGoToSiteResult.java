/*
 * success() always sets ret to 0, so the actual answer travels in canGoToSite rather than in ret.
 */
package com.fensatec.bridge.result;

/**
 * checkGoToSite 结果：查询本身总是成功，canGoToSite 表示是否可以前往官网。
 */
public class CheckGoToSiteResult extends CommonResult {
    public boolean canGoToSite;

    public void success(boolean canGoToSite) {
        defaultSuccess();
        this.canGoToSite = canGoToSite;
    }
}
