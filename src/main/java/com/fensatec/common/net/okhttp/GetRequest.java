/*
 * Performs one asynchronous GET. The constructor stores the URL and callback, setHeaders
 * optionally supplies headers, and request validates, builds the okhttp Request and enqueues it on
 * the shared FNClient client. Network and HTTP outcomes reach the Callback on the main thread
 * through FNClient.runOnUiThread, while a validation failure calls it directly on the caller's
 * thread.
 */
package com.fensatec.common.net.okhttp;

import android.text.TextUtils;

import com.fensatec.common.log.FNLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 封装一个请求类，用于get操作
 */
public class GetRequest {
    private static final String TAG = "GetRequest";

    private String mUrl;
    private Map<String, String> mHeader;
    private Callback mCallback;

    public GetRequest(String url, Callback callback) {
        mUrl = url;
        mCallback = callback;
    }

    public void setHeaders(Map<String, String> header) {
        mHeader = header;
    }

    public void request() {
        // Without a callback there is nowhere to report, so the request is dropped after logging.
        if (mCallback == null) {
            FNLog.e(TAG, "callback is null");
            return;
        }

        if (TextUtils.isEmpty(mUrl)) {
            FNLog.e(TAG, "url is null");
            mCallback.onFailed(TAG + ": url is null");
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(mUrl);
        if (mHeader != null) {
            for (Map.Entry<String, String> entry : mHeader.entrySet()) {
                // header() replaces any earlier value for the same name instead of adding a second
                // one.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();

        FNClient.getInstance()
                .getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        FNLog.e(TAG, "onFailure: " + e.getMessage());
                        FNClient.getInstance().runOnUiThread(() -> mCallback.onFailed(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        FNLog.i(TAG, "onResponse");
                        try {
                            int code = response.code();
                            // A non-2xx status or a missing body reports the status code as text,
                            // for example "500".
                            if (!response.isSuccessful() || response.body() == null) {
                                response.close();
                                FNClient.getInstance().runOnUiThread(() -> {
                                    mCallback.onFailed(String.valueOf(code));
                                });
                                return;
                            }

                            // The body is read to a string on the okhttp worker thread, so the
                            // posted Runnable only carries the finished text.
                            String body = response.body().string();
                            FNClient.getInstance().runOnUiThread(() -> {
                                mCallback.onSuccess(body);
                            });
                        } catch (Exception e) {
                            // Covers failures while reading the body; the exception message is
                            // passed on as is and may be null.
                            FNLog.e(TAG, "Exception: " + e);
                            FNClient.getInstance().runOnUiThread(() -> {
                                mCallback.onFailed(e.getMessage());
                            });
                        }
                    }
                });
    }
}
