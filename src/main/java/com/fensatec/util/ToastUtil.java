/*
 * Shows short toasts from any thread by posting the work to FNContext's UI-thread handler, using
 * the application context.
 */
package com.fensatec.util;

import android.view.Gravity;
import android.widget.Toast;

import com.fensatec.FNApplication;
import com.fensatec.FNContext;

public class ToastUtil {
	
	/**
	 * Defaults to bottom gravity with no offset.
	 */
	public static void toast(final String str) {
		Toast(str, Gravity.BOTTOM);
	} 
	
	public static void Toast(final String str, final int gravity) 
	{
		FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(FNApplication.getAppContext(), str, Toast.LENGTH_SHORT);
				toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		});
	}
}
