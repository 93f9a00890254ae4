/*
 * Hosts the H5 game on the WebView held by the BrowserWebViewLoader singleton. onCreate builds an
 * empty RelativeLayout, detaches the WebView from any earlier parent, initialises it inside this
 * container, loads the game URL, stretches it to fill the container and then calls
 * OnEnterGameActivity. Resume and pause go to the loader's WebView, and destroy detaches it before
 * destroying it. The other lifecycle, result, permission, focus and touch callbacks are relayed to
 * the FNLifecycleBroadcast singleton. setWebLayoutAlpha changes only the WebView's alpha.
 */
package com.fensatec.bridge.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fensatec.common.log.FNLog;
import com.fensatec.lifecycles.FNLifecycleBroadcast;

/**
 * H5 游戏宿主 Activity：接管 BrowserWebViewLoader 准备好的 WebView 作为游戏画面，
 * 进入后执行排队的 JS 调用，并随 Activity 暂停、恢复和销毁 WebView。
 * 由 meta-data FN_H5_MAIN_ACTIVITY 指定为 FNContext 的游戏 Activity。
 */
public class FNBrowserActivity extends Activity implements ILayoutAlpha {
    private static final String TAG = "FNBrowserActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Listeners receive newBase before super.attachBaseContext runs, so they act before the
        // activity has a base context of its own.
        FNLifecycleBroadcast.getInstance().onActivityAttach(newBase, true);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout mainContainer = new RelativeLayout(this);
        setContentView(mainContainer);

        BrowserWebViewLoader loader = BrowserWebViewLoader.getInstance();
        // 预加载时 WebView 可能还在别的容器里，先取出来
        loader.removeParentViewGroup();
        // The old parent must be removed first: a view that still has a parent cannot be added to
        // this container.
        loader.initH5WebView(this, mainContainer);
        loader.loadGameUrl();
        // 铺满容器作为游戏画面；透明度保持 0.01，游戏 init/login/getSystemInfo 时恢复
        loader.getH5WebView().setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is used here without a null check, so this step relies on initH5WebView having
        // left a WebView in the loader.
        loader.OnEnterGameActivity();
        FNLog.d(TAG, "onCreate >> game web view attached");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView belongs to the loader singleton rather than to this activity, so resume and
        // pause are forwarded there.
        BrowserWebViewLoader.getInstance().onResumeH5WebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BrowserWebViewLoader.getInstance().onPauseH5WebView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FNLifecycleBroadcast.getInstance().onLifecycleActivityRestart();
    }

    @Override
    protected void onDestroy() {
        // WebView 先移出容器再销毁
        BrowserWebViewLoader.getInstance().removeParentViewGroup();
        // super.onDestroy runs only after the shared WebView has been taken out of this container
        // and destroyed.
        BrowserWebViewLoader.getInstance().destroyH5WebView();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, a later getIntent returns the new intent instead of the one that
        // launched the activity.
        setIntent(intent);
        FNLifecycleBroadcast.getInstance().onLifecycleActivityNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FNLifecycleBroadcast.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FNLifecycleBroadcast.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners are called before super, so they see every touch even when a view consumes it;
        // the return value is still super's.
        FNLifecycleBroadcast.getInstance().onActivityDispatchTouchEvent(this, ev, true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        FNLifecycleBroadcast.getInstance().onTopResumedActivityChanged(isTopResumedActivity, true);
    }

    @Override
    public void setWebLayoutAlpha(float alpha) {
        BrowserWebView browserWebView = BrowserWebViewLoader.getInstance().getH5WebView();
        // The call does nothing when the loader holds no WebView.
        if (browserWebView == null) return;
        browserWebView.setAlpha(alpha);
    }
}
