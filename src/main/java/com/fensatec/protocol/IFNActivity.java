package com.fensatec.protocol;

import android.app.Activity;

/**
 * 由 SDK 自己的界面实现，向 FNActivityManager 提供当前可用的 Activity。
 */
public interface IFNActivity {
    Activity getActivity();
}
