/*
 * Encrypts configured form fields of outgoing POST requests as an OkHttp interceptor. It finds the
 * EncryptConfig entry whose key ends the request's encoded path. It then rebuilds the form body
 * with those fields AES-encrypted under a key generated for this request, and appends that key
 * RSA-encrypted as ar_ept. Other requests pass through unchanged, and any encryption failure
 * aborts the call with an IOException instead of sending the fields in plain text.
 */
package net.garletor.garletor.http;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.garletor.garletor.tools.AfdEncryptUtils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 全局安全拦截器
 * 职责：自动识别 POST 请求中的指定字段并进行 AES 加密
 */
public class SecurityInterceptor implements Interceptor {

    private static final String TAG = "SecurityInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // encodedPath excludes the query string and keeps percent-escapes, so config keys must
        // match the escaped form.
        String path = request.url().encodedPath();

        // 1. 检查当前 URL 是否在加密配置列表中
        List<String> targetFields = null;
        // 遍历配置表，查找匹配的 URL (使用 endsWith 匹配，确保能捕获到具体的接口路径)
        for (Map.Entry<String, List<String>> entry : EncryptConfig.URL_FIELD_MAP.entrySet()) {
            // The first matching entry in map iteration order wins.
            if (path.endsWith(entry.getKey())) {
                targetFields = entry.getValue();
                break;
            }
        }

        // 2. 如果包含配置，且是 POST 请求，且是 Form 表单类型，则执行加密
        if (targetFields != null
                && "POST".equalsIgnoreCase(request.method())
                && request.body() instanceof FormBody) {

            // A matched path whose request is not a POST, or whose body is not a FormBody such as
            // a JSON body, is sent unencrypted.
            try {
                FormBody oldBody = (FormBody) request.body();
                FormBody.Builder newBodyBuilder = new FormBody.Builder();

                // 为当前请求生成 AES Key
                String aesKey = AfdEncryptUtils.generateAesKey();

                // 遍历原请求中的所有参数
                for (int i = 0; i < oldBody.size(); i++) {
                    String name = oldBody.name(i);
                    String value = oldBody.value(i);

                    // 核心逻辑：只处理在配置列表里的字段
                    if (targetFields.contains(name)) {
                        // 用动态生成的 AES Key 加密
                        String encryptedValue = AfdEncryptUtils.aesEncrypt(value, aesKey);
                        newBodyBuilder.add(name, encryptedValue);
                        Log.d(TAG, "字段 [" + name + "] 已加密");
                    } else {
                        // 不需要加密的字段保持原样
                        newBodyBuilder.add(name, value);
                    }
                }

                // 将 AES Key 使用 RSA 加密后添加到请求中
                String rsaEncryptedKey = AfdEncryptUtils.rsaEncrypt(aesKey);
                // The key field is appended after all of the original fields.
                newBodyBuilder.add("ar_ept", rsaEncryptedKey);

                // 构建新的 Body 并替换原请求
                RequestBody newBody = newBodyBuilder.build();
                request = request.newBuilder()
                        .post(newBody)
                        .build();

                Log.d(TAG, "加密接口(Form): " + path);

            } catch (Exception e) {
                e.printStackTrace();
                // 加密出错时打印日志并终止请求，不发送未加密的字段
                Log.e(TAG, "加密过程出错: " + e.getMessage());
                // Rethrowing as IOException fails the call, so chain.proceed is never reached with
                // the original body.
                throw new IOException("加密过程出错: " + e.getMessage(), e);
            }
        }

        // 3. 继续执行请求
        return chain.proceed(request);
    }
}
