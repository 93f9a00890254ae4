/* Stand-in for the Cocos engine's CocosActivity (com.cocos.lib): a plain Activity whose content is a FrameLayout holding the game's SurfaceView; no engine, nothing else forwarded. */
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CocosActivity extends Activity {
    private static final String TAG = "CocosActivity";

    /** The game's render surface; its parent is the activity's root FrameLayout. */
    protected SurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceView = new SurfaceView(this);
        frameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
        Log.d(TAG, "onCreate >> surface view attached");
    }
}
