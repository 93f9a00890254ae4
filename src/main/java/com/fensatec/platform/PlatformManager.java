/*
 * Holds one platform controller in a static field and forwards float-view display, page and link
 * opening, and event reporting to it. Until registerPlatform stores a non-null controller, every
 * forwarding method returns without doing anything.
 */
package com.fensatec.platform;

import java.util.Map;

public class PlatformManager {

    private static IPlatformController platformController;

    /**
     * Private so the class is used only through its static methods.
     */
    private PlatformManager() {}

    /**
     * A later call replaces the earlier controller, and passing null makes the forwarding methods
     * no-ops again.
     */
    public static void registerPlatform(IPlatformController controller) {
        platformController = controller;
    }

    public static void showPlatform() {
        if (platformController == null) {
            return;
        }
        platformController.showFloatView();
    }

    public static void hidePlatform() {
        if (platformController == null) {
            return;
        }
        platformController.hideFloatView();
    }

    public static void openPage(String page, Map<String, String> args) {
        if (platformController == null) {
            return;
        }
        platformController.openPage(page, args);
    }

    public static void openLink(String url, Map<String, String> args) {
        if (platformController == null) {
            return;
        }
        platformController.openLink(url, args);
    }

    public static void reportEvent(String event, Map<String, String> args) {
        if(platformController == null) {
            return;
        }
        platformController.reportEvent(event, args);
    }
}
