/*
 * Holds a static table from URL path suffixes to the form field names that must be encrypted
 * before sending, filled once by the static initializer. SecurityInterceptor walks this table,
 * takes an entry whose key ends the request's encoded path, and encrypts only the fields in that
 * entry's list.
 */
package net.garletor.garletor.http;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口加密配置类
 * 用于定义哪些 URL 路径需要对哪些参数进行 AES 加密
 */
public class EncryptConfig {

    /**
     * A HashMap has no defined iteration order, so if two keys could both end one path, which
     * entry the interceptor picks is not fixed; keys need to stay full enough to avoid that.
     */
    public static final Map<String, List<String>> URL_FIELD_MAP = new HashMap<>();

    static {
        // ==================================================================
        // 在这里配置哪些接口字段需要加密
        // 1. add() 的第一个参数是 URL 的后缀关键词 (endsWith 匹配)
        // 2. 后面的参数是需要加密的字段名 (字符串)
        // ==================================================================

        // 账号与登录认证
        add("/api/passport/login", "account", "password"); // 账号登录，加密账号和密码
        // Field names are compared exactly with form parameter names, so a misspelled name here
        // leaves that field in plain text without any error.
        add("/api/passport/register", "account", "password", "code"); // 注册，加密账号、密码和验证码
        add("/api/passport/send-quick-login-code", "account"); // 发送快速登录验证码，加密账号
        add("/api/passport/send-ql-code", "account"); // 发送登录验证码，加密账号
        add("/api/passport/quick-login", "account", "code"); // 快速登录(验证码登录)，加密账号和验证码
        add("/api/passport/send-forget-code", "account"); // 发送忘记密码验证码，加密账号
        add("/api/passport/check-forget-code", "account", "code"); // 校验忘记密码验证码，加密账号和验证码
        add("/api/passport/reset-password", "token", "password"); // 重置密码(Token)，加密Token和新密码
        add("/api/passport/send-verify-code", "account", "password"); // 发送验证码，加密账号和密码

        // 创作者相关
        add("/api/creator/edit-withdraw", "account", "realname"); // 编辑提现信息，加密账号和真实姓名
        add("/api/user/edit-address", "exact_address", "name", "phone"); // 修改收货地址
        add("/api/user/idcard-validate", "id_card", "name", "phone"); // 证件验证
        add("/api/user/edit-idcard", "id_card", "name", "phone"); //证件编辑
        add("/api/my/edit-real-name", "legal_name", "mobile", "id_no", "name");  //实名认证
        // 账号与安全
        add("/api/account/send-verify-code", "account"); // 发送验证码，加密账号
        add("/api/account/bind", "account", "code"); // 绑定账号，加密账号和验证码
        add("/api/account/send-change-account-no-code-to-current", "account"); // 发送更换账号验证码(发送给当前账号)
        add("/api/account/check-change-account-no-code", "account", "code"); // 校验更换账号验证码，加密账号和验证码
        add("/api/account/send-change-account-no-code-to-new", "account"); // 发送更换账号验证码(发送给新账号)
        add("/api/account/change-account-no", "account", "code"); // 更换账号
        add("/api/account/change-password", "old_password", "new_password"); // 修改密码，加密旧密码和新密码
        add("/api/account/submit-cancellation", "account", "password"); // 提交注销申请，加密账号和密码

        // These keys are matched as suffixes too, so they also apply under any longer path prefix.
        add("/api/suiyinzi/jn/upload", "identity_no");
        add("/api/suiyinzi/jn/create-user", "account_name", "identity_no", "mobile", "account_no", "certAddress");

    }

    private static void add(String url, String... fields) {
        // A repeated URL replaces the earlier list rather than merging with it; Arrays.asList
        // gives a fixed-size list backed by the varargs array.
        URL_FIELD_MAP.put(url, Arrays.asList(fields));
    }
}
