/*
 * Static entry points for HTTP over the shared FNClient client. The blocking get and post run on
 * the calling thread and return a string, "" on any failure. The callback variants check URL and
 * callback, then hand off to GetRequest or PostRequest, which report on the main thread.
 * map2String builds the async POST body, buildUrlWithParams adds GET query parameters, and
 * cancelTag cancels calls on the shared dispatcher by request tag.
 */
package com.fensatec.common.net.okhttp;

import android.net.Uri;
import android.text.TextUtils;

import com.fensatec.common.log.FNLog;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";

    /**
     * 最简单的get请求
     */
    public static String get(String url) {
        // Blocks the calling thread, including any backoff sleeps in RetryInterceptor.
        // try-with-resources closes the response after its body is read.
        try (Response response = FNClient.getInstance().getClient().newCall(new Request.Builder().url(url).build()).execute()) {

            // Failure, a missing body and exceptions all return "", which callers cannot tell
            // apart from an empty successful body.
            if (!response.isSuccessful()) {
                FNLog.e(TAG, url + " response is failed");
                return "";
            }

            if (response.body() != null) {
                return response.body().string();
            } else {
                FNLog.e(TAG, url + " body is failed");
                return "";
            }

        } catch (Exception e) {
            FNLog.e(TAG, e);
            return "";
        }
    }

    public static void get(String url, Callback callback) {
        if (!validateUrlAndCallback(url, callback)) {
            return;
        }

        new GetRequest(url, callback).request();
    }

    /**
     * params are appended to the query string before the request is built; header is optional.
     */
    public static void get(String url, Map<String, String> params, Map<String, String> header, Callback callback) {
        if (!validateUrlAndCallback(url, callback)) {
            return;
        }

        String urlNew = buildUrlWithParams(url, params);
        GetRequest myGetRequest = new GetRequest(urlNew, callback);
        myGetRequest.setHeaders(header);
        myGetRequest.request();
    }


    /**
     * Blocking POST that wraps the raw response body as a JSON object {"body": ...}, with no check
     * of the status code. mediaType must parse as a media type, headers with empty values are
     * skipped, and any exception returns "".
     */
    public static String post(String url, String mediaType, Map<String, String> headerMap, String content) {
        if (TextUtils.isEmpty(url)) {
            FNLog.e(TAG, "url is empty");
            return "";
        }

        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            RequestBody requestBody = RequestBody.create(MediaType.get(mediaType), content);
            builder.post(requestBody);

            for (String key : headerMap.keySet()) {
                if (!TextUtils.isEmpty(headerMap.get(key))) {
                    builder.header(key, headerMap.get(key));
                }
            }

            Response response = FNClient.getInstance().getClient().newCall(builder.build()).execute();

            JSONObject data = new JSONObject();
            data.put("body", response.body().string());
            return data.toString();
        } catch (Exception e) {
            FNLog.e(TAG, "Exception in post", e);
            return "";
        }
    }

    /**
     * params are form-encoded by map2String; an empty result makes PostRequest report "Post
     * content is empty!".
     */
    public static void post(String url, final Map<String, String> params, Callback callback) {
        if (!validateUrlAndCallback(url, callback)) {
            return;
        }

        String content = map2String(params);
        PostRequest postRequest = new PostRequest(url, callback);
        postRequest.request(content);
    }

    /**
     * Keys are visited in sorted order through a TreeSet, so the output is the same for equal
     * maps. Entries with a null value are skipped, and keys and values are URL-encoded as UTF-8,
     * so {b=2, a=x y} gives "a=x+y&b=2". Any failure is rethrown as a RuntimeException.
     */
    public static String map2String(Map<String, String> params) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            Set<String> keySet = new TreeSet<>(params.keySet());
            for (String key : keySet) {
                if (key == null) {
                    continue;
                }
                String value = params.get(key);
                if (value == null) {
                    continue;
                }

                if (stringBuilder.length() > 0) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(URLEncoder.encode(key, "UTF-8"));
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 通过tag取消网络请求
     */
    public static void cancelTag(Object tag) {
        // Cancels both queued and running calls on the shared client whose request tag equals the
        // given one; a null tag cancels nothing.
        if (tag == null) {
            return;
        }

        for (Call call : FNClient.getInstance().getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : FNClient.getInstance().getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * A null callback logs and returns false without notifying anyone. An empty URL also notifies
     * the callback, synchronously on the caller's thread.
     */
    private static boolean validateUrlAndCallback(String url, Callback callback) {
        if (callback == null) {
            FNLog.e(TAG, (url == null ? "URL is null" : url) + " callback is null");
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            FNLog.e(TAG, "url is empty");
            callback.onFailed("url is empty");
            return false;
        }
        return true;
    }

    private static String buildUrlWithParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }

        Uri.Builder uriBuilder = Uri.parse(url)
                .buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return uriBuilder.build()
                .toString();
    }
}
