/*
 * Immutable holder for a query's options: the Builder collects a query type, extra string
 * parameters and a result callback, and build() passes the builder to the private constructor,
 * which copies those fields. The callback is stored with a wildcard type, so whoever reads it must
 * cast it to the result type that matches the query type.
 */
package com.fensatec.info;

import java.util.HashMap;
import java.util.Map;

/**
 * queryInfo 参数，只能通过 Builder 创建。回调的结果类型由 QueryType 决定：
 * GET_FB_FRIENDS 为 List&lt;FbFriend&gt;，GET_ZONE_REGION 为 Integer，其余为 String。
 */
public class QueryParams {
    private final QueryType type;
    private final Map<String, String> extraParams;
    private final IFNQueryInfoCallback<?> callback;

    private QueryParams(Builder builder) {
        this.type = builder.type;
        // The builder's own map is kept, not copied, so adding a parameter to the same builder
        // after build() also changes this object's parameters.
        this.extraParams = builder.extraParams;
        this.callback = builder.callback;
    }

    /**
     * 未设置类型时为 null
     */
    public QueryType getType() {
        return type;
    }

    public Map<String, String> getExtraParams() {
        // Never null, because the builder starts with an empty map.
        return extraParams;
    }

    /**
     * 未设置回调时为 null
     */
    public IFNQueryInfoCallback<?> getCallback() {
        return callback;
    }

    public static class Builder {
        private final Map<String, String> extraParams = new HashMap<>();
        private QueryType type;
        private IFNQueryInfoCallback<?> callback;

        /**
         * 重复的 key 覆盖之前的值
         */
        public Builder addExtraParam(String key, String value) {
            this.extraParams.put(key, value);
            return this;
        }

        public Builder setType(QueryType type) {
            this.type = type;
            return this;
        }

        public Builder setSDKInfoCallback(IFNQueryInfoCallback<?> callback) {
            this.callback = callback;
            return this;
        }

        public QueryParams build() {
            // Every instance built from one builder shares that builder's single parameter map.
            return new QueryParams(this);
        }
    }

    /**
     * 顺序与 JS 传入的 type 0-8 一致
     */
    public enum QueryType {
        GET_FB_FRIENDS,
        GET_ZONE_REGION,
        GET_GOOGLE_DMA,
        CHECK_MSG_CONTENT,
        GET_PUSH_INFO,
        AD_SOURCE_NAME,
        GET_SHARE_INFO,
        QUERY_INVITE_INFO,
        GET_DEEPLINK_QUERY,
    }
}
