package com.fensatec.share;

import android.app.Activity;

import com.fensatec.callback.IFNCallback;
import com.fensatec.common.log.FNLog;

/**
 * SDK 注册的分享实现：系统分享走 FNShareManager.shareText，结果经 onActivityResult 回来。
 */
public class FNShareController implements IFNShareController {
    private static final String TAG = "FNShareController";

    @Override
    public void share(Activity activity, ShareParams shareParams) {
        FNLog.d(TAG, "share >> " + shareParams);
        final IFNShareCallback callback = shareParams.getCallback();
        if (shareParams.getShareType() == ShareParams.ShareType.NATIVE_SHARE) {
            FNShareManager.getInstance().shareText(activity, "Share", shareParams.getShareText(), new IFNCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    onError(-1, "cancel");
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            });
            return;
        }
        FNLog.w(TAG, "share >> type not supported: " + shareParams.getShareType());
        if (callback != null) {
            callback.onFailed();
        }
    }
}
