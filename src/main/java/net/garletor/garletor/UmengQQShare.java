/*
 * Lazily creates one shared instance with double-checked locking; the volatile field ensures other
 * threads see it fully built. It also tells the Tencent SDK that QQ permission has been granted.
 */
package net.garletor.garletor;

import com.tencent.tauth.Tencent;

public class UmengQQShare {

    private UmengQQShare() {
        //禁止实例化
    }

    private static volatile UmengQQShare instance;

    public static UmengQQShare getInstance() {
        if (instance == null) {
            synchronized (UmengQQShare.class) {
                if (instance == null) {
                    instance = new UmengQQShare();
                }
            }
        }
        return instance;
    }

    /**
     * 开启QQ权限
     */
    public void openTencentPermission() {
        Tencent.setIsPermissionGranted(true);
    }


}
