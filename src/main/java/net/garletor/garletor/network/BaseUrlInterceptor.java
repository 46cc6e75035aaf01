package net.garletor.garletor.network;

import a.ab;
import a.ad;
import a.u;
import a.v;

import java.io.IOException;

import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.service.ApiConfig;

public class BaseUrlInterceptor  implements v{

    /**
     * Rewrites scheme, host and port to the base address of the current environment, so the
     * test/prod switch takes effect without rebuilding the client. Path and query stay as they
     * are.
     */
    @Override
    public ad a(v.a_2 chain) throws IOException {
        //获取request
        ab request = chain.a();
        //从request中获取原有的HttpUrl实例oldHttpUrl
        u oldHttpUrl = request.a();
        //获取request的创建者builder
        ab.a_2 builder = request.f();
        //根据当前环境的基础地址构建HttpUrl对象用于获取域名
        u newBaseUrl = u.g(ApiEnvironmentModel.getIsTest() ? ApiConfig.testBaseUrl : ApiConfig.prodBaseUrl);

        //域名不同时更换域名
        if (!newBaseUrl.i().equals(oldHttpUrl.i())) {
            //更换网络协议、域名和端口
            u newFullUrl = oldHttpUrl
                    .v()
                    .a(newBaseUrl.c())
                    .f(newBaseUrl.i())
                    .a(newBaseUrl.j())
                    .c();
            //用新的url重建request
            return chain.a(builder.a(newFullUrl).d());
        } else {
            return chain.a(request);
        }
    }
}
