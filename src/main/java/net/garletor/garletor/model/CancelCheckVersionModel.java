/*
 * Holds a single version string and has no behaviour beyond it.
 */
package net.garletor.garletor.model;

public class CancelCheckVersionModel {
    public String version;
}
