/*
 * Builds an OkHttp client with one shared timeout and four interceptors. On top of it sits a
 * Retrofit instance that parses bodies with Gson and returns RxJava 2 types. From that comes the
 * APIManager proxy callers use. All three are built once, on the first getInstence call.
 */
package net.garletor.garletor.http;

import java.util.concurrent.TimeUnit;

import net.garletor.garletor.network.BaseUrlInterceptor;
import net.garletor.garletor.network.HttpConfig;
import net.garletor.garletor.service.APIManager;
import net.garletor.garletor.service.ApiConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one HTTP client. Interceptors run in the order they are added: headers first, then
 * field encryption (so the log never shows a clear password), logging, and the base-URL rewrite.
 */
public class RetrofitFactory {
    /**
     * Volatile, so a thread that sees a non-null instance also sees its fully built fields under
     * the double-checked locking below.
     */
    private static volatile RetrofitFactory instance;
    private final Retrofit retrofit;
    private final APIManager api;

    private RetrofitFactory() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(ApiConfig.timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(ApiConfig.timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(ApiConfig.timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(HttpConfig.createHeaderInterceptor())
                .addInterceptor(new SecurityInterceptor())
                .addInterceptor(HttpConfig.createLoggingInterceptor())
                .addInterceptor(new BaseUrlInterceptor())
                .build();
        // Retrofit keeps the base URL passed here for the life of this instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        // The proxy is created once, and every API() call returns this same object.
        api = retrofit.create(APIManager.class);
    }

    /**
     * The unsynchronized check keeps calls after the first lock-free. The second check, inside the
     * lock, stops two threads that both saw null from building two factories.
     */
    public static RetrofitFactory getInstence() {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }

    public APIManager API() {
        return api;
    }

    public Retrofit retrofit() {
        return retrofit;
    }
}
