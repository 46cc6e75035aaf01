/*
 * Exposes one custom Android permission name as a nested string constant.
 */
package net.garletor.garletor;

public final class Permissions {

  public static final class JpushPermission {
    public static final String JPUSH_MESSAGE = "net.garletor.garletor.permission.JPUSH_MESSAGE";
  }
}
