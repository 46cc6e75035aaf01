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
        // Any port, user info or fragment is dropped from baseUrl.
        parsedUrl.baseUrl = uri.getScheme() + "://" + uri.getHost();
        // Everything after scheme and host is taken as the path
        parsedUrl.path = url.split(parsedUrl.baseUrl)[1];
        return parsedUrl;
    }
}
