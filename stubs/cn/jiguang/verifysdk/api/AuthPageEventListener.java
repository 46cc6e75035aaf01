// Stand-in for the JVerification one-key login SDK (not served): events of the SDK's login page.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {

    void onEvent(int cmd, String msg);
}
