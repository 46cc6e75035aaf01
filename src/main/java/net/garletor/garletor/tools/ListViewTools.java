/*
 * Tells whether a ListView or RecyclerView is scrolled to its very top, and estimates a
 * RecyclerView's vertical scroll offset.
 */
package net.garletor.garletor.tools;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListViewTools {


    //判断ListView的第一个item是否已经显示在ListView中
    public static boolean isFirstItemVisible(ListView listView) {
        // No adapter or an empty adapter counts as at the top; otherwise position 0 must be first
        // visible with its top edge not above the list.
        final Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }

        if (listView.getFirstVisiblePosition() == 0) {
            final View firstVisibleChild = listView.getChildCount() > 0 ? listView.getChildAt(0) : null;
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= 0;
            }
            return true;
        }
        return false;
    }

    public static boolean isFirstItemVisible(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }

    /**
     * Assumes a LinearLayoutManager, a visible child and equal item heights: position 3, height
     * 100, top -40 give 300 + 40 = 340 pixels.
     */
    public static int getScrollYDistance(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisibleChildView.getHeight();
        return (position) * itemHeight - firstVisibleChildView.getTop();
    }
}
