/*
 * Declares a single-method callback that implementers receive with one boolean argument.
 */
package net.garletor.garletor.custominterface;

/**
 * description : ListView实时滑动回调接口
 */

public interface OnListViewScrollListener {
    void onScroll(boolean isBottom);
}
