/*
 * Has no fields; an instance carries meaning by its type alone.
 */
package net.garletor.garletor.model;

public class AudioStopModel {
}
