// Stand-in for the JVerification one-key login SDK (not served): click callback of a custom view.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {

    void onClicked(Context context, View view);
}
