/*
 * Carries the access token from a QQ login, set by its constructor.
 */
package net.garletor.garletor.model;

public class QQLoginSuccessModel {
    public String access_token;

    public QQLoginSuccessModel(String access_token) {
        this.access_token = access_token;
    }
}
