/*
 * No fields; only the type of an instance matters.
 */
package net.garletor.garletor.model;

public class TokenErrorModel {
}
