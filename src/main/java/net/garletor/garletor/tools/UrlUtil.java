/*
 * Splits a URL into a scheme, host and port prefix and the remaining part.
 */
package net.garletor.garletor.tools;

import android.net.Uri;

import java.util.Map;

public class UrlUtil {

	public static UrlEntity parse(String url){
		UrlEntity entity = new UrlEntity();
		Uri uri = Uri.parse(url);
		entity.baseUrl = uri.getScheme()+"://"+uri.getHost()+(uri.getPort() != -1 ? ":"+uri.getPort() : "");
		entity.url = url.substring(entity.baseUrl.length());
		return entity;
	}
	
	public static class UrlEntity{
		public String baseUrl;
		public String url;
		public Map<String, String> params;
	}
}
