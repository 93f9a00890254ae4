/*
 * Holds the in-game role the player has chosen: zone, role ID and name, level, developer-side user
 * ID and two timestamps. The public constructor derives the zone name from the numeric zone and
 * falls back to the role ID when no name is given. The package-private constructor makes the blank
 * holder that FNUserinfo.getRoleinfo shares. The zone region reads through to FNUserinfo's value
 * whenever its own is not positive. reset clears every field so the same shared object can be
 * reused after logout.
 */
package com.fensatec.user;

import android.text.TextUtils;

import com.fensatec.util.ToastUtil;

/**
 * 说明：游戏中的角色信息
 */
public class FNRoleinfo {
    /**
     * 研发侧用户ID
     */
    public String Uid;
    public String Avatar;
    /**
     * 游戏大区Id
     */
    public String ZoneId;
    /**
     * 游戏大区名
     */
    public String ZoneName;
    /**
     * 区服对应的地区，小于等于0时取用户信息中的地区
     */
    private int zoneRegion = 0;

    /**
     * 游戏中角色ID   即 RoleId
     */
    public String RoleId;
    /**
     * 游戏中角色昵称
     */
    public String Name;
    /**
     * 游戏中角色等级
     */
    public int Level;
    /**
     * 是否为GS上报
     */
    public boolean IsGs;

    /**
     * 开区时间
     */
    public long OpenZoneTime;

    /**
     * 角色创建时间
     */
    public long roleCreateTime;
    /**
     * Package-private so that FNUserinfo can create the blank shared role; all String fields stay
     * null until they are set.
     */
    FNRoleinfo() {};
    public FNRoleinfo(int _zoneId, String _roleId, String _roleName,
                      boolean isGsReport, String _enUid, String _avatar) {
        // For zone 12, ZoneId becomes "12" and ZoneName becomes "12" followed by the 区服 suffix.
        ZoneId = String.valueOf(_zoneId);
        ZoneName = _zoneId + "区服";
        Name = _roleName;
        IsGs = isGsReport;
        // An empty or null role name falls back to the role ID, so Name is blank only when both
        // are blank.
        if (TextUtils.isEmpty(_roleName)) {
            Name = _roleId;
        }
        RoleId = _roleId;
        // A missing developer-side user ID only shows a toast; construction still completes and
        // Uid is stored as given.
        if(TextUtils.isEmpty(_enUid)){
            ToastUtil.toast("研发侧UID为必传项！请尽快补充");
        }
        Uid = _enUid;
        Avatar = _avatar;
    }

    public String getRoleId() {
        return RoleId;
    }

    public int getZoneRegion() {
        // Zero or a negative value means no zone-specific region was set, so the logged-in user's
        // region is used instead.
        if (zoneRegion <= 0) {
            return FNUserinfo.getInstance().zoneRegion;
        }
        return zoneRegion;
    }

    public void setZoneRegion(int zoneRegion) {
        // Negative values are ignored; zero is accepted and makes getZoneRegion fall back to the
        // user's region again.
        if (zoneRegion < 0) {
            return;
        }
        this.zoneRegion = zoneRegion;
    }

    /**
     * Strings become empty rather than null, and zoneRegion goes back to 0 so getZoneRegion falls
     * back to the user's region.
     */
    public void reset() {
        Uid = "";
        Avatar = "";
        ZoneId = "";
        ZoneName = "";
        RoleId = "";
        Name = "";
        Level = 0;
        IsGs = false;
        OpenZoneTime = 0;
        roleCreateTime = 0;
        zoneRegion = 0;
    }

    @Override
    public String toString() {
        return "FNRoleinfo{" +
                "Uid='" + Uid + '\'' +
                ", Avatar='" + Avatar + '\'' +
                ", ZoneId='" + ZoneId + '\'' +
                ", ZoneName='" + ZoneName + '\'' +
                ", zoneRegion=" + zoneRegion +
                ", RoleId='" + RoleId + '\'' +
                ", Name='" + Name + '\'' +
                ", Level=" + Level +
                ", IsGs=" + IsGs +
                ", OpenZoneTime=" + OpenZoneTime +
                ", roleCreateTime=" + roleCreateTime +
                '}';
    }
}
