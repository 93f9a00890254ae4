/*
 * Carries out one share request according to its type and reduces every outcome to the caller's
 * success-or-failed callback. The native type hands the text to FNShareManager.shareText. The
 * Facebook type first requests this scene's share info from the server through FNMissions, and
 * only on success builds and shows a ShareDialog. Any other type fails at once. Cancel and error
 * both come back as onFailed, and every path checks the optional callback for null before using
 * it.
 */
package com.fensatec.share;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IMissionCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.liboversea.facebook.FNFacebook;
import com.fensatec.missions.FNMissions;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 注册的分享实现：系统分享走 FNShareManager.shareText，结果经 onActivityResult 回来；
 * Facebook 分享取服务端该场景的分享链接，经 Facebook 分享框发出，结果经 FNFacebook 的 CallbackManager 回来。
 */
public class FNShareController implements IFNShareController {
    private static final String TAG = "FNShareController";
    private static final String PATH_SHARE_INFO = "/sdk/share/info";

    @Override
    public void share(Activity activity, ShareParams shareParams) {
        FNLog.d(TAG, "share >> " + shareParams);
        // The callback is read once here; when it is null, every path below still runs but reports
        // nothing.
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
                    // Routing cancel through onError means a cancelled system share reaches the
                    // caller as onFailed.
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
        if (shareParams.getShareType() == ShareParams.ShareType.FACEBOOK_SHARE) {
            shareFacebook(activity, shareParams, callback);
            return;
        }
        // A null or unlisted share type ends here.
        FNLog.w(TAG, "share >> type not supported: " + shareParams.getShareType());
        if (callback != null) {
            callback.onFailed();
        }
    }

    /**
     * 分享链接取自服务端的分享信息（按场景，带邀请码）；分享文本作为引言，没有时用服务端的分享文案
     */
    private void shareFacebook(final Activity activity, final ShareParams shareParams, final IFNShareCallback callback) {
        // This works on a copy, so adding scene leaves the map inside ShareParams untouched. A
        // non-empty scene id overrides any scene key in the extras; for example, extras scene=a
        // with scene id b sends scene=b.
        Map<String, String> params = new HashMap<>(shareParams.getExtraParams());
        if (!TextUtils.isEmpty(shareParams.getSceneId())) {
            params.put("scene", shareParams.getSceneId());
        }
        FNMissions.addMission(PATH_SHARE_INFO, params, new IMissionCallback() {
            @Override
            public void onSuccess(String data, JSONObject json) {
                // Share text set by the caller wins; the server's content field is used only when
                // that text is null or empty.
                String quote = TextUtils.isEmpty(shareParams.getShareText()) ? json.optString("content") : shareParams.getShareText();
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(json.optString("link")))
                        .setQuote(quote)
                        .build();
                ShareDialog dialog = new ShareDialog(activity);
                // The callback is registered before show so the dialog's result is routed into it.
                // A cancel on the Facebook side is counted as failed, the same as an error.
                dialog.registerCallback(FNFacebook.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        FNLog.i(TAG, "shareFacebook >> onSuccess postId:" + result.getPostId());
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        FNLog.w(TAG, "shareFacebook >> onCancel");
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        FNLog.e(TAG, "shareFacebook >> onError " + error.getMessage());
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
                dialog.show(content);
            }

            @Override
            public void onFail(int code, String msg) {
                // When the share info request fails, no dialog is shown and the caller only sees
                // onFailed.
                FNLog.e(TAG, "shareFacebook >> share info code:" + code + " msg:" + msg);
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }
}
