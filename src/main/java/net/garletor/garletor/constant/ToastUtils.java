package net.garletor.garletor.constant;

import android.content.Context;

import com.e.a.j;

public class ToastUtils {

    /**
     * The network flag comes from BaseObserver.onException.
     */
    public static void showErrorToast(Context context,boolean isNetworkError){
        if(isNetworkError){
            j.a(context, "网络不稳定，请稍候再试");
        }else{
            j.a(context, "发生错误");
        }
    }
}
