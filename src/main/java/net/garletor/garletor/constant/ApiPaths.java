/*
 * Builds the app's endpoint URLs by appending fixed paths to ApiConfig.getBaseUrl(), plus helpers
 * that append an id to a prefix. All fields are evaluated once, when the class is first
 * initialized, so they keep the base URL that was current at that moment.
 */
package net.garletor.garletor.constant;

import net.garletor.garletor.service.ApiConfig;

public class ApiPaths {

    /**
     * Paths are appended with no separator, so the base URL must end with a slash.
     */
    public static String feedUrl = ApiConfig.getBaseUrl() + "feed";
    public static String composeUrl = ApiConfig.getBaseUrl() + "compose";
    public static String searchUrl = ApiConfig.getBaseUrl() + "search";

    private static String userPrefix = ApiConfig.getBaseUrl() + "u/";

    public static String noticeCommentUrl = ApiConfig.getBaseUrl() + "notice/comment";
    public static String noticeLikeUrl = ApiConfig.getBaseUrl() + "notice/like";

    private static String messagePrefix = ApiConfig.getBaseUrl() + "message/";

    public static String applyUrl = ApiConfig.getBaseUrl() + "apply";

    private static String userSpacePrefix = ApiConfig.getBaseUrl() + "u/";

    public static String dashboardStatsUrl = ApiConfig.getBaseUrl() + "dashboard/stats";
    public static String dashboardSponsoringUrl = ApiConfig.getBaseUrl() + "dashboard/sponsoring";
    public static String dashboardIncomeUrl = ApiConfig.getBaseUrl() + "dashboard/income";
    public static String dashboardSponsoredBillUrl = ApiConfig.getBaseUrl() + "dashboard/sponsored-bill";

    public static String settingAccountUrl = ApiConfig.getBaseUrl() + "setting/account";

    public static String pageUrlOne = ApiConfig.getBaseUrl() + "p/92aa33b68b4a11e8aa6952540025c377";
    public static String pageUrlTwo = ApiConfig.getBaseUrl() + "p/2da755247a8911e8ad6d52540025c377";

    public static String messageDetailUrl = ApiConfig.getBaseUrl() + "message/27f7cea2370d11e8ae8852540025c377";

    /**
     * Appends the id directly to the message prefix. An empty id yields the bare prefix, and null
     * yields the text "null".
     */
    public static String messageUrl(String id){
        return messagePrefix + id;
    }

    public static String dashboardMarkUrl = ApiConfig.getBaseUrl() + "dashboard/mark";

    public static String forgotUrl = ApiConfig.getBaseUrl() + "forgot";

    /**
     * Uses the same "u/" form as userUrl, so both helpers return identical URLs for the same id.
     */
    public static String userSpaceUrl(String userId){
        return userSpacePrefix + userId;
    }

    public static String userUrl(String userId){
        return userPrefix + userId;
    }
}
