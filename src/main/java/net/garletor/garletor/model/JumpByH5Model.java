/*
 * Pairs a jump type string with a target URL.
 */
package net.garletor.garletor.model;

public class JumpByH5Model {
    /**
     * type : post
     */

    public String type;
    public String url;
}
