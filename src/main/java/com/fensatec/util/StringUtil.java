/*
 * Small string helpers: one turns a map into a URL-encoded query string, the other makes a random
 * UUID string.
 */
package com.fensatec.util;

import com.fensatec.common.log.FNLog;

import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class StringUtil {
    private static final String TAG = StringUtil.class.getSimpleName();


    /**
     * Joins entries as key=value pairs with & between them, in the map's iteration order. Both key
     * and value are URL-encoded as UTF-8, so {a=1, b=x y} gives a=1&b=x+y. Entries with a null key
     * or value are skipped, an empty map gives an empty string, and any failure, including a null
     * map, is rethrown wrapped in RuntimeException.
     */
    public static String map2String(Map<String,String> kvs){
        try {
            StringBuilder b = new StringBuilder();
            for (String s : kvs.keySet()) {
                if(s == null){
                    continue;
                }
                String v = kvs.get(s);
                if(v == null){
                    continue;
                }
                if(b.length() > 0){
                    b.append("&");
                }
                b.append(URLEncoder.encode(s, "UTF-8"));
                b.append("=");
                b.append(URLEncoder.encode(v, "UTF-8"));
            }
            String kvsStr = b.toString();
            FNLog.i(TAG, "map2String: " + kvsStr);
            return kvsStr;
        }catch (Throwable e){
            throw new RuntimeException(e);
        }
    }


    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

}
