/*
 * Formats an amount as the currency code, a space, and a number with exactly two decimals and
 * locale grouping, shrinking large values with a T, B, M or K suffix. The long and double
 * overloads convert to BigDecimal and reuse the BigDecimal version.
 */
package com.fensatec.sdk.overseas.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyUtil {
    public static String format(String currencyCode, long amount) {
        return format(currencyCode, BigDecimal.valueOf(amount));
    }

    public static String format(String currencyCode, double amount) {
        return format(currencyCode, BigDecimal.valueOf(amount));
    }

    public static String format(String currencyCode, BigDecimal decimal) {
        String unit = "";
        // Thresholds are checked from largest down, so the first match wins. Values from 100,000
        // up to just under a million use K, and smaller or negative values are shown in full:
        // 1,234,567 becomes 1.23M and 250,000 becomes 250.00K.
        if (decimal.compareTo(new BigDecimal("1000000000000")) >= 0) {
            decimal = decimal.divide(new BigDecimal("1000000000000"), 2, RoundingMode.HALF_UP); // 保留两位小数
            unit = "T";
        } else if (decimal.compareTo(new BigDecimal("1000000000")) >= 0) {
            decimal = decimal.divide(new BigDecimal("1000000000"), 2, RoundingMode.HALF_UP); // 保留两位小数
            unit = "B";
        } else if (decimal.compareTo(new BigDecimal("1000000")) >= 0) {
            decimal = decimal.divide(new BigDecimal("1000000"), 2, RoundingMode.HALF_UP); // 保留两位小数
            unit = "M";
        } else if (decimal.compareTo(new BigDecimal("100000")) >= 0) {
            decimal = decimal.divide(new BigDecimal("1000"), 2, RoundingMode.HALF_UP); // 保留两位小数
            unit = "K";
        }
        NumberFormat numberInstance = NumberFormat.getNumberInstance(Locale.getDefault());
        numberInstance.setMaximumFractionDigits(2);
        numberInstance.setMinimumFractionDigits(2);
        numberInstance.setGroupingUsed(true);
        return currencyCode + " " + numberInstance.format(decimal.doubleValue()) + unit;
    }
}
