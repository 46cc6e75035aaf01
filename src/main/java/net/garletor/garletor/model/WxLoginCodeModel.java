/*
 * Carries a WeChat login code string, set by its constructor.
 */
package net.garletor.garletor.model;

public class WxLoginCodeModel {
    public String code;

    public WxLoginCodeModel(String code) {
        this.code = code;
    }
}
