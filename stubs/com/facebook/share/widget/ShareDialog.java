/* Stand-in for the Facebook SDK's ShareDialog (facebook-share): checks the link (http or https), opens Facebook's share dialog for a result; when the user posts (RESULT_OK) the post gets an id (under the signed-in user, if any), otherwise the share is cancelled. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private static int postCount = 0;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                (resultCode, data) -> onActivityResult(resultCode, callback));
    }

    public void show(ShareContent content) {
        Uri url = content.getContentUrl();
        if (url == null || !("http".equals(url.getScheme()) || "https".equals(url.getScheme()))) {
            if (callback != null) {
                callback.onError(new FacebookException("Content Url must be an http:// or https:// url"));
            }
            return;
        }
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage("com.facebook.katana");
        intent.putExtra("link", url.toString());
        if (content instanceof ShareLinkContent) {
            intent.putExtra("quote", ((ShareLinkContent) content).getQuote());
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    private static boolean onActivityResult(int resultCode, FacebookCallback<Sharer.Result> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The post id is made up as the signed-in user's id, or "0" when nobody is signed in, then
        // "_" and a counter shared across all dialogs in this process, for example "0_1" and then
        // "0_2".
        callback.onSuccess(new Sharer.Result((token == null ? "0" : token.getUserId()) + "_" + (++postCount)));
        return true;
    }
}
