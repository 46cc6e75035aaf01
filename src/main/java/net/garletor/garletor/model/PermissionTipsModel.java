/*
 * Has no fields or methods, so an instance carries only its type.
 */
package net.garletor.garletor.model;

public class PermissionTipsModel {
}
