/*
 * Page description with share text and images, extra buttons and per-target share URLs.
 */
package net.garletor.garletor.model;

import android.text.TextUtils;

import java.util.List;

public class HtmlModel {

    public String title;
    public String pic;
    public String description;
    public String url;
    public List<AddPic> extra_btns;
    public String wx_title;
    public String wx_pic;
    public String wx_description;
    public String is_full_screen;
    public ShareUrlsModel share_urls;

    /**
     * The page's URL for that share target, else the page's own url.
     */
    public String getShareUrl(String key) {
        // getUrl is called twice; if share_urls is missing, or its result is null or empty, the
        // plain url is returned, and that url may itself be null.
        return share_urls != null && !TextUtils.isEmpty(share_urls.getUrl(key)) ? share_urls.getUrl(key) : url;
    }
}
