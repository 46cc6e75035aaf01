/*
 * Has no fields; the type itself is the whole content.
 */
package net.garletor.garletor.model;

public class EmptyModel {
}
