/*
 * Holds a QQ profile's nickname and figureurl_qq string fields.
 */
package net.garletor.garletor.model;

public class QQOauthModel {

    public String nickname;

    public String figureurl_qq;
}
