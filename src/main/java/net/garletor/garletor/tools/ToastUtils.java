/*
 * Shows short toasts at the bottom, center or top, with a text message or a custom view, through
 * one shared Toast. toastType records which kind it was built as; a call rebuilds it when the kind
 * changes and otherwise reuses it. A null context makes any call do nothing.
 */
package net.garletor.garletor.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Toast展示封装类
 */
public class ToastUtils {
	/**
	 * Kept across calls and tied to the context of the call that created it; later calls reuse it
	 * even when they pass another context.
	 */
	private static Toast toast;
    private static int toastType = 0; //0 文本toast 1 自定义view toast

	public static void showShortToastBottom(Context context, String msg) {
        if (context != null) {
            // setText works only on a toast from makeText, so a toast last used for a custom view
            // is replaced, not updated.
            if (toast == null || toastType == 1) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toastType = 0;
            // Raised from the bottom edge by 64 dp as converted by DensityUtils.dip2px.
            toast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dip2px(context, 64));
            toast.show();
        }
	}

    public static void showShortToastBottom(Context context, View view) {
        if (context != null) {
            // After a text toast a new empty Toast is made; otherwise the custom-view toast is
            // reused and only its view is swapped.
            if (toast == null || toastType == 0) {
                toast = new Toast(context);
            }
            toastType = 1;
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dip2px(context, 64));
            toast.show();
        }
    }

    public static void showShortToastCenter(Context context, String msg) {
        if (context != null) {
            if (toast == null || toastType == 1) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toastType = 0;
            // Centered with no offset, unlike the top and bottom variants.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showShortToastCenter(Context context, View view) {
        if (context != null) {
            if (toast == null || toastType == 0) {
                toast = new Toast(context);
            }
            toastType = 1;
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showShortToastTop(Context context, String msg) {
        if (context != null) {
            if (toast == null || toastType == 1) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toastType = 0;
            toast.setGravity(Gravity.TOP, 0, DensityUtils.dip2px(context, 64));
            toast.show();
        }
    }

    public static void showShortToastTop(Context context, View view) {
        if (context != null) {
            if (toast == null || toastType == 0) {
                toast = new Toast(context);
            }
            toastType = 1;
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, DensityUtils.dip2px(context, 64));
            toast.show();
        }
    }
}
