package net.garletor.garletor.service;

/**
 * 网络配置
 */
public class HttpConfig {
    public static long HTTP_TIME = 60;
    public static String Slash = "/";

    /**
     * Each NOSLASH value has no trailing slash; the Slash is added in BASE_URL so relative
     * Retrofit paths resolve correctly.
     */
    public static String BASE_URL_NOSLASH = "https://main.example";
    public static String BASE_URL_GARLETOR_NOSLASH = "https://site.example";
    public static String BASE_URL_GARLETOR_TV = "https://media.example";

    public static String BASE_URL_TEST_NOSLASH = "https://test.example";

    public static String BASE_URL_NOSLASH_OLD = "https://old.example";

    public static String BASE_URL_TEST_NOSLASH_OLD = "https://test-old.example";

    public static String BASE_URL = BASE_URL_NOSLASH + Slash;
    public static String BASE_URL_TEST = BASE_URL_TEST_NOSLASH + Slash;

    /**
     * The one host setting is ApiConfig's; it reads the flag on every call, so switching
     * environment takes effect for URLs built afterwards.
     */
    public static String getBaseUrl() {
        return ApiConfig.getBaseUrl();
    }
}
