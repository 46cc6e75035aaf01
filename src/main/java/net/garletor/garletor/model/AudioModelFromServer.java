/*
 * Wrapper for the post detail reply; it holds a single audio post.
 */
package net.garletor.garletor.model;

public class AudioModelFromServer {
    public AudioModel post;
}
