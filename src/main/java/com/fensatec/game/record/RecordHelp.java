/*
 * Reads and writes a per-user goods record on the SDK server. getRecord and setRecord each build a
 * JSON body holding the app ID from manifest meta-data, the current user's FnUid as openid and the
 * goods fields, then hand it to requestRecord. requestRecord posts the body, parses the data
 * object of the reply into a RecordResult and reports it through the callback. The HTTP call is
 * synchronous, so the callback runs on the calling thread before either public method returns.
 */
package com.fensatec.game.record;

import static com.fensatec.constants.MetaDataConstants.FN_APP_ID;

import com.fensatec.common.log.FNLog;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RecordHelp {
    private static final String TAG = "RecordHelp";

    public static void getRecord(GetRecordInfo getRecordInfo, RecordCallback callback) {
        FNLog.d(TAG, "getRecord >> goodsId:"+getRecordInfo.goodsId);
        final String appId = FNUtils.getApplicationMetaData(FN_APP_ID);
        final String urlGetHiddenGoodsRecord = ConfigHelp.getSdkBaseUrl() + "/box/game/record/get/";

        JSONObject submitJson = new JSONObject();
        // A failure while filling the JSON is only printed; the request is still sent with
        // whatever fields were added before it.
        try {
            submitJson.put("appid", appId);
            submitJson.put("openid", FNUserinfo.getInstance().FnUid);
            submitJson.put("goodsId", getRecordInfo.goodsId);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        requestRecord(urlGetHiddenGoodsRecord, submitJson.toString(), callback);
    }

    public static void setRecord(SetRecordInfo setRecordInfo, RecordCallback callback) {
        FNLog.d(TAG, "setRecord >> goodsId:"+setRecordInfo.goodsId);
        final String appId = FNUtils.getApplicationMetaData(FN_APP_ID);
        final String urlSetHiddenGoodsRecord = ConfigHelp.getSdkBaseUrl() + "/box/game/record/set/";

        JSONObject submitJson = new JSONObject();
        try {
            submitJson.put("appid", appId);
            submitJson.put("openid", FNUserinfo.getInstance().FnUid);
            submitJson.put("goodsId", setRecordInfo.goodsId);
            // setRecord sends goodsQuantity on top of the fields getRecord sends; both go to
            // requestRecord, which parses their replies the same way.
            submitJson.put("goodsQuantity", setRecordInfo.goodsQuantity);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        requestRecord(urlSetHiddenGoodsRecord, submitJson.toString(), callback);
    }

    private static void requestRecord(String url, String postJson, RecordCallback callback) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(postJson, MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // try-with-resources closes the response, and its body, on every path including the early
        // returns.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                if (callback!=null) {
                    callback.onError(-1, "ERROR");
                }
                return;
            }

            String json = responseBody.string();
            FNLog.d(TAG, "getRecord >> onSuccess responseJson:" + json);

            // Each failure path ends in onError(-1, "ERROR"): a missing body, a reply without a
            // data object, a network error or unparsable JSON. The callback therefore cannot tell
            // these cases apart.
            JSONObject jsonObject = new JSONObject(json).optJSONObject("data");
            if (jsonObject == null) {
                if (callback!=null) {
                    callback.onError(-1, "ERROR");
                }
                return;
            }

            final String appId = FNUtils.getApplicationMetaData(FN_APP_ID);
            final String openId = FNUserinfo.getInstance().FnUid;

            // Missing reply fields fall back to local values: appid and openid to the app's own
            // meta-data and FnUid, goodsId to an empty string and goodsQuantity to 0. A data
            // object of {} therefore yields a result with zero quantity.
            String jsonAppid = jsonObject.optString("appid", appId);
            String jsonOpenid = jsonObject.optString("openid", openId);
            String jsonGoodsId = jsonObject.optString("goodsId", "");
            int jsonGoodsQuantity = jsonObject.optInt("goodsQuantity", 0);

            FNLog.d(TAG, "getRecord >> onSuccess json appid:" + jsonAppid);
            FNLog.d(TAG, "getRecord >> onSuccess json openid:" + jsonOpenid);
            FNLog.d(TAG, "getRecord >> onSuccess json goodsId:" + jsonGoodsId);
            FNLog.d(TAG, "getRecord >> onSuccess json goodsQuantity:" + jsonGoodsQuantity);

            RecordResult recordResult = new RecordResult();
            recordResult.appid = jsonAppid;
            recordResult.openid = jsonOpenid;
            recordResult.goodsId = jsonGoodsId;
            recordResult.goodsQuantity = jsonGoodsQuantity;

            if (callback != null) {
                callback.onSuccess(recordResult);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            if (callback != null) {
                callback.onError(-1, "ERROR");
            }
        }
    }
}
