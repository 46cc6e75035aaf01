package net.garletor.garletor.network;

import a.y;

import java.util.concurrent.TimeUnit;

import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.service.ApiService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static ApiClient instance;
    private static ApiService apiService;

    /**
     * Interceptors run in the order they are added: headers are set before logging, so the log
     * shows them; the base-URL rewrite comes last.
     */
    private ApiClient(){
        y.a_2 builder = new y.a_2()
                .a(ApiConfig.timeoutSeconds, TimeUnit.SECONDS)
                .b(ApiConfig.timeoutSeconds, TimeUnit.SECONDS)
                .c(ApiConfig.timeoutSeconds, TimeUnit.SECONDS)
                .a(HttpConfig.createHeaderInterceptor())
                .a(HttpConfig.createLoggingInterceptor())
                .a(new BaseUrlInterceptor());
        y client = builder.c();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.prodBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        apiService = retrofit.create(ApiService.class);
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
