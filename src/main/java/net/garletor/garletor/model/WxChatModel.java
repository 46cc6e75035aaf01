/*
 * Holds a WeChat profile's nickname, headimgurl and user_private_id strings.
 */
package net.garletor.garletor.model;

public class WxChatModel {

    public String nickname;
    public String headimgurl;
    public String user_private_id;
}
