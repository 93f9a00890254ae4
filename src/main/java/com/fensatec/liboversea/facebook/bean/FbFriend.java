package com.fensatec.liboversea.facebook.bean;

/**
 * Facebook 好友（queryInfo GET_FB_FRIENDS 的结果项）。
 */
public class FbFriend {
    public String id;
    public String name;
}
