/*
 * One result shape serves every query type. The constructor fixes the type. Each success variant
 * sets ret to 0 and stores a string, an Integer or a friend list in data. onError stores a
 * non-zero code and the message and leaves data unset.
 */
package com.fensatec.bridge.result;

import com.fensatec.liboversea.facebook.bean.FbFriend;

import java.util.List;

/**
 * queryInfo 结果。所有查询共用 queryInfoCallBack，JS 通过 type 区分；data 为查询结果。
 */
public class QueryInfoResult extends CommonResult {
    /**
     * 查询类型（JS 传入的 type，0-8）
     */
    public int type;
    /**
     * 查询结果：字符串、区服地区（Integer）或好友列表
     */
    public Object data;

    public QueryInfoResult(int type) {
        this.type = type;
    }

    public void onSuccess(String data) {
        defaultSuccess();
        this.data = data;
    }

    public void onSuccessWithGetFbFriends(List<FbFriend> fbFriendList) {
        defaultSuccess();
        this.data = fbFriendList;
    }

    public void onSuccessWithGetZoneRegion(Integer zoneRegion) {
        defaultSuccess();
        this.data = zoneRegion;
    }

    /**
     * 错误码写入 ret（0 视为 -1，保证不会被当作成功）
     */
    public void onError(int code, String message) {
        this.ret = code == 0 ? -1 : code;
        this.msg = message;
    }
}
