/*
 * Builds the web page URLs the app opens, each as the HTTP base URL plus a fixed path. The fixed
 * URLs are computed once at class initialization; the private prefixes are completed by the getter
 * methods, which append their argument as given, with no encoding or check.
 */
package net.garletor.garletor.tools;

import net.garletor.garletor.service.HttpConfig;

public class WebTools {
    //发现页面
    public static String web_main = HttpConfig.getBaseUrl() + "feed";
    //新消息发表
    public static String web_main_add = HttpConfig.getBaseUrl() + "compose";

    public static String web_explore = HttpConfig.getBaseUrl() + "explore";
    //获取发现页面,获取某人发布的内容：根据ID和urlslug
    private static String web_find_item_userid = HttpConfig.getBaseUrl() + "u/";
    private static String web_find_item_urlslug = HttpConfig.getBaseUrl() + "@";
    public static String web_comment = HttpConfig.getBaseUrl() + "notice/comment";
    public static String web_like = HttpConfig.getBaseUrl() + "notice/like";

    //message/${url}
    //评论页面
    public static String web_message_item = HttpConfig.getBaseUrl() + "message/";

    //仪表盘统计
    public static String web_dashboard_stats = HttpConfig.getBaseUrl() + "dashboard/stats";
    //仪表盘发电
    public static String web_dashboard_sponsoring = HttpConfig.getBaseUrl() + "dashboard/sponsoring";
    //申请页面
    public static String web_apply = HttpConfig.getBaseUrl() + "apply";
    //获取个人主页：根据ID和urlslug
    private static String web_user_userid = HttpConfig.getBaseUrl() + "u/";
    /**
     * Same prefixes as web_find_item_userid and web_find_item_urlslug, so the user and find
     * getters give identical strings for the same input.
     */
    private static String web_user_urlslug = HttpConfig.getBaseUrl() + "@";

    /**
     * Same string as web_dashboard_stats and web_dashboard; web_my_fadian likewise matches
     * web_dashboard_sponsoring.
     */
    public static String web_money = HttpConfig.getBaseUrl() + "dashboard/stats";
    public static String web_my_fadian = HttpConfig.getBaseUrl() + "dashboard/sponsoring";
    public static String web_income = HttpConfig.getBaseUrl() + "dashboard/income";
    public static String web_fadian_me = HttpConfig.getBaseUrl() + "dashboard/sponsored-bill";

    public static String web_setting = HttpConfig.getBaseUrl() + "setting/account";
    public static String web_problem = HttpConfig.getBaseUrl() + "p/92aa33b68b4a11e8aa6952540025c377";
    public static String web_creater_tips = HttpConfig.getBaseUrl() + "p/2da755247a8911e8ad6d52540025c377";
    public static String web_about = HttpConfig.getBaseUrl() + "message/27f7cea2370d11e8ae8852540025c377";

    public static String web_collect = HttpConfig.getBaseUrl() + "dashboard/mark";
    public static String web_dashboard = HttpConfig.getBaseUrl() + "dashboard/stats";
    public static String web_forgot_password = HttpConfig.getBaseUrl() + "forgot";

    //message/${url}
    //评论页面
    public static String getWeb_message_item(String user_id) {
        // The argument is appended unchanged after "message/", so it must already be a valid path
        // segment.
        return web_message_item + user_id;
    }

    //获取个人主页：根据ID和urlslug
    public static String getWeb_user_userid(String userid) {
        return web_user_userid + userid;
    }

    public static String getWeb_user_urlslug(String urlSlug) {
        return web_user_urlslug + urlSlug;
    }

    //获取发现页面,获取某人发布的内容：根据ID和urlslug
    public static String getWeb_find_item_userid(String userId) {
        // String concatenation turns a null id into the text "null" in the URL.
        return web_find_item_userid + userId;
    }

    public static String getWeb_find_item_urlslug(String urlSlug) {
        return web_find_item_urlslug + urlSlug;
    }
}
