/*
 * Groups the QQ and WeChat OAuth profiles linked to one account.
 */
package net.garletor.garletor.model;

public class OauthModel {
    public QQOauthModel qq;

    public WxChatModel wechat;
}
