/*
 * Holds a title and a description text as public fields.
 */
package net.garletor.garletor.model;

public class NoCopyModel {

    public String title;
    public String desc;
}
