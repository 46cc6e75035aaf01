/*
 * Stores one share URL for each of seven targets and looks one up by target name.
 */
package net.garletor.garletor.model;

public class ShareUrlsModel {
    public String weibo;
    public String wechat;
    public String qq;
    public String friends;
    public String copylink;
    public String openbrowser;
    public String more;

    /**
     * Compares target exactly and case-sensitively with the seven field names. An unknown or null
     * target returns null, as does a known target whose field is unset. For example,
     * getUrl("wechat") returns the wechat field, while getUrl("WeChat") returns null.
     */
    public String getUrl(String target) {
        String shareUrl = null;
        if ("weibo".equals(target))
            shareUrl = weibo;
        else if ("wechat".equals(target)) {
            shareUrl = wechat;
        } else if ("friends".equals(target)) {
            shareUrl = friends;
        } else if ("qq".equals(target)) {
            shareUrl = qq;
        } else if ("copylink".equals(target)) {
            shareUrl = copylink;
        } else if ("openbrowser".equals(target)) {
            shareUrl = openbrowser;
        } else if ("more".equals(target)) {
            shareUrl = more;
        }
        return shareUrl;
    }
}
