// Stand-in for the JsBridge library (not served): the WebViewClient that carries messages between
// the page and the handlers of a BridgeWebView.
//
// Page side (injected by onPageFinished): WebViewJavascriptBridge.callHandler(name, data, cb) queues
// {handlerName, data, callbackId} and points a hidden iframe at yy://__QUEUE_MESSAGE__/; native
// answers with _fetchQueue(), which navigates to yy://return/_fetchQueue/<url-encoded JSON array>.
// Native side: each message goes to the handler registered under its name (else the default
// handler), synchronously on the calling thread; the handler's answer goes back as
// javascript:WebViewJavascriptBridge._handleMessageFromNative('<{"responseId","responseData"}>');
package com.github.lzyzsd.jsbridge;

import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;

public class BridgeWebViewClient extends WebViewClient {

    private static final String TAG = "BridgeWebViewClient";
    private static final String SCHEME = "yy://";
    private static final String QUEUE_MESSAGE = "yy://__QUEUE_MESSAGE__/";
    private static final String RETURN_FETCH_QUEUE = "yy://return/_fetchQueue/";
    private static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";
    private static final String JS_ANSWER = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";

    /**
     * The page-side init and registerHandler here have empty bodies, so the page cannot set a
     * default handler or register handlers of its own; in the JsBridge library init stores the
     * page's default handler and registerHandler keeps named page handlers so native code can call
     * into the page.
     */
    private static final String PAGE_SCRIPT = "javascript:(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var queue=[],callbacks={},uid=0,frame=document.createElement('iframe');"
            + "frame.style.display='none';"
            + "document.documentElement.appendChild(frame);"
            + "function callHandler(name,data,cb){"
            + "if(typeof data==='function'){cb=data;data=null;}"
            + "var msg={data:(data==null||typeof data==='string')?data:JSON.stringify(data)};"
            + "if(name){msg.handlerName=name;}"
            + "if(cb){msg.callbackId='cb_'+(++uid)+'_'+new Date().getTime();callbacks[msg.callbackId]=cb;}"
            + "queue.push(msg);"
            + "frame.src='" + QUEUE_MESSAGE + "';}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(){},"
            + "registerHandler:function(){},"
            + "send:function(data,cb){callHandler(null,data,cb);},"
            + "callHandler:callHandler,"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];"
            + "frame.src='" + RETURN_FETCH_QUEUE + "'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);var cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith(RETURN_FETCH_QUEUE)) {
            dispatchQueue(url.substring(RETURN_FETCH_QUEUE.length()));
            return true;
        }
        if (url.startsWith(QUEUE_MESSAGE)) {
            webView.loadUrl(JS_FETCH_QUEUE);
            return true;
        }
        return url.startsWith(SCHEME);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Unlike the JsBridge library, which reads its bridge script from a bundled asset file,
        // this stub injects the inline PAGE_SCRIPT.
        view.loadUrl(PAGE_SCRIPT);
    }

    private void dispatchQueue(String queue) {
        JsonElement messages = parseQueue(queue);
        if (messages == null) {
            Log.w(TAG, "unreadable message queue: " + queue);
            return;
        }
        if (messages.isJsonObject()) {
            dispatch(messages.getAsJsonObject());
        } else if (messages.isJsonArray()) {
            for (JsonElement message : messages.getAsJsonArray()) {
                if (message.isJsonObject()) {
                    dispatch(message.getAsJsonObject());
                }
            }
        }
    }

    /** The queue as the page sends it (URL-encoded), or as a plain JSON array. */
    private static JsonElement parseQueue(String queue) {
        if (queue.startsWith("[") || queue.startsWith("{")) {
            JsonElement plain = parse(queue);
            if (plain != null) {
                return plain;
            }
        }
        try {
            // encodeURIComponent never writes '+', so a '+' here is a literal one.
            return parse(URLDecoder.decode(queue.replace("+", "%2B"), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonElement parse(String json) {
        try {
            return new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void dispatch(JsonObject message) {
        // A message carrying responseId answers a native call; this app makes none, so it is dropped.
        String handlerName = text(message.get("handlerName"));
        String data = text(message.get("data"));
        final String callbackId = text(message.get("callbackId"));
        BridgeHandler handler = webView.findHandler(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler for " + handlerName);
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                if (callbackId != null) {
                    answer(callbackId, responseData);
                }
            }
        });
    }

    private void answer(String callbackId, String responseData) {
        JsonObject response = new JsonObject();
        response.addProperty("responseId", callbackId);
        response.addProperty("responseData", responseData);
        final String url = String.format(JS_ANSWER, escapeForJs(GSON.toJson(response)));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /** Escapes for a single-quoted JS string inside a javascript: URL ('%' would be URL-decoded). */
    private static String escapeForJs(String s) {
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                case '%':
                    out.append("\\u0025");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
