/*
 * Turns a count of seconds into a readable countdown of day, hour, minute and second parts, each
 * followed by its localized unit string from app resources.
 */
package com.fensatec.sdk.overseas.utils;

import android.content.Context;

import com.fensatec.liboversea.R;

public class TimeUtil {
    public static String formatCountdown(Context context, long seconds) {
        // Zero or negative input yields an empty string.
        seconds = Math.max(0, seconds);
        if (seconds <= 0) {
            return "";
        }

        // For example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second. Parts equal to
        // zero are left out, so 3600 gives only the hour part, and a single space goes between
        // parts.
        long days = seconds / (24 * 3600);
        long hours = seconds % (24 * 3600) / 3600;
        long minutes = seconds % 3600 / 60;
        long remainingSeconds = seconds % 60;

        StringBuilder result = new StringBuilder();

        if (days > 0) {
            result.append(days).append(context.getString(R.string.fn_day));
        }
        if (hours > 0) {
            if (result.length() > 0) result.append(" ");
            result.append(hours).append(context.getString(R.string.fn_hour));
        }
        if (minutes > 0) {
            if (result.length() > 0) result.append(" ");
            result.append(minutes).append(context.getString(R.string.fn_minute));
        }
        if (remainingSeconds > 0) {
            if (result.length() > 0) result.append(" ");
            result.append(remainingSeconds).append(context.getString(R.string.fn_second));
        }

        return result.toString();
    }
}
