/*
 * Loads a paged list with the "rec" list type and categoryId into a RecyclerView inside a
 * pull-to-refresh layout with automatic load-more. onCreateView inflates the layout, and initView
 * sets up the adapter, the load callbacks and a single scroll listener before calling autoRefresh,
 * which is the only refresh trigger since pull gestures are refused. loadData keeps page in step
 * with responses: a page-1 response replaces the data, later ones are appended, and failures leave
 * page unchanged.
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

public class RecommendFragment extends BaseFragment {

    private PtrClassicFrameLayout ptrFrame;
    private RecyclerView recyclerView;
    private FindListAdapter adapter;
    /**
     * Only a DRAGGING state can set this, and nothing here clears it, so header toggles start
     * after the user's first drag.
     */
    private boolean scrolled;
    /**
     * Null until setScrollCallback runs; onUserVisibilityChanged checks for that before calling
     * it.
     */
    private HeaderToggleListener scrollCallback;
    /**
     * Starts at 1; a refresh requests "1", success moves it to 2, and the next load-more requests
     * "2".
     */
    private int page = 1;
    public String categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend,container,false);
        initView(view);
        return view;
    }

    public void setScrollCallback(HeaderToggleListener listener){
        scrollCallback = listener;
    }

    private void initView(View view){
        ptrFrame = view.findViewById(R.id.ptr_fragment_find);
        recyclerView = view.findViewById(R.id.rv_fragment_find);
        // A newly built adapter starts with an empty list, so nothing shows until the first
        // response arrives.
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
        // Load-more continues from the current page without resetting it.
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
                // No pull gesture is accepted, so onRefreshBegin runs only through autoRefresh.
                return false;
            }
        });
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
                    // Where 30dp is 75px, an offset of 80 sends true while 40 sends nothing; false
                    // is sent only once the list counts as at its top.
                    if(ScrollUtils.getRecyclerViewScrollOffset(RecommendFragment.this.recyclerView) > DensityUtils.dip2px(getActivity(), 30)){
                        scrollCallback.onHeaderToggle(true);
                    }else if(ScrollUtils.isRecyclerViewAtTop(RecommendFragment.this.recyclerView)){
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
        // page is sent as a string, with the list type and categoryId passed alongside it.
        RequestService.creatorList(page + "", "rec", categoryId, new BaseObserver<BaseModel<FindListModel>>() {
            @Override
            protected void onSuccees(BaseModel<FindListModel> data) throws Exception {
                // A response for page 1 goes to refreshData; later pages go to addData after the
                // existing items.
                if(page == 1){
                    adapter.refreshData(data.data.list);
                }else{
                    adapter.addData(data.data.list);
                }
                // Only this success path increments page, so an error leaves the next load-more on
                // the same page.
                page++;
                ptrFrame.refreshComplete();
                // A has_more of 1 passes true; 0 or any other value passes false.
                if (data.data.has_more == 1) {
                    ptrFrame.loadMoreComplete(true);
                } else {
                    ptrFrame.loadMoreComplete(false);
                }
            }

            @Override
            protected void onApiError(int code, String error) throws Exception {
                showShortToastCenter(getActivity(), error);
                // The refresh and load-more indicators are closed on error as well, with load-more
                // given true and page left as it was.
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
        // The listener, if set, gets false each time the fragment becomes visible.
        if(scrollCallback != null && isVisibleToUser)
            scrollCallback.onHeaderToggle(false);
    }
}
