/*
 * Re-points every request at the current API environment. Before a request proceeds, its scheme,
 * host and port are compared with ApiConfig.getBaseUrl() and replaced when any of them differs.
 */
package net.garletor.garletor.network;

import java.io.IOException;

import net.garletor.garletor.service.ApiConfig;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseUrlInterceptor  implements Interceptor {

    /**
     * Only scheme, host and port are swapped; the path, query and headers of the original request
     * are kept. The base URL is parsed again for each request, so an environment change takes
     * effect on the next call.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        //获取request
        Request request = chain.request();
        //从request中获取原有的HttpUrl实例oldHttpUrl
        HttpUrl oldHttpUrl = request.url();
        //获取request的创建者builder
        Request.Builder builder = request.newBuilder();
        //根据当前环境的基础地址构建HttpUrl对象用于获取域名
        HttpUrl newBaseUrl = HttpUrl.parse(ApiConfig.getBaseUrl());

        //协议、域名或端口不同时更换
        if (!newBaseUrl.scheme().equals(oldHttpUrl.scheme()) || !newBaseUrl.host().equals(oldHttpUrl.host())
                || newBaseUrl.port() != oldHttpUrl.port()) {
            //更换网络协议、域名和端口
            HttpUrl newFullUrl = oldHttpUrl
                    .newBuilder()
                    .scheme(newBaseUrl.scheme())
                    .host(newBaseUrl.host())
                    .port(newBaseUrl.port())
                    .build();
            //用新的url重建request
            return chain.proceed(builder.url(newFullUrl).build());
        } else {
            return chain.proceed(request);
        }
    }
}
