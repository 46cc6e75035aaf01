/*
 * Shows a paged list fetched with the "hot" list type and the current categoryId, loading further
 * pages automatically at the list end. initView builds the adapter, wires refresh and load-more to
 * loadData, and attaches one scroll listener for the view before starting an automatic refresh.
 * Pull gestures never start a refresh, so that automatic call is the only path shown here that
 * reloads page 1. loadData replaces the data for page 1, appends later pages, and advances the
 * counter only when a response succeeds.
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

public class PopularityFragment extends BaseFragment {

    private PtrClassicFrameLayout ptrFrame;
    private RecyclerView recyclerView;
    private FindListAdapter adapter;
    /**
     * Becomes true at the first drag and stays true, since it is only assigned while false; until
     * then onScrolled ignores scrolling.
     */
    private boolean scrolled;
    private HeaderToggleListener scrollCallback;
    /**
     * Page for the next request; reset to 1 by a refresh and incremented by one after each
     * successful response.
     */
    private int page = 1;
    /**
     * Read by loadData on each request, so setting it after the automatic refresh has fired only
     * affects later loads.
     */
    public String categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popularity,container,false);
        initView(view);
        return view;
    }

    public void setScrollCallback(HeaderToggleListener listener){
        scrollCallback = listener;
    }

    private void initView(View view){
        ptrFrame = view.findViewById(R.id.ptr_fragment_find);
        recyclerView = view.findViewById(R.id.rv_fragment_find);
        // A new empty adapter is built when the fragment has none or the found RecyclerView has
        // none attached, then wrapped in RecyclerAdapterWithHF for the pull-to-refresh layout.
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
                // Returning false blocks every pull-to-refresh gesture; refreshing still happens
                // through autoRefresh below.
                return false;
            }
        });
        // Added once each time the view is built, before any data arrives.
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
                    // The offset is compared in pixels: with 30dp at 90px, an offset of 100
                    // reports true, 50 reports nothing, and only a list counted as at its top
                    // reports false.
                    if(ScrollUtils.getRecyclerViewScrollOffset(PopularityFragment.this.recyclerView) > DensityUtils.dip2px(getActivity(), 30)){
                        scrollCallback.onHeaderToggle(true);
                    }else if(ScrollUtils.isRecyclerViewAtTop(PopularityFragment.this.recyclerView)){
                        scrollCallback.onHeaderToggle(false);
                    }
                }
            }
        });
        ptrFrame.autoRefresh();
    }

    public void loadData(final boolean refresh){
        if(refresh){
            page = 1;
        }
        RequestService.creatorList(page + "", "hot", categoryId, new BaseObserver<BaseModel<FindListModel>>() {
            @Override
            protected void onSuccees(BaseModel<FindListModel> data) throws Exception {
                // page equals 1 only for the first request after a refresh, so that response
                // replaces the list and later ones are appended.
                if(page == 1){
                    adapter.refreshData(data.data.list);
                }else{
                    adapter.addData(data.data.list);
                }
                // Incremented only here, so a failed request leaves the next load-more on the same
                // page.
                page++;
                ptrFrame.refreshComplete();
                // A has_more of 1 leaves load-more active; anything else passes false.
                if (data.data.has_more == 1) {
                    ptrFrame.loadMoreComplete(true);
                } else {
                    ptrFrame.loadMoreComplete(false);
                }
            }

            @Override
            protected void onApiError(int code, String error) throws Exception {
                showShortToastCenter(getActivity(), error);
                // The load indicators are reset on error too, passing the same true as when more
                // pages exist; page is not advanced.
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
        // Only a change to visible sends false, and only to a listener that has been set.
        if(scrollCallback != null && isVisibleToUser)
            scrollCallback.onHeaderToggle(false);
    }
}
