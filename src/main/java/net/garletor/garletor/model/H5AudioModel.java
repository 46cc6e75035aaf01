/*
 * Carries only a post id string that identifies an audio post.
 */
package net.garletor.garletor.model;

public class H5AudioModel {

    public String post_id;
}
