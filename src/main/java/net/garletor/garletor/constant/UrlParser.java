package net.garletor.garletor.constant;

import android.net.Uri;

import java.util.Map;

public class UrlParser {
    public static class ParsedUrl{
        public String baseUrl;
        public String path;
        public Map<String, String> params;
    }

    public static ParsedUrl parseUrl(String url){
        ParsedUrl parsedUrl = new ParsedUrl();
        Uri uri = Uri.parse(url);
        // The port is kept; any user info or fragment is dropped from baseUrl.
        parsedUrl.baseUrl = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
        // Everything after scheme, host and port is taken as the path
        parsedUrl.path = url.substring(parsedUrl.baseUrl.length());
        return parsedUrl;
    }
}
