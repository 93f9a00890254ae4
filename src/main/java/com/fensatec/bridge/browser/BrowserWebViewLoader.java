/*
 * Lazily created singleton that owns the one BrowserWebView and tracks three flags: whether it
 * sits in a parent layout, whether the game URL is loaded, and whether the game activity is
 * entered. The view is created by initH5WebView, parked small and nearly transparent in a layout
 * while the page loads, then detached by removeParentViewGroup. JS notifies arriving before
 * OnEnterGameActivity wait in jsNotifyQueue and later run on the UI thread; destroyH5WebView drops
 * both queue and view.
 */
package com.fensatec.bridge.browser;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fensatec.bridge.R;
import com.fensatec.common.log.FNLog;

import java.util.Iterator;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class BrowserWebViewLoader {
    private static BrowserWebViewLoader instance;
    private static final String TAG = "H5WebViewLoader";

    private BrowserWebView browserWebView;
    private boolean inParentViewGroup = false;
    private boolean isLoadUrl = false;

    private boolean isEnterGameActivity = false;
    private final BlockingDeque<Runnable> jsNotifyQueue = new LinkedBlockingDeque<>();

    public static BrowserWebViewLoader getInstance() {
        if (instance == null) {
            instance = new BrowserWebViewLoader();
        }
        return instance;
    }
    private BrowserWebViewLoader() {
    }

    public BrowserWebView getH5WebView(){
        return browserWebView;
    }


    /**
     * An existing view is returned as is, so the bridge is registered once per view and a later
     * call's context is ignored.
     */
    public BrowserWebView initH5WebView(Context context) {
        if (browserWebView!=null){
            return browserWebView;
        }
        browserWebView = new BrowserWebView(context);
        browserWebView.addJavascriptInterface(BrowserBridge.getInstance(), BrowserBridge.BROWSER_API_NAME);
        return browserWebView;
    }

    public boolean initH5WebView(Context context,RelativeLayout mainContainer) {
        initH5WebView(context);
        return addParentViewGroup(mainContainer);
    }

    /**
     * Returns false when initH5WebView has not run. Example: a 1080x2340 screen gives a 108x234
     * view, centred at the bottom and added at index 0, behind the other children.
     */
    public boolean addParentViewGroup(RelativeLayout parentViewGroup) {
        if (browserWebView == null) return false;

        // 设为透明度
        browserWebView.setAlpha(0.01f);

        DisplayMetrics dm = parentViewGroup.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        RelativeLayout.LayoutParams layoutParam =  new RelativeLayout.LayoutParams(screenWidth / 10, screenHeight / 10);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//对齐父容器底部

        parentViewGroup.addView(browserWebView, 0, layoutParam);
        inParentViewGroup = true;
        return true;
    }

    public void removeParentViewGroup() {
        if (!inParentViewGroup) return;
        if (browserWebView == null) return;

        // A view not fully on screen at detach time gets isLoadUrl cleared, so the next
        // loadGameUrl loads the URL again instead of only resuming.
        if(!checkFullVisible()){
            isLoadUrl = false;
        }

        // Relies on the view still having the parent set by addParentViewGroup.
        ViewGroup parentView = (ViewGroup) browserWebView.getParent();
        parentView.removeView(browserWebView);

        // 设为不透明度
        browserWebView.setAlpha(1f);
        inParentViewGroup = false;
    }
    /**
     * The first call loads the fn_game_h5_main_link string resource; later calls only resume the
     * view until isLoadUrl is cleared again.
     */
    public void loadGameUrl() {
        if (browserWebView == null) return;
        //只需加载一次
        if (isLoadUrl) {
            this.onResumeH5WebView();
            return;
        }
        String h5GameUrl = browserWebView.getContext().getString(R.string.fn_game_h5_main_link);
        browserWebView.loadUrl(h5GameUrl);
        FNLog.i(TAG,"h5GameUrl:"+h5GameUrl);
        isLoadUrl = true;
    }

    public void onResumeH5WebView() {
        if (browserWebView == null) return;
        browserWebView.onResume();
    }

    public void onPauseH5WebView() {
        if (browserWebView == null) return;
        browserWebView.onPause();
    }

    /**
     * 清空待执行的JS通知队列并销毁WebView（之后新建的WebView需重新加载页面）
     */
    public void destroyH5WebView() {
        // Cleared before the null check, so the queue empties even when no view exists.
        jsNotifyQueue.clear();
        if (browserWebView == null) return;
        browserWebView.destroy();
        browserWebView = null;
        isLoadUrl = false;
    }

    /**
     * True only when the on-screen visible rectangle matches the view's full width and height; a
     * null or hidden view gives false.
     */
    public boolean checkFullVisible(){
        if(browserWebView==null){
            return false;
        }
        Rect rect = new Rect();
        if (!browserWebView.getGlobalVisibleRect(rect)) {
            return false;
        }

        return rect.width() == browserWebView.getWidth() && rect.height() == browserWebView.getHeight();
    }

    /**
     * Synchronized with addJsNotifyQueue, so a notify either lands in the queue before the flag is
     * set or is posted directly after. The queue drains 200 ms later on the UI thread, each
     * runnable removed after it runs; with no view it stays queued.
     */
    public synchronized void OnEnterGameActivity(){
        isEnterGameActivity = true;
        //处理browserWebView进入游戏前没有调用完的JS
        if (browserWebView==null)return;
        if(!jsNotifyQueue.isEmpty()){
            browserWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Iterator<Runnable> iterator = jsNotifyQueue.iterator();
                    while (iterator.hasNext()){
                        iterator.next().run();
                        iterator.remove();
                    }
                }
            },200);
        }
    }

    public boolean isEnterGameActivity() {
        return isEnterGameActivity;
    }

    public synchronized void addJsNotifyQueue(Runnable runnable){
        // 已进入游戏（判断与进入之间）时直接在主线程执行
        if (isEnterGameActivity && browserWebView != null) {
            browserWebView.post(runnable);
            return;
        }
        jsNotifyQueue.add(runnable);
    }
}
