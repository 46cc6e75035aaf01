/*
 * Holds an account's phone and email login identifiers as public strings.
 */
package net.garletor.garletor.model;

public class AccountLoginModel {
    public String phone;

    public String email;
}
