package net.garletor.garletor.network;

import a.ab;
import a.ad;
import a.v;

import android.os.Build;
import android.webkit.WebSettings;

import com.e.a.f;
import com.e.a.h;

import java.io.IOException;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.model.LoginModel;

public class HttpConfig {
    public static a.b.a_2 createLoggingInterceptor(){
        a.b.a_2 httpLoggingInterceptor = new a.b.a_2(new a.b.a_2.b_2() {
            @Override
            public void a(String message) {
                f.a("http: " + message);
            }
        });
        httpLoggingInterceptor.a(a.b.a_2.a_3.BODY);
        return httpLoggingInterceptor;
    }

    public static v createHeaderInterceptor(){
        return new v() {
            @Override
            public ad a(v.a_2 chain) throws IOException {
                // With no stored login the cookie is sent as "auth_token=" with an empty value.
                LoginModel loginModel = h.a(GarletorApplication.context, AppConstants.userInfoKey, LoginModel.class);
                String authToken = "";
                if(loginModel != null){
                    authToken = loginModel.auth_token;
                }

                String localUseragent = "";
                // A failure to read the platform user agent still leaves the app suffix on the
                // header.
                try{
                    localUseragent = HttpConfig.getUserAgent();
                }catch (Exception ignore){}
                String userAgent = localUseragent + " Android/garletor/" +
                        com.e.a.a_2.b(GarletorApplication.context) + "/api";

                String cookie = "auth_token=" + authToken;
                // b() sets the header and replaces any value the request already had for Cookie
                // and User-Agent.
                ab request = chain.a().f()
                        .b("Cookie", cookie)
                        .b("User-Agent", userAgent)
                        .d();
                return chain.a(request);
            }
        };
    }

    private static String getUserAgent() {
        String userAgent = null;
        // getDefaultUserAgent exists only from API 17. Below that, or if it throws, the JVM
        // property is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(GarletorApplication.getContext());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        // Throws NullPointerException if both sources give null; the header interceptor catches
        // this.
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
