/*
 * Customises a BridgeWebView for the app. Every constructor calls init(), which turns on
 * JavaScript and DOM storage and appends a device-type, version and channel tag to the default
 * user agent. The view also keeps one optional scroll listener, which SafeScrollTo detaches while
 * it scrolls.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.service.UpdateService;
import net.garletor.garletor.tools.Contacts;

public class AfdWebView extends BridgeWebView {
    OnScrollChangedListener mOnScrollChangeListener;

    public AfdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AfdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AfdWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String channel = UpdateService.getChannelName(GarletorApplication.appContext);
        String channelUserAgent = "Channel/"+channel;
        // Example: a phone with version name 1.2.3 on channel "x" appends
        // "Android/garletor/1.2.3/webview Channel/x"; tablets use "AndroidPad".
        String systemUserAgent = (Contacts.isPad(GarletorApplication.appContext)?"AndroidPad":"Android")+"/garletor/"+ Contacts.getVersionName(GarletorApplication.appContext)+"/webview "+channelUserAgent;
        // Appends to the WebView's default user agent instead of replacing it, so the standard
        // browser tokens stay in front of the app tag.
        getSettings().setUserAgentString(getSettings().getUserAgentString()+" "+systemUserAgent);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Always passes VISIBLE to the superclass, whatever the real visibility is, so the WebView
        // acts as if its window were visible even while it is hidden.
        super.onWindowVisibilityChanged(VISIBLE);
    }

    /**
     * scrollTo calls onScrollChanged synchronously when the position changes, so clearing the
     * field first keeps this programmatic scroll from reaching the listener. The saved listener is
     * then put back.
     */
    public void SafeScrollTo(int x, int y) {
        OnScrollChangedListener listener = mOnScrollChangeListener;
        mOnScrollChangeListener = null;
        scrollTo(x, y);
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Any scroll made while no listener is set is only handled by the superclass.
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangeListener = onScrollChangedListener;
    }

    public interface OnScrollChangedListener {
        public void onScrollChange(View webView, int l, int t, int oldl, int oldt);
    }
}
