/*
 * Shows a short bottom toast with a network-unstable message only when isNetWorkError is true.
 */
package net.garletor.garletor.tools;

import android.content.Context;

public class TipsTools {

    public static void failToast(Context context, boolean isNetWorkError) {
        if (isNetWorkError)
            ToastUtils.showShortToastBottom(context, "网络不稳定，请稍候再试");
    }
}
