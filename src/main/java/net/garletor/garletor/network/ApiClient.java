package net.garletor.garletor.network;

import net.garletor.garletor.http.RetrofitFactory;
import net.garletor.garletor.service.ApiService;

public class ApiClient {

    private static volatile ApiClient instance;
    private static ApiService apiService;

    /**
     * Shares RetrofitFactory's client, so these calls run through the same interceptor chain.
     */
    private ApiClient(){
        apiService = RetrofitFactory.getInstence().retrofit().create(ApiService.class);
    }

    /**
     * 获取 ApiClient 单例模式
     * @return ApiClient instance
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * apiService is static and is set only by the constructor, so call getInstance() before
     * relying on it.
     */
    public ApiService getApiService() {
        return apiService;
    }
}
