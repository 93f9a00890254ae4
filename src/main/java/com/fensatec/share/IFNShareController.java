/*
 * One call per share request, with the Activity hosting any share screen.
 */
package com.fensatec.share;

import android.app.Activity;

/**
 * 分享实现（FNShareManager.registerShareController 注册），结果通过 ShareParams 中的回调返回。
 */
public interface IFNShareController {
    void share(Activity activity, ShareParams shareParams);
}
