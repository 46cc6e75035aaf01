package net.garletor.garletor.service;

import net.garletor.garletor.model.ApiEnvironmentModel;

/**
 * API hosts and timeout; base URLs end in the separator for relative paths.
 */
public class ApiConfig {
    public static long timeoutSeconds = 60L;
    public static String pathSeparator = "/";
    public static String prodHost = "https://app.example";
    public static String testHost = "http://test.app.example";
    public static String prodBaseUrl = prodHost + pathSeparator;
    public static String testBaseUrl = testHost + pathSeparator;

    /**
     * Reads the stored flag and the hosts on every call, so a switch applies to requests made
     * afterwards.
     */
    public static String getBaseUrl() {
        return (ApiEnvironmentModel.getIsTest() ? testHost : prodHost) + pathSeparator;
    }
}
