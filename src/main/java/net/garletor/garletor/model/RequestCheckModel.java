/*
 * Field-free type; its instances carry no data beyond their class.
 */
package net.garletor.garletor.model;

public class RequestCheckModel {
}
