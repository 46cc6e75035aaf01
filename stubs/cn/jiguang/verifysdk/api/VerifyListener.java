// Stand-in for the JVerification one-key login SDK (not served): the login result (6000 = token).
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface VerifyListener {

    void onResult(int code, String content, String operator, JSONObject operatorReturn);
}
