/*
 * Shows a paged list fetched with the "new" list type and the current categoryId, inside a
 * pull-to-refresh layout that also loads more at the list end. onCreateView inflates the layout,
 * and initView wires pull-to-refresh and load-more to loadData and then starts an automatic
 * refresh. loadData replaces the data for page 1, appends later pages, and advances the page
 * counter only on success. Each successful load reinstalls a scroll listener that reports
 * past-threshold or at-top states through the HeaderToggleListener.
 */
package net.garletor.garletor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.util.ArrayList;

import net.garletor.garletor.R;
import net.garletor.garletor.adapter.FindListAdapter;
import net.garletor.garletor.callback.HeaderToggleListener;
import net.garletor.garletor.constant.ScrollUtils;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.FindListModel;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.DensityUtils;

import static net.garletor.garletor.tools.ToastUtils.showShortToastCenter;

public class NewFragment extends BaseFragment{

    private PtrClassicFrameLayout ptrFrame;
    private RecyclerView recyclerView;
    private FindListAdapter adapter;
    /**
     * Latches to true at the first drag and is never cleared here, so scrolling caused by layout
     * or data changes before any drag cannot toggle the header.
     */
    private boolean scrolled;
    private HeaderToggleListener scrollCallback;
    /**
     * Next page to request: loadData(true) resets it to 1 and each success adds one, so two
     * successful loads leave it at 3.
     */
    private int page = 1;
    /**
     * Passed with every request, so it must be set before a load for it to apply, including the
     * automatic refresh started in initView.
     */
    public String categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new,container,false);
        initView(view);
        return view;
    }

    public void setScrollCallback(HeaderToggleListener listener){
        scrollCallback = listener;
    }

    private void initView(View view){
        ptrFrame = view.findViewById(R.id.ptr_fragment_find);
        recyclerView = view.findViewById(R.id.rv_fragment_find);
        if(adapter == null || recyclerView.getAdapter() == null) {
            ArrayList<FindListModel.FindItemModel> finds = new ArrayList<>();
            adapter = new FindListAdapter(finds, getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            RecyclerAdapterWithHF recyclerAdapterWithHF = new RecyclerAdapterWithHF(adapter);
            recyclerView.setAdapter(recyclerAdapterWithHF);
        }
        // shrink the refresh header's content to 30dp
        ViewGroup headerContent = (ViewGroup) ((ViewGroup) ((ViewGroup) ptrFrame.getHeaderView()).getChildAt(0)).getChildAt(0);
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        params.height = DensityUtils.dip2px(getActivity(), 30);
        headerContent.setLayoutParams(params);
        ptrFrame.setLoadMoreEnable(true);
        ptrFrame.setAutoLoadMoreEnable(true);
        ptrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadData(false);
            }
        });
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull gesture refreshes only when the list is at its top.
                return !content.canScrollVertically(-1);
            }
        });
        ptrFrame.autoRefresh();
    }

    /**
     * The call returns at once and results arrive in the observer below; a load-more call reuses
     * the page left by the last success.
     */
    public void loadData(final boolean refresh){
        if(refresh){
            page = 1;
        }
        RequestService.creatorList(page + "", "new", categoryId, new BaseObserver<BaseModel<FindListModel>>() {
            @Override
            protected void onSuccees(BaseModel<FindListModel> data) throws Exception {
                // Checks the counter, not the refresh flag: page is still 1 only when this request
                // was made for page 1, so the list is replaced; later pages are appended.
                if(page == 1){
                    adapter.refreshData(data.data.list);
                }else{
                    adapter.addData(data.data.list);
                }

                // Clearing all listeners first keeps exactly one attached after repeated loads, so
                // each scroll calls the callback once rather than once per load.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if(!scrolled) {
                            scrolled = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // only toggle the header once the user has dragged the list
                        if (scrolled) {
                            // If 30dp is 60px, an offset of 61 reports true, while an offset of 40
                            // that is not at the top reports nothing, so the last state holds
                            // until the list counts as at its top, which reports false.
                            if(ScrollUtils.getRecyclerViewScrollOffset(NewFragment.this.recyclerView) > DensityUtils.dip2px(getActivity(), 30)){
                                scrollCallback.onHeaderToggle(true);
                            }else if(ScrollUtils.isRecyclerViewAtTop(NewFragment.this.recyclerView)){
                                scrollCallback.onHeaderToggle(false);
                            }
                        }
                    }
                });
                // Only a success advances the page, so after a failure the next load-more requests
                // the same page again.
                page++;
                ptrFrame.refreshComplete();
                // A has_more of 1 keeps load-more available; any other value passes false.
                if (data.data.has_more == 1) {
                    ptrFrame.loadMoreComplete(true);
                } else {
                    ptrFrame.loadMoreComplete(false);
                }
            }

            @Override
            protected void onApiError(int code, String error) throws Exception {
                showShortToastCenter(getActivity(), error);
                // Both indicators are stopped so the layout leaves its loading state; load-more
                // gets true, as when more pages exist, and page stays unchanged.
                ptrFrame.refreshComplete();
                ptrFrame.loadMoreComplete(true);
            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) throws Exception {
                ToastUtils.showErrorToast(getActivity(),isNetworkError);
                ptrFrame.refreshComplete();
                ptrFrame.loadMoreComplete(true);
            }
        });
    }

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
        // Becoming visible sends false, the same value as reaching the top; becoming hidden sends
        // nothing.
        if(scrollCallback != null && isVisibleToUser)
            scrollCallback.onHeaderToggle(false);
    }
}
