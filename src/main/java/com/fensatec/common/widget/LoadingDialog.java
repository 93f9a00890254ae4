/*
 * A small spinner dialog shown while the SDK waits (payment, bonus pay screen). A touch outside
 * does not close it. show() is skipped when the host activity is already finishing, and dismiss()
 * tolerates a window that is already gone.
 */
package com.fensatec.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.fensatec.FNApplication;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.res.DensityUtil;

public class LoadingDialog extends Dialog {
    private static final String TAG = "LoadingDialog";
    private static final int SIZE_DP = 48;

    private final Context mHostContext;

    public LoadingDialog(Context context) {
        // 没有游戏 Activity 时退回应用 Context
        super(context != null ? context : FNApplication.getAppContext());
        mHostContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        int size = DensityUtil.dp2px(getContext(), SIZE_DP);
        setContentView(progressBar, new ViewGroup.LayoutParams(size, size));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        if (mHostContext instanceof Activity) {
            Activity activity = (Activity) mHostContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                FNLog.w(TAG, "show >> host activity is finishing, skip");
                return;
            }
        }
        try {
            super.show();
        } catch (Throwable e) {
            FNLog.e(TAG, "show >> " + e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            FNLog.e(TAG, "dismiss >> " + e);
        }
    }
}
