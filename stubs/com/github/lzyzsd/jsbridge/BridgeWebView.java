// Stand-in for the JsBridge library (not served): a WebView that keeps the native handlers a page
// can call through window.WebViewJavascriptBridge. BridgeWebViewClient does the dispatching.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Works on its own; callers that need more set their own BridgeWebViewClient subclass.
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** The handler registered under the name, else the default one (may be null). */
    BridgeHandler findHandler(String handlerName) {
        BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
        return handler != null ? handler : defaultHandler;
    }
}
