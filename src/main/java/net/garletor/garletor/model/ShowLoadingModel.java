/*
 * Carries whether a loading indicator should show, with the flag set by the constructor.
 */
package net.garletor.garletor.model;

public class ShowLoadingModel {
    public boolean isShow;

    public ShowLoadingModel(boolean isShow) {
        this.isShow = isShow;
    }
}
