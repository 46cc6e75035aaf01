// Stand-in for the Umeng share SDK (not served): the share targets the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
