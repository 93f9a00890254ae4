/*
 * Process-wide store of the game's community and homepage links. ConfigHelp.initConfig calls init,
 * which overwrites every field from the "links" object; updateHomeUrl can later replace only the
 * homepage. getLink resolves a scene name to a URL, first through the scene map and then through
 * five named fields.
 */
package com.fensatec.conf;

import android.text.TextUtils;

import com.fensatec.common.log.FNLog;
import com.fensatec.util.FNUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏的社区与官网链接（服务端配置 "links"）。未配置的项为 ""。
 * "scene_links" 是游戏按场景打开的链接（openLink）。
 */
public class GameCnfV1 {
    private static final String TAG = "GameCnfV1";
    private static final GameCnfV1 INSTANCE = new GameCnfV1();

    private volatile String discordUrl = "";
    private volatile String twitterUrl = "";
    private volatile String naverUrl = "";
    private volatile String kakaoUrl = "";
    private volatile String fanPageId = "";
    private volatile String groupId = "";
    private volatile String homeUrl = "";
    /**
     * Replaced whole by init and never changed in place.
     */
    private volatile Map<String, String> sceneLinks = new HashMap<>();

    private GameCnfV1() {
    }

    public static GameCnfV1 getInstance() {
        return INSTANCE;
    }

    /**
     * 用服务端配置 "links" 覆盖全部链接。
     */
    void init(JSONObject links) {
        // Missing keys become "", so a second init with fewer keys clears the earlier links.
        discordUrl = links.optString("discord_url", "");
        twitterUrl = links.optString("twitter_url", "");
        naverUrl = links.optString("naver_url", "");
        kakaoUrl = links.optString("kakao_url", "");
        fanPageId = links.optString("fan_page_id", "");
        groupId = links.optString("group_id", "");
        homeUrl = links.optString("home_url", "");
        sceneLinks = FNUtils.toStringMap(links.optJSONObject("scene_links"));
        FNLog.d(TAG, "init >> " + links);
    }

    /**
     * 登录信息里的 "home" 覆盖官网地址；空值不覆盖。
     */
    public void updateHomeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FNLog.d(TAG, "updateHomeUrl >> " + url);
        // A later init call overwrites this with the "home_url" of its links, so the order of the
        // two calls decides which value wins.
        homeUrl = url;
    }

    public String getDiscordUrl() {
        return discordUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getNaverUrl() {
        return naverUrl;
    }

    public String getKakaoUrl() {
        return kakaoUrl;
    }

    public String getFanPageId() {
        return fanPageId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    /**
     * 场景的链接：先查 "scene_links"，再按名字取 home、discord、twitter、naver、kakao；没有时为 ""。
     */
    public String getLink(String scene) {
        String link = sceneLinks.get(scene);
        // An empty scene_links entry does not hide a named field: for scene "home" mapped to "",
        // homeUrl is returned.
        if (!TextUtils.isEmpty(link)) {
            return link;
        }
        if (scene == null) {
            return "";
        }
        // Only these five names map to fields; fanPageId and groupId are reachable only through
        // their getters.
        switch (scene) {
            case "home":
                return homeUrl;
            case "discord":
                return discordUrl;
            case "twitter":
                return twitterUrl;
            case "naver":
                return naverUrl;
            case "kakao":
                return kakaoUrl;
            default:
                return "";
        }
    }
}
