/* Stand-in for the Cocos engine's JsbBridge (com.cocos.lib): the string channel between the game's script and native code; the script side is played by a listener and by sendToNative. */
package com.cocos.lib;

import android.util.Log;

public class JsbBridge {
    private static final String TAG = "JsbBridge";

    /** Receives calls from the other side of the bridge. */
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    /** Native side: registered by the game (script -> native). */
    private static volatile ICallback callback;
    /** Script side: stands for the game's JavaScript listener (native -> script). */
    private static volatile ICallback scriptListener;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    /** Native -> script: hands the message to the script-side listener, dropped when none is set. */
    public static void sendToScript(String arg0, String arg1) {
        ICallback listener = scriptListener;
        if (listener == null) {
            Log.w(TAG, "sendToScript >> no script listener, dropped: " + arg0);
            return;
        }
        listener.onScript(arg0, arg1);
    }

    /** Script side of the stand-in: who receives what native sends to the script (runner/tests). */
    public static void setScriptListener(ICallback listener) {
        scriptListener = listener;
    }

    /** Plays a call from the script side into the native callback, as the game's JavaScript does. */
    public static void sendToNative(String arg0, String arg1) {
        ICallback cb = callback;
        if (cb == null) {
            Log.w(TAG, "sendToNative >> no native callback, dropped: " + arg0);
            return;
        }
        cb.onScript(arg0, arg1);
    }
}
