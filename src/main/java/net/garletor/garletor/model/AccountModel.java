/*
 * Groups an account's login identifiers with its linked QQ and WeChat OAuth profiles.
 */
package net.garletor.garletor.model;

public class AccountModel {
    public AccountLoginModel login;

    public OauthModel oauth;
}
