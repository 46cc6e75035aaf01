/*
 * Serializable flag for whether a permission is allowed, false by default.
 */
package net.garletor.garletor.model;

import java.io.Serializable;

public class PermissionAllowModel implements Serializable {

    public boolean isAllow = false;
}
