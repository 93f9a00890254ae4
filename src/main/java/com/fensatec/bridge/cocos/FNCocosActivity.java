/*
 * Cocos game activity that forwards its lifecycle, result, permission, focus and touch events to
 * FNLifecycleBroadcast and shows a splash picture while the game starts. The splash is a window
 * background bitmap seen while the surface view's parent is invisible; that parent becomes visible
 * again after 5 seconds, or sooner when CocosBridge calls setLayoutVisibility on init or login.
 */
package com.fensatec.bridge.cocos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cocos.lib.CocosActivity;
import com.fensatec.bridge.util.BridgeUtils;
import com.fensatec.common.data.ResourceUtil;
import com.fensatec.lifecycles.FNLifecycleBroadcast;

public class FNCocosActivity extends CocosActivity implements ILayoutVisibility {
    /**
     * Resource id of the first splash picture, 0 or below when none exists; setLayoutVisibility
     * then does nothing.
     */
    private int fnSplashPicResId = 0;
    @Override
    protected void attachBaseContext(Context newBase) {
        FNLifecycleBroadcast.getInstance().onActivityAttach(newBase, true);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates the bridge, and with it the JsbBridge callback, before the Cocos setup in
        // super.onCreate runs.
        CocosBridge.getInstance();
        super.onCreate(savedInstanceState);
        showSplash();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        FNLifecycleBroadcast.getInstance().onLifecycleActivityRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MainActivity", "onLifecycleActivityRestart");
        // Replaces the stored intent so later getIntent calls return this new one.
        setIntent(intent);
        FNLifecycleBroadcast.getInstance().onLifecycleActivityNewIntent(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        // The broadcast sees each touch before the views do; the return value is still the base
        // dispatch result.
        FNLifecycleBroadcast.getInstance().onActivityDispatchTouchEvent(this, ev, true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        FNLifecycleBroadcast.getInstance().onTopResumedActivityChanged(isTopResumedActivity, true);
    }

    /**
     * Looks up the raw resources by name at run time; without fn_splash_pic the splash is skipped
     * entirely.
     */
    public void showSplash() {
        int splashPicResId = ResourceUtil.getIdByName(this, "fn_splash_pic", "raw");
        fnSplashPicResId = splashPicResId;
        if (splashPicResId <= 0) return;
        Bitmap rawBitmap = BridgeUtils.makeBackgroundBitmap(this, splashPicResId);
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), rawBitmap));
        // Hiding the surface view's parent lets the window background bitmap show through.
        final ViewGroup root = (ViewGroup) mSurfaceView.getParent();
        root.setVisibility(View.INVISIBLE);
        //2秒后替换启动图
        final int splashPicResId1 = ResourceUtil.getIdByName(this, "fn_splash_pic1", "raw");
        if(splashPicResId1 > 0) {
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap rawBitmap1 = BridgeUtils.makeBackgroundBitmap(FNCocosActivity.this, splashPicResId1);
                    getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), rawBitmap1));
                }
            }, 2000);
        }
        //5秒后关闭启动图
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.setVisibility(View.VISIBLE);
            }
        }, 5000);
    }

    @Override
    public void setLayoutVisibility(final boolean isVisible) {
        if(fnSplashPicResId <= 0) return;
        final ViewGroup root = (ViewGroup) mSurfaceView.getParent();
        // An init notify arriving 1 s after launch thus reveals the game at about 1.18 s, ahead of
        // the 5 s timer, which later sets VISIBLE again anyway.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
            }
        }, 180);

    }
}
