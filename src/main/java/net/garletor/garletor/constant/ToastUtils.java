/*
 * Shows a short bottom toast with a network-error message when isNetworkError is true, and a
 * generic error message otherwise.
 */
package net.garletor.garletor.constant;

import android.content.Context;

import static net.garletor.garletor.tools.ToastUtils.showShortToastBottom;

public class ToastUtils {

    public static void showErrorToast(Context context,boolean isNetworkError){
        if(isNetworkError){
            showShortToastBottom(context, "网络不稳定，请稍候再试");
        }else{
            showShortToastBottom(context, "发生错误");
        }
    }
}
