// Stand-in for the Tencent QQ SDK (not served): the login keys and request codes the app uses.
package com.tencent.connect.common;

public class Constants {

    public static final String KEY_SCOPE = "key_scope";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "key_enable_show_download_url";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
}
