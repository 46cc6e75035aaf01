/*
 * Pairs a storage key with its changed value, both as strings.
 */
package net.garletor.garletor.model;

public class StorageChangeModel {
    public String key;
    public String val;
}
