/* Stand-in for the SDK's backend server: the small HTML pages it serves (survey form and finished page, web pay page, privacy page, game site, self-hosted customer help, the H5 game page). */
package com.fensatec.sdkserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * SdkServer 的页面。表单都用 POST，提交后的地址不带查询串（SurveyActivity 按完整地址判断完成）。
 */
final class SdkPages {
    private SdkPages() {
    }

    /**
     * 问卷页：问题来自配置 "surveys"，提交到 /box/qn/finished。
     */
    static SdkServer.Reply survey(JSONObject survey, String id, String fnUid) {
        if (survey == null) {
            return page("Survey", "<p>Survey " + esc(id) + " is not available.</p>");
        }
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(esc(survey.getString("title"))).append("</h1>\n");
        body.append("<form method=\"post\" action=\"/box/qn/finished\">\n");
        body.append("<input type=\"hidden\" name=\"id\" value=\"").append(esc(id)).append("\">\n");
        body.append("<input type=\"hidden\" name=\"fnUid\" value=\"").append(esc(fnUid)).append("\">\n");
        JSONArray questions = survey.getJSONArray("questions");
        for (int i = 0; i < questions.size(); i++) {
            JSONObject question = questions.getJSONObject(i);
            String name = question.getString("name");
            body.append("<fieldset><legend>").append(esc(question.getString("text"))).append("</legend>\n");
            JSONArray options = question.getJSONArray("options");
            for (int j = 0; j < options.size(); j++) {
                String option = options.getString(j);
                body.append("<label><input type=\"radio\" name=\"").append(esc(name)).append("\" value=\"")
                        .append(esc(option)).append("\"").append(j == 0 ? " checked" : "").append("> ")
                        .append(esc(option)).append("</label><br>\n");
            }
            body.append("</fieldset>\n");
        }
        body.append("<button type=\"submit\" id=\"submit\">Submit</button>\n</form>");
        return page(survey.getString("title"), body.toString());
    }

    static SdkServer.Reply surveyFinished() {
        return page("Thank you", "<p>Thank you for your answers.</p>");
    }

    /**
     * 网页支付页：未支付的订单显示支付按钮，提交到 /pay/web/confirm。
     */
    static SdkServer.Reply webPay(String base, SdkServer.Order order) {
        if (order == null) {
            return page("Payment", "<p>Order not found.</p>");
        }
        if (order.status == SdkServer.ORDER_PAID) {
            return webPaid(order);
        }
        String body = "<h1>Pay " + esc(SdkServer.money("USD", order.price / 100.0)) + "</h1>\n"
                + "<p>Order " + esc(order.orderId) + " &middot; " + esc(order.pid) + "</p>\n"
                + "<form method=\"post\" action=\"" + esc(base) + "/pay/web/confirm\">\n"
                + "<input type=\"hidden\" name=\"order_id\" value=\"" + esc(order.orderId) + "\">\n"
                + "<button type=\"submit\" id=\"pay\">Pay now</button>\n</form>";
        return page("Payment", body);
    }

    static SdkServer.Reply webPaid(SdkServer.Order order) {
        if (order == null) {
            return page("Payment", "<p>Order not found.</p>");
        }
        return page("Payment complete", "<p>Order " + esc(order.orderId) + " is paid. You can return to the game.</p>");
    }

    static SdkServer.Reply privacy() {
        return page("Privacy policy", "<h1>Privacy policy</h1>\n"
                + "<p>We collect device identifiers, account and purchase data to run the game and its services.</p>");
    }

    /**
     * H5 游戏页（fn_game_h5_main_link）：经 HybridAPI 调 init、getSystemInfo，
     * 回复以 "#<callback>_<base64 json>" 写进地址的 hash，逐条显示。
     */
    static SdkServer.Reply h5Game() {
        return page("H5 game", "<h1>H5 game</h1>\n<pre id=\"replies\"></pre>\n<script>\n"
                + "function call(type, msg) { if (window.HybridAPI) HybridAPI.sendNotifyToNative(type, JSON.stringify(msg || {})); }\n"
                + "window.addEventListener('hashchange', function () {\n"
                + "  var hash = location.hash.substring(1), sep = hash.lastIndexOf('_');\n"
                + "  if (sep < 0) return;\n"
                + "  var json = decodeURIComponent(escape(atob(hash.substring(sep + 1))));\n"
                + "  document.getElementById('replies').textContent += hash.substring(0, sep) + ' ' + json + '\\n';\n"
                + "});\n"
                + "call('init'); call('getSystemInfo');\n</script>");
    }

    /**
     * 官网页（scene 为公告、活动等场景页），显示带来的 uid/roleid/zoneid
     */
    static SdkServer.Reply site(Map<String, String> params) {
        String scene = params.getOrDefault("scene", "");
        String title = scene.isEmpty() ? "Official site" : "Official site: " + scene;
        return page(title, "<h1>" + esc(title) + "</h1>\n<p>uid " + esc(params.getOrDefault("uid", ""))
                + ", role " + esc(params.getOrDefault("roleid", "")) + ", zone " + esc(params.getOrDefault("zoneid", "")) + "</p>");
    }

    /**
     * 自建客服页（FN_CUSTOMER_HELP_REQUEST_LINK），显示玩家信息与常见问题
     */
    static SdkServer.Reply help(Map<String, String> params) {
        String body = "<h1>Customer service</h1>\n"
                + "<p>Game " + esc(params.getOrDefault("game_code", "")) + ", uid " + esc(params.getOrDefault("uid", ""))
                + ", role " + esc(params.getOrDefault("role_name", "")) + "</p>\n"
                + (params.containsKey("direct_send") ? "<p>" + esc(params.get("direct_send")) + "</p>\n" : "")
                + "<ul><li>Top-up not received: purchases are re-delivered at the next login.</li>\n"
                + "<li>Lost account: bind your account in the account panel to keep it.</li></ul>";
        return page("Customer service", body);
    }

    private static SdkServer.Reply page(String title, String body) {
        return SdkServer.Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n" + body + "\n</body></html>\n");
    }

    static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
