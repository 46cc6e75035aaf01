/*
 * Wraps one flag for whether the bottom play bar shows, with a getter and a setter.
 */
package net.garletor.garletor.model;

public class IsShowBottomPlayBarModel {
    /**
     * The true default never survives construction, because the only constructor always overwrites
     * it.
     */
    private boolean isShowBottomPlayBar=true;

    public IsShowBottomPlayBarModel(boolean isShowBottomPlayBar) {
        this.isShowBottomPlayBar = isShowBottomPlayBar;
    }

    public boolean isShowBottomPlayBar() {
        return isShowBottomPlayBar;
    }

    public void setShowBottomPlayBar(boolean showBottomPlayBar) {
        isShowBottomPlayBar = showBottomPlayBar;
    }
}
