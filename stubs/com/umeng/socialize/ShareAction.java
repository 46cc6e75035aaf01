// Stand-in for the Umeng share SDK (not served): no target app and no network here, so share()
// records the share and answers the listener at once: onStart, then onResult, or onError with a
// message containing "2008" (the SDK's "app not installed" code) while targetNotInstalled is set.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    /** Test switch: the target app counts as not installed. */
    public static boolean targetNotInstalled = false;
    /** Test record: the last share() call (null before any). */
    public static ShareAction last;

    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    /**
     * The activity is not kept, unlike the share SDK's ShareAction.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        last = this;
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (targetNotInstalled) {
            listener.onError(platform, new Throwable("错误码：2008 错误信息：没有安装应用"));
        } else {
            listener.onResult(platform);
        }
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getWeb() {
        return web;
    }

    public String getUrl() {
        return web == null ? null : web.getUrl();
    }

    public String getTitle() {
        return web == null ? null : web.getTitle();
    }
}
