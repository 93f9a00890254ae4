/*
 * Sends push requests through FNMissions.addPushMission, each tagged with an operation name:
 * instant, add, update or del. The add and update calls build the same string map through
 * delayParams. Every call gets a callback from logCallback that only writes the outcome to the
 * log, so callers never receive a result.
 */
package com.fensatec;

import android.text.TextUtils;

import com.fensatec.callback.IFNSysCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏推送：即时推送与按模板的延时推送（添加、更新、删除），由 SDK 服务端下发。
 * 结果只记日志，调用方不等待。
 */
public class FNPush {
    private static final String TAG = "FNPush";

    /**
     * 即时推送，extra 的每个字段（target_uid、title、content）原样作为请求参数。
     */
    public static void InstantPush(JSONObject extra) {
        // FNUtils.toStringMap flattens extra into the request's string parameters.
        FNMissions.addPushMission("instant", FNUtils.toStringMap(extra), logCallback("instant"));
    }

    /**
     * 按模板添加延时推送
     *
     * @param templateId 模板 id
     * @param params     模板参数
     * @param isRepeat   是否重复
     * @param delay      延时（秒）
     * @param title      标题，空时用模板的
     * @param content    内容，空时用模板的
     */
    public static void DelayPush(String templateId, JSONObject params, int isRepeat, int delay, String title, String content) {
        FNMissions.addPushMission("add", delayParams(templateId, params, isRepeat, delay, title, content), logCallback("add"));
    }

    /**
     * 更新已添加的模板推送，参数同 DelayPush
     */
    public static void UpdateDelayPush(String templateId, JSONObject params, int isRepeat, int delay, String title, String content) {
        FNMissions.addPushMission("update", delayParams(templateId, params, isRepeat, delay, title, content), logCallback("update"));
    }

    /**
     * 删除模板推送
     */
    public static void DelDelayPush(String templateId, int isRepeat) {
        Map<String, String> params = new HashMap<>();
        params.put("template_id", templateId);
        params.put("is_repeat", String.valueOf(isRepeat));
        FNMissions.addPushMission("del", params, logCallback("del"));
    }

    private static Map<String, String> delayParams(String templateId, JSONObject params, int isRepeat, int delay, String title, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("template_id", templateId);
        // A null params object is sent as the empty JSON text {} rather than being left out.
        map.put("params", params == null ? "{}" : params.toString());
        // Numbers are sent as decimal strings; for example, a delay of 3600 becomes "3600".
        map.put("is_repeat", String.valueOf(isRepeat));
        map.put("delay", String.valueOf(delay));
        // A null or empty title or content is left out of the map entirely.
        if (!TextUtils.isEmpty(title)) {
            map.put("title", title);
        }
        if (!TextUtils.isEmpty(content)) {
            map.put("content", content);
        }
        return map;
    }

    /**
     * opType prefixes each log line; a failed delete, for example, logs "del push >> onError
     * code:..." with the code and message.
     */
    private static IFNSysCallback<JSONObject> logCallback(final String opType) {
        return new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                FNLog.d(TAG, opType + " push >> onSuccess " + data);
            }

            @Override
            public void onError(int code, String message) {
                FNLog.e(TAG, opType + " push >> onError code:" + code + " msg:" + message);
            }
        };
    }
}
