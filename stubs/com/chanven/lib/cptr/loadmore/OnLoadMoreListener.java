// Stand-in for the chanven pull-to-refresh library (not served): called when more items are due.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
