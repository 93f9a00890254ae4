/*
 * Tests the blocking get on bad URLs and the retry interceptor against a local server. The server
 * counts hits and always answers 500 with "busy". With RetryInterceptor(2), the client makes two
 * attempts in all. The last response still comes back with a readable body.
 */
package com.fensatec.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fensatec.common.net.okhttp.OkHttpUtil;
import com.fensatec.common.net.okhttp.RetryInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The shared HTTP code every job's requests go through: the blocking get and the retry interceptor.
 * A plain Application: these need no SDK start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTest {

    @Test
    public void blockingGetOfAnEmptyOrMalformedUrlAnswersEmpty() {
        // Empty or unparsable URLs answer an empty string instead of throwing.
        assertEquals("", OkHttpUtil.get(""));
        assertEquals("", OkHttpUtil.get("no url"));
    }

    /**
     * The timeout bounds the test if retries never stop.
     */
    @Test(timeout = 20000)
    public void unsuccessfulStatusIsRetriedThenHandedBackReadable() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "busy".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(2)).build();
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/x").build();
            try (Response response = client.newCall(request).execute()) {
                assertEquals(500, response.code());
                assertEquals("busy", response.body().string());
            }
            // Two hits: the interceptor's 2 counts attempts in total, not extra retries after the
            // first.
            assertEquals(2, hits.get());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }
}
