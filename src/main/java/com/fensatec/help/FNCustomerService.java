/*
 * Opens customer service for the game. show prefers AIHelp whenever an AIHelp appid has been
 * configured, initialising it on each call and opening the given entrance or the configured
 * "others" entrance; otherwise it opens FNWebActivity on a help URL that getHelpUrl builds from
 * meta-data, the current user and role, and any caller parameters.
 */
package com.fensatec.help;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.conf.AiHhelpCnf;
import com.fensatec.constants.MetaDataConstants;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.ui.FNWebActivity;
import com.fensatec.util.FNUtils;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 客服：配置了 AIHelp 时打开对应入口，否则打开 SDK 自己的帮助页（FN_CUSTOMER_HELP_* 元数据）。
 */
public class FNCustomerService {
    private static final String TAG = "FNCustomerService";

    public static void show(String entrance, JSONObject params) {
        String aiHelpAppId = AiHhelpCnf.getInstance().getAppid();
        if (!TextUtils.isEmpty(aiHelpAppId)) {
            AIHelpSupport.init(FNContext.getInstance().getApplicationContext(), aiHelpAppId);
            // A non-empty entrance is passed to AIHelp unchanged; only an empty one is looked up,
            // as the "others" entry of the config.
            String entranceId = TextUtils.isEmpty(entrance) ? AiHhelpCnf.getInstance().getEntrance("others") : entrance;
            FNLog.d(TAG, "show >> AIHelp entrance:" + entranceId);
            AIHelpSupport.show(entranceId);
            return;
        }
        String gameCode = FNUtils.getApplicationMetaData(MetaDataConstants.FN_CUSTOMER_HELP_GAME_CODE);
        Activity activity = FNContext.getInstance().getGameActivity();
        // The web fallback needs both a game code and a live game activity to launch from;
        // otherwise nothing opens.
        if (TextUtils.isEmpty(gameCode) || activity == null) {
            FNLog.w(TAG, "show >> no customer service configured");
            return;
        }
        FNLog.d(TAG, "show >> help page game code:" + gameCode);
        FNWebActivity.launch(activity, getHelpUrl(gameCode, params));
    }

    static String getHelpUrl(String gameCode, JSONObject params) {
        FNUserinfo userinfo = FNUserinfo.getInstance();
        FNRoleinfo roleinfo = FNUserinfo.getRoleinfo();
        // Uri.Builder encodes each value, so names with spaces or "&" stay inside their own
        // parameter.
        Uri.Builder builder = Uri.parse(FNUtils.getApplicationMetaData(MetaDataConstants.FN_CUSTOMER_HELP_REQUEST_LINK)).buildUpon()
                .appendQueryParameter("game_code", gameCode)
                .appendQueryParameter("platform", FNUtils.getApplicationMetaData(MetaDataConstants.FN_CUSTOMER_HELP_GAME_PLATFORM))
                .appendQueryParameter("sdk_version", FNUtils.getApplicationMetaData(MetaDataConstants.FN_CUSTOMER_HELP_SDK_VERSION))
                .appendQueryParameter("sdk_edition", FNUtils.getApplicationMetaData(MetaDataConstants.FN_CUSTOMER_HELP_SDK_EDITION))
                .appendQueryParameter("uid", userinfo.FnUid);
        // 未上报角色时角色字段为 null，传空值（否则 Uri 会写成 "null"）
        builder.appendQueryParameter("role_id", nonNull(roleinfo.RoleId))
                .appendQueryParameter("role_name", nonNull(roleinfo.Name))
                .appendQueryParameter("zone_id", nonNull(roleinfo.ZoneId));
        // Caller keys come after the fixed ones; appendQueryParameter adds rather than replaces,
        // so a key such as "uid" appears twice.
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into their text, for example 5 into "5".
                builder.appendQueryParameter(key, params.optString(key));
            }
        }
        return builder.build().toString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
