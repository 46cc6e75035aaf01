// Stand-in for the chanven pull-to-refresh library (not served): the app's refresh hooks.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {

    /** Whether a pull gesture may start a refresh now. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
