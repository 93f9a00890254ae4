/*
 * Bridge between the Cocos script side and native code, created once as a singleton whose
 * constructor registers a JsbBridge callback. Script messages are posted to the UI thread handler
 * and go through handlerReceiveJsNotify; native replies reach the script through
 * JsbBridge.sendToScript, also on the UI thread.
 */
package com.fensatec.bridge.cocos;

import android.app.Activity;

import com.cocos.lib.JsbBridge;
import com.fensatec.FNContext;
import com.fensatec.bridge.BaseBridge;
import com.fensatec.common.log.FNLog;

public class CocosBridge extends BaseBridge {
    private static CocosBridge instance;


    public static CocosBridge getInstance() {
        if (instance == null) {
            instance = new CocosBridge();
        }
        return instance;
    }

    private CocosBridge() {
        TAG = "CocosBridge";
        // Script messages reach native code only after this callback is set, that is, once
        // getInstance has been called.
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(final String notifyType, final String message) {
                FNLog.d(TAG, "onScript >> notifyType:" + notifyType + " message:" + message);
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerReceiveJsNotify(notifyType, message);
                    }
                });

            }
        });
    }

    @Override
    public void handlerReceiveJsNotify(String notifyType, String message){
        Activity activity = FNContext.getInstance().getGameActivity();
        // init and login make the game layout visible when the activity implements
        // ILayoutVisibility; every type then reaches the base handling.
        switch (notifyType){
            case "init":
            case "login":
                if(activity instanceof ILayoutVisibility){
                    ((ILayoutVisibility) activity).setLayoutVisibility(true);
                    FNLog.i(TAG,"handlerReceiveJsNotify notifyType: " + notifyType + " 恢复显示");
                }
                break;
        }
        super.handlerReceiveJsNotify(notifyType, message);
    }

    @Override
    public void sendNotifyToJavaScript(final String notifyType, final String message) {
        FNLog.d(TAG, "sendNotifyToJavaScript >> notifyType: " + notifyType + " message:" + message);
        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                JsbBridge.sendToScript(notifyType, message);
            }
        });
    }
}
