/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package net.garletor.garletor.custom;

public class Placeholder {
}
