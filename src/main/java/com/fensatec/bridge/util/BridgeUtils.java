/*
 * Helpers of the JavaScript bridge: the splash bitmap fitted to the screen, link and JSON checks,
 * the system clipboard and the notch height reported to the game.
 */
package com.fensatec.bridge.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.runtime.ScreenAdapter;
import com.fensatec.util.FNUtils;

import java.io.InputStream;

/**
 * Stateless static helpers. The bitmap, JSON and clipboard methods catch Throwable and return
 * null, false or "" instead of throwing; checkLink and getNotchHeight only delegate.
 */
public class BridgeUtils {
    private static final String TAG = "BridgeUtils";

    /**
     * 解码 raw 图片并按屏幕尺寸居中裁剪缩放（保持宽高比、铺满屏幕），失败时返回 null。
     */
    public static Bitmap makeBackgroundBitmap(Context context, int rawResId) {
        // Ids at or below zero are rejected before any resource stream is opened.
        if (context == null || rawResId <= 0) {
            return null;
        }
        try {
            int[] screen = getScreenSize(context);
            int screenW = screen[0];
            int screenH = screen[1];

            // The first pass reads only the image dimensions and allocates no pixels; the stream
            // is closed and opened again for the real decode because the first one has already
            // been read.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream boundsIn = context.getResources().openRawResource(rawResId);
            try {
                BitmapFactory.decodeStream(boundsIn, null, bounds);
            } finally {
                boundsIn.close();
            }

            // 先按 2 的幂降采样，保证解码后仍不小于屏幕
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // When either the image size or the screen size is unknown, inSampleSize stays 1 and
            // the image decodes at full size.
            if (bounds.outWidth > 0 && bounds.outHeight > 0 && screenW > 0 && screenH > 0) {
                // Example: a 4320x7680 image on a 1080x2400 screen. At 2 the halves are 2160x3840,
                // which is still large enough, so the sample size doubles. At 4 the height would
                // be 1920, which is less than 2400, so the loop stops at 2 and the image decodes
                // as 2160x3840.
                while (bounds.outWidth / (options.inSampleSize * 2) >= screenW
                        && bounds.outHeight / (options.inSampleSize * 2) >= screenH) {
                    options.inSampleSize *= 2;
                }
            }
            Bitmap source;
            InputStream in = context.getResources().openRawResource(rawResId);
            try {
                source = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (source == null) {
                FNLog.e(TAG, "makeBackgroundBitmap >> decode failed, resId:" + rawResId);
                return null;
            }
            // An unknown screen size or an exact size match returns the decoded bitmap unchanged,
            // with no crop and no scaling.
            if (screenW <= 0 || screenH <= 0
                    || (source.getWidth() == screenW && source.getHeight() == screenH)) {
                return source;
            }

            // The larger ratio makes the scaled image cover both dimensions, and the crop is the
            // screen-shaped window in source pixels. Example: source 2160x3840, screen 1080x2400:
            // scale = max(0.5, 0.625) = 0.625, crop = 1728x3840, x = 216, y = 0, and the result is
            // 1080x2400.
            float scale = Math.max((float) screenW / source.getWidth(), (float) screenH / source.getHeight());
            // Math.max(1, ..) and Math.min(.., source size) keep the crop non-empty and inside the
            // source despite rounding.
            int cropW = Math.min(source.getWidth(), Math.max(1, Math.round(screenW / scale)));
            int cropH = Math.min(source.getHeight(), Math.max(1, Math.round(screenH / scale)));
            int x = (source.getWidth() - cropW) / 2;
            int y = (source.getHeight() - cropH) / 2;
            // 裁剪区按各自方向缩放到屏幕，消除取整误差（两个比例几乎相同）
            Matrix matrix = new Matrix();
            matrix.postScale((float) screenW / cropW, (float) screenH / cropH);
            Bitmap result = Bitmap.createBitmap(source, x, y, cropW, cropH, matrix, true);
            // createBitmap can return the source itself when nothing changes, and recycling it in
            // that case would also recycle the result.
            if (result != source) {
                source.recycle();
            }
            FNLog.d(TAG, "makeBackgroundBitmap >> " + result.getWidth() + "x" + result.getHeight()
                    + " for screen " + screenW + "x" + screenH);
            return result;
        } catch (Throwable e) {
            FNLog.e(TAG, "makeBackgroundBitmap >> " + e);
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static int[] getScreenSize(Context context) {
        // getRealMetrics measures the whole display, system bars included, so the background
        // covers the full screen.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        }
        // If the window manager or its display is missing, the metrics stay at zero and the
        // resources' display metrics are used instead.
        if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0) {
            metrics = context.getResources().getDisplayMetrics();
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * http/https 且带主机名的链接才算有效。
     */
    public static boolean checkLink(String url) {
        return FNUtils.checkLink(url);
    }

    /**
     * 是否为 JSON 对象字符串（数组、空串、"null" 都不算）。
     */
    public static boolean isValidJsonObject(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            // instanceof is false for a JSONArray, a scalar or a null parse result, and any parse
            // error lands in the catch.
            return JSON.parse(jsonStr) instanceof JSONObject;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 写入剪贴板，成功返回 true；内容为 null 时不写入。
     */
    public static boolean writeClipboard(Context context, String label, String content) {
        if (context == null || content == null) {
            return false;
        }
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) {
                return false;
            }
            cm.setPrimaryClip(ClipData.newPlainText(label, content));
            return true;
        } catch (Throwable e) {
            FNLog.e(TAG, "writeClipboard >> " + e);
            return false;
        }
    }

    /**
     * 剪贴板第一条内容的文本，没有时返回 ""。
     */
    public static String getClipboard(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Every missing step (no manager, no clip, no items, null text) returns "", so callers
            // never get null.
            if (cm == null || !cm.hasPrimaryClip()) {
                return "";
            }
            ClipData clip = cm.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return "";
            }
            // Only the first item is read; coerceToText turns items that are not plain text into
            // text.
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            return text == null ? "" : text.toString();
        } catch (Throwable e) {
            FNLog.e(TAG, "getClipboard >> " + e);
            return "";
        }
    }

    public static int getNotchHeight(Activity activity) {
        return ScreenAdapter.getNotchHeight(activity);
    }
}
