/*
 * Base class for a platform controller: subclasses must supply float-view show and hide and page
 * opening, while openLink and reportEvent by default only log that they are unsupported.
 */
package com.fensatec.platform;

import com.fensatec.common.log.FNLog;

import java.util.Map;

/**
 * 平台控制器（悬浮球、账号面板）。PlatformManager 只持有一个已注册的控制器并转发调用；
 * 悬浮球显示/隐藏与打开页面由实现类提供，打开链接与事件上报默认不处理。
 */
public abstract class IPlatformController {
    private static final String TAG = "IPlatformController";

    public abstract void showFloatView();

    public abstract void hideFloatView();

    public abstract void openPage(String pageType, Map<String, String> extraParams);

    /**
     * The default only writes a debug log; a subclass overrides it to act.
     */
    public void openLink(String url, Map<String, String> extraParams) {
        FNLog.d(TAG, "openLink >> not supported, url:" + url);
    }

    public void reportEvent(String event, Map<String, String> extraParams) {
        FNLog.d(TAG, "reportEvent >> not supported, event:" + event);
    }
}
