/*
 * Retries a request within the okhttp interceptor chain when proceeding throws or answers an
 * unsuccessful status, sleeping with exponential backoff between attempts. A successful response is
 * returned at once, and each failed attempt counts as one out of maxRetries. When the last attempt
 * answered, that response is returned; when it threw, a synthesized 404 response whose message and
 * plain-text body carry a fixed failure text.
 */
package com.fensatec.common.net.okhttp;

import com.fensatec.common.log.FNLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求重试拦截器
 */
public class RetryInterceptor implements Interceptor {
    private static final String TAG = "RetryInterceptor";
    private static final long BASE_RETRY_INTERVAL = 1000; // 1秒
    private static final long MAX_BACKOFF_TIME = 60 * 1000; // 60秒封顶

    /**
     * Number of attempts that may fail, counting the first; FNClient passes 5.
     */
    private final int maxRetries;

    /**
     * @param maxRetries 最大重试次数
     */
    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.request();
        Response response = null;
        int tryCount = 0;

        // 请求抛出异常或响应不成功时计数并按指数退避等待
        while (tryCount < maxRetries) {
            try {
                response = chain.proceed(request);
                if (response.isSuccessful()) {
                    return response;
                }
                throw new IOException("HTTP " + response.code());
            } catch (Throwable e) {
                tryCount++;
                if (tryCount < maxRetries) {
                    // Closes this attempt's response before retrying.
                    if (response != null) {
                        response.close();
                        response = null;
                    }
                    // Backoff doubles from one second: after the 1st, 2nd, 3rd and 4th failures it
                    // waits 1, 2, 4 and 8 seconds, capped at 60. With maxRetries 5 the fifth
                    // failure leaves the loop without sleeping.
                    long waitTime = (long) Math.pow(2, tryCount - 1) * BASE_RETRY_INTERVAL;
                    long actualWait = Math.min(waitTime, MAX_BACKOFF_TIME);
                    try {
                        Thread.sleep(actualWait);
                    } catch (InterruptedException interruptedException) {
                        // 被中断时直接进入下一次重试
                    }
                    continue;
                }
            }
            break;
        }

        // Null when the last attempt threw; GetRequest and PostRequest then see an unsuccessful 404
        // and report "404".
        if (response == null) {
            FNLog.e(TAG, request.url() + " 重试失败");
            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 12 LINES
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(404)
                    .message("重试失败")
                    .body(ResponseBody.create("重试失败", MediaType.parse("text/plain")))
                    .build();
        }

        return response;

    }
}
