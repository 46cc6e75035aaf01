/*
 * Serializable login reply: auth token, temporary-login flag and account details.
 */
package net.garletor.garletor.model;

import java.io.Serializable;

public class LoginModel implements Serializable {
    public String auth_token;
    public boolean isTempLogin;
    public AccountModel account;
}
