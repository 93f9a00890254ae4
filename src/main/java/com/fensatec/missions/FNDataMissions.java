package com.fensatec.missions;

import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据上报（广告、支付步骤、官网访问）。只发送并记录结果，不回调调用方。
 */
public class FNDataMissions {
    private static final String TAG = "FNDataMissions";

    private static final String PATH_REPORT_AD = "/sdk/report/ad";
    private static final String PATH_REPORT_PAY_STEP = "/sdk/report/pay_step";
    private static final String PATH_REPORT_GW = "/sdk/report/gw";

    /**
     * 广告事件上报
     *
     * @param sceneId  广告场景
     * @param adType   广告类型，如 "RewardedVideo"
     * @param event    事件码：2 点击，3 展示，4 关闭，7 获得奖励，8 请求，9 加载结果
     * @param status   1 成功，3 加载失败，4 展示失败
     * @param adSource 广告来源
     * @param revenue  收益（美元）
     */
    public static void addADReportMission(String sceneId, String adType, int event, int status, String adSource, float revenue) {
        Map<String, String> params = new HashMap<>();
        params.put("scene_id", sceneId);
        params.put("ad_type", adType);
        params.put("event", String.valueOf(event));
        params.put("status", String.valueOf(status));
        params.put("ad_source", adSource);
        params.put("revenue", String.valueOf(revenue));
        FNMissions.post(PATH_REPORT_AD, params, FNMissions.logHandler(TAG + ".ad"));
    }

    /**
     * 支付流程步骤上报
     *
     * @param step   步骤码（1 下单入口，5 价格查询，10 开始支付，11 服务端下单，13 拉起支付，20 支付结果，26 服务端验证，30 支付回调，40-45 补单 等）
     * @param value  步骤相关值（商品 id、订单号、数量）
     * @param result 1 成功，0 失败
     */
    public static void addPurchaseStepMission(int step, String value, int result) {
        Map<String, String> params = new HashMap<>();
        params.put("step", String.valueOf(step));
        params.put("value", value);
        params.put("result", String.valueOf(result));
        FNMissions.post(PATH_REPORT_PAY_STEP, params, FNMissions.logHandler(TAG + ".payStep " + step));
    }

    /**
     * 官网访问上报
     */
    public static void addGwReportMission() {
        FNRoleinfo role = FNUserinfo.getRoleinfo();
        Map<String, String> params = new HashMap<>();
        params.put("zone_id", role.ZoneId);
        params.put("role_id", role.RoleId);
        FNMissions.post(PATH_REPORT_GW, params, FNMissions.logHandler(TAG + ".gw"));
    }
}
