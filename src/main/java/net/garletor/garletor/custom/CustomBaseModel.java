package net.garletor.garletor.custom;

/**
 * Base of locally defined models that carry no envelope fields.
 */
public class CustomBaseModel {
}
