/*
 * Image list: the current image string and all image URLs.
 */
package net.garletor.garletor.model;

import java.util.List;

public class ImgsModel {

    public String current;
    public List<String> urls;
}
