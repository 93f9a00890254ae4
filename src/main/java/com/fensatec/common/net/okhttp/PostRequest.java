/*
 * Performs one asynchronous form-urlencoded POST of a caller-supplied body on the shared FNClient
 * client. request checks callback, URL, content and scheme in that order, adds a no-cache header
 * and enqueues the call. Network and HTTP outcomes reach the callback on the main thread through
 * FNClient.runOnUiThread; validation failures are reported synchronously.
 */
package com.fensatec.common.net.okhttp;

import android.text.TextUtils;

import com.fensatec.common.log.FNLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {
    private static final String TAG = "PostRequest";
    private static final MediaType MEDIA_TYPE = MediaType.get("application/x-www-form-urlencoded");
    private final String mUrl;
    private final Callback mCallback;

    public PostRequest(String url, Callback callback) {
        mUrl = url;
        mCallback = callback;
    }

    public void request(String content) {
        // A null callback drops the request without logging.
        if (mCallback == null) {
            return;
        }

        if (TextUtils.isEmpty(mUrl)) {
            mCallback.onFailed("Post url is empty!");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            mCallback.onFailed("Post content is empty!");
            return;
        }

        // A plain prefix check: any URL beginning with "http", including "https", passes.
        if (!mUrl.startsWith("http")) {
            FNLog.e(TAG, mUrl + " URL scheme need 'http' or 'https' ");
            mCallback.onFailed("URL scheme need 'http' or 'https' ");
            return;
        }

        // Logs URL and body joined in query-string form; printed only when debug output is on.
        FNLog.d(TAG, mUrl + "?" + content);

        RequestBody requestBody = RequestBody.create(content, MEDIA_TYPE);
        Request.Builder builder = new Request.Builder();
        builder.url(mUrl);
        builder.post(requestBody);
        builder.header("Cache-Control", "no-cache");
        Request request = builder.build();

        FNClient.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                FNLog.e(TAG, "onFailure: " + error);
                FNClient.getInstance().runOnUiThread(() -> {
                    mCallback.onFailed(error);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    int code = response.code();
                    // A non-2xx status or a missing body reports the numeric status code as text.
                    if (!response.isSuccessful() || response.body() == null) {
                        FNLog.e(TAG, "onResponse is not successful: " + response);
                        response.close();
                        FNClient.getInstance().runOnUiThread(() -> {
                            mCallback.onFailed(String.valueOf(code));
                        });
                        return;
                    }

                    // Read to a string on the okhttp thread before the switch to the main thread;
                    // onSuccess gets it unchanged.
                    String body = response.body().string();
                    FNLog.d(TAG, mUrl + "  " + body);
                    FNClient.getInstance().runOnUiThread(() -> {
                        mCallback.onSuccess(body);
                    });
                } catch (Exception e) {
                    // Covers failures while reading the body; the exception message may be null.
                    FNLog.e(TAG, "Exception: " + e);
                    FNClient.getInstance().runOnUiThread(() -> {
                        mCallback.onFailed(e.getMessage());
                    });
                }
            }
        });
    }
}
