/*
 * Typed callback that receives either a query's result or an error code and message.
 */
package com.fensatec.info;

/**
 * queryInfo 查询结果回调，T 随查询类型而定（String、Integer、List&lt;FbFriend&gt;）。
 */
public interface IFNQueryInfoCallback<T> {
    void onSuccess(T data);

    void onError(int code, String message);
}
