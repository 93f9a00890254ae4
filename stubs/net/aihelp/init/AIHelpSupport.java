/* Stand-in for the AIHelp customer-service SDK's AIHelpSupport: keeps the app id and the entrances opened. */
package net.aihelp.init;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AIHelpSupport {
    private static String appId;
    private static final List<String> shownEntrances = new ArrayList<>();

    private AIHelpSupport() {
    }

    public static void init(Context context, String appId) {
        AIHelpSupport.appId = appId;
    }

    public static void show(String entranceId) {
        if (appId == null) {
            throw new IllegalStateException("AIHelpSupport.init not called");
        }
        shownEntrances.add(entranceId);
    }

    public static List<String> getShownEntrances() {
        return shownEntrances;
    }
}
