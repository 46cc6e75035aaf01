package net.garletor.garletor.constant;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Top detection and scroll offset for list views.
 */
public class ScrollUtils {

    /**
     * Returns true when the list has no items or is scrolled to its top.
     */
    public static boolean isListViewAtTop(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }

        if (listView.getFirstVisiblePosition() != 0) {
            return false;
        }

        // First visible item is index zero. If the top item partially visible,
        // then first children top will less than zero.
        int firstChildTop = 0;
        // With no laid-out children the list counts as at its top.
        if (listView.getChildCount() > 0) {
            firstChildTop = listView.getChildAt(0).getTop();
        }
        return firstChildTop >= 0;
    }

    public static boolean isRecyclerViewAtTop(RecyclerView recyclerView){
        // -1 asks about scrolling up, so this is true when the content cannot move further toward
        // its top.
        return !recyclerView.canScrollVertically(-1);
    }

    /** Estimates the vertical scroll offset, assuming every item is as tall as the first visible one */
    public static int getRecyclerViewScrollOffset(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int index = linearLayoutManager.findFirstVisibleItemPosition();
        View view = linearLayoutManager.findViewByPosition(index);
        // With no items shown the first position is -1 and there is no view: no offset.
        if (view == null) {
            return 0;
        }
        // Example: index 3, item height 100, top -20 gives 3*100+20 = 320. This breaks when item
        // heights differ.
        return (index) * view.getHeight() - view.getTop();
    }
}
