/*
 * Routes sharing either to a registered controller or to the system share chooser, and ties
 * chooser results back to caller callbacks. The shareText methods build an ACTION_SEND intent,
 * take a fresh request code from registerCallback and start the chooser for result. The host
 * activity must then pass its onActivityResult arguments into this class so the matching callback
 * fires. The controller field is static and the callback map and counter live on the single
 * instance, so all callers share them.
 */
package com.fensatec.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.fensatec.callback.IFNCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.util.FNUtils;

import java.util.HashMap;

public class FNShareManager {

    private static final String TAG = "FNShareManager";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile FNShareManager instance;
    private static IFNShareController mShareController = null;

    private FNShareManager() {
    }

    public static FNShareManager getInstance() {
        if (instance == null) {
            synchronized (FNShareManager.class){
                if (instance == null){
                    instance = new FNShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier controller, and because the field is static the last registration wins
     * for every caller.
     */
    public void registerShareController(IFNShareController iShareController) {
        FNShareManager.mShareController = iShareController;
    }

    /**
     * Does nothing when no controller has been registered.
     */
    public void share(Activity context, ShareParams shareParams) {
        if (mShareController != null) {
            mShareController.share(context, shareParams);
        }
    }

    /**
     * 具体实现 本地分享，IFNShareController 例外
     */
    private int mNextRequestCode = 192730000;
    /**
     * Keyed by request code. Each code is handed out once, starting at the initial
     * mNextRequestCode and counting up.
     */
    private HashMap<Integer, IFNCallback<String>> mCallbackMap;

    public interface ContentType {
        String File = "*/*";
        String TEXT = "text/plain";
        String IMAGE = "image/*";
        String AUDIO = "audio/*";
        String VIDEO = "video/*";
    }

    /**
     * The result code is only logged. Any result for a known request code, a cancel included,
     * calls onSuccess with an empty string, and the entry is then removed so it fires at most
     * once. Unknown codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FNLog.d(TAG, "onActivityResult >> requestCode:" + requestCode + " resultCode:" + resultCode);

        if (mCallbackMap != null && !mCallbackMap.isEmpty() && mCallbackMap.containsKey(requestCode)) {
            IFNCallback<String> fnCallback = mCallbackMap.get(requestCode);
            if (fnCallback != null) {
                fnCallback.onSuccess("");
            }
            mCallbackMap.remove(requestCode);
        }
    }

    /**
     * Advances the counter even for a null callback, so each call returns a distinct code, but
     * only non-null callbacks are stored.
     */
    private int registerCallback(IFNCallback<String> fnCallback) {
        if (mCallbackMap == null) {
            mCallbackMap = new HashMap<>();
        }

        int requestCode = mNextRequestCode;
        mNextRequestCode++;

        if (fnCallback != null) {
            mCallbackMap.put(requestCode, fnCallback);
            FNLog.d(TAG, "registerCallback >> requestCode:" + requestCode);
        }

        return requestCode;
    }

    /**
     * 分享普通文本内容
     *
     * @param activity      分享主体
     * @param title         标题内容弹窗
     * @param text          分享文本内容
     * @param fnCallback    回调
     */
    public void shareText(Activity activity,
                          String title,
                          String text,
                          IFNCallback<String> fnCallback) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType(ContentType.TEXT);
        Intent finalShareIntent = Intent.createChooser(shareIntent, title);
        activity.startActivityForResult(finalShareIntent, registerCallback(fnCallback));
    }

    public void shareTextWeiXin(Activity activity,
                                String title,
                                String text,
                                IFNCallback<String> fnCallback) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(ContentType.TEXT);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        // When that package is installed, the intent is pinned to one of its activities with a
        // new-task flag; otherwise it stays a generic text share. Either way it is still wrapped
        // in a chooser.
        if (FNUtils.isAppInstalled(activity, "com.tencent.mm")) {
            shareIntent.setComponent(new ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"
            ));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Intent finalShareIntent = Intent.createChooser(shareIntent, title);
        activity.startActivityForResult(finalShareIntent, registerCallback(fnCallback));
    }
}
