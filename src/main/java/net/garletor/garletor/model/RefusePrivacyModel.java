/*
 * Wraps one private refuse flag, which stays false until setRefuse changes it.
 */
package net.garletor.garletor.model;

public class RefusePrivacyModel {

    private boolean isRefuse;

    public boolean isRefuse() {
        return isRefuse;
    }

    public void setRefuse(boolean refuse) {
        isRefuse = refuse;
    }
}
