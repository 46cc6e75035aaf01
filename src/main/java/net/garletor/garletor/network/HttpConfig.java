/*
 * Builds OkHttp interceptors for the app. A logger writes full requests and responses to logcat
 * under the tag "http". A header interceptor adds the stored auth token as a cookie, plus a
 * User-Agent made from the device's default agent and the app version, escaped to printable ASCII.
 */
package net.garletor.garletor.network;

import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.IOException;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpConfig {
    public static HttpLoggingInterceptor createLoggingInterceptor(){
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("http", "http: " + message);
            }
        });
        // BODY level logs request and response lines, headers and bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }

    public static Interceptor createHeaderInterceptor(){
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Read from storage on every request, so a new login or logout applies to the next
                // call. With no stored login, the cookie is sent as "auth_token=" with an empty
                // value.
                LoginModel loginModel = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.userInfoKey, LoginModel.class);
                String authToken = "";
                if(loginModel != null){
                    authToken = loginModel.auth_token;
                }

                String localUseragent = "";
                // Any failure while building the default agent leaves it empty, so the header
                // becomes just the app suffix.
                try{
                    localUseragent = HttpConfig.getUserAgent();
                }catch (Exception ignore){}
                String userAgent = localUseragent + " Android/garletor/" +
                        Contacts.getVersionName(GarletorApplication.context) + "/api";

                String cookie = "auth_token=" + authToken;
                // header() sets the header and replaces any value the request already had for Cookie
                // and User-Agent.
                Request request = chain.request().newBuilder()
                        .header("Cookie", cookie)
                        .header("User-Agent", userAgent)
                        .build();
                return chain.proceed(request);
            }
        };
    }

    private static String getUserAgent() {
        String userAgent = null;
        // WebSettings.getDefaultUserAgent exists from API 17. Below that level, or if it throws,
        // the JVM's http.agent property is used.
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
