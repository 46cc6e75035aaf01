/*
 * Shows the message list under a header with comment and like counters, and pages the list from
 * the server. Pull-to-refresh never starts from a gesture; loading more pages happens
 * automatically when the list reaches its end, and each success advances the page counter.
 * onResume and onRefreshBegin only post a RequestCheckModel event on the default EventBus; the
 * counters and list refresh come from other code calling setCommentCount, setLikeCount and
 * loadMessages. Tapping a counter row subtracts its shown count from MainActivity's unread total
 * and opens the matching notice page. scrollToNextUnread cycles through rows whose unread_count is
 * positive.
 */
package net.garletor.garletor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.adapter.MessageListAdapter;
import net.garletor.garletor.constant.ApiPaths;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.MessageListModel;
import net.garletor.garletor.model.RequestCheckModel;
import net.garletor.garletor.service.RequestService;

import org.greenrobot.eventbus.EventBus;

import static net.garletor.garletor.tools.ToastUtils.showShortToastBottom;

public class MessageFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private MessageListAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    private LinearLayout commentLayout;
    private LinearLayout likeLayout;
    private TextView commentCountView;
    private TextView likeCountView;
    /**
     * The page number sent with the next request; it only moves forward after a successful load.
     */
    private int page = 1;
    private int selectedIndex = -1;//默认选中-1未选中，用于下一条消息使用

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.ptr_fragment_message);
        listView = view.findViewById(R.id.lv_message);
        ViewGroup headView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.header_message, null);
        listView.addHeaderView(headView);
        // The adapter is created only once per fragment instance, so the loaded messages survive
        // the view being rebuilt.
        if (adapter == null) {
            ArrayList<MessageListModel.MessageModel> messageModels = new ArrayList<>();
            adapter = new MessageListAdapter(getActivity(), messageModels);
        }
        listView.setAdapter(adapter);
        commentCountView = headView.findViewById(R.id.tv_message_header_comment_count);
        likeCountView = headView.findViewById(R.id.tv_message_header_like_count);
        commentLayout = headView.findViewById(R.id.ll_message_comment);
        likeLayout = headView.findViewById(R.id.ll_message_like);
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMessages(false);
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                EventBus.getDefault().post(new RequestCheckModel());
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Returning false stops the pull gesture from ever starting a refresh, so
                // onRefreshBegin runs only if a refresh is started another way.
                return false;
            }
        });
    }

    public void setCommentCount(int commentCount) {
        // A zero or negative count hides the badge but still sets its text to "0", which onClick
        // parses as 0.
        if (commentCount > 0) {
            commentCountView.setText(commentCount + "");
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setText("0");
            commentCountView.setVisibility(View.GONE);
        }
    }

    public void setLikeCount(int likeCount) {
        if (likeCount > 0) {
            likeCountView.setText(likeCount + "");
            likeCountView.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setText("0");
            likeCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment asks for fresh counts through the event bus rather than
        // loading directly.
        EventBus.getDefault().post(new RequestCheckModel());
    }

    public void loadMessages(boolean isRefresh) {
        // A refresh restarts at page 1, and page 1 replaces the list while later pages append. For
        // example, a refresh loads page 1, then page becomes 2 and the next load-more appends page
        // 2.
        if (isRefresh) {
            page = 1;
        }
        RequestService.messageList(page + "", new BaseObserver<BaseModel<MessageListModel>>() {
            @Override
            protected void onSuccees(BaseModel<MessageListModel> model) throws Exception {
                if (page == 1) {
                    adapter.refreshData(model.data.list);
                } else {
                    adapter.addData(model.data.list);
                }
                page++;
                refreshLayout.refreshComplete();
                // has_more of 1 leaves load-more enabled; any other value turns it off.
                if (model.data.has_more == 1)
                    refreshLayout.loadMoreComplete(true);
                else
                    refreshLayout.loadMoreComplete(false);
            }

            @Override
            protected void onApiError(int code, String msg) throws Exception {
                showShortToastBottom(getActivity(), msg);
                refreshLayout.refreshComplete();

                // On an error the page is not advanced, so the next load-more asks for the same
                // page again.
                refreshLayout.loadMoreComplete(true);
            }

            @Override
            protected void onFail(Throwable e, boolean isNetError) throws Exception {
                ToastUtils.showErrorToast(getActivity(), isNetError);
                refreshLayout.refreshComplete();
                refreshLayout.loadMoreComplete(true);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_message_comment:
                // The count comes from the badge text; if parsing fails, 0 is subtracted.
                String commentCountStr = commentCountView.getText().toString();
                int commentCount = 0;
                try {
                    commentCount = Integer.parseInt(commentCountStr);
                } catch (Exception e) {

                }
                ((MainActivity) getActivity()).reduceUnreadCount(commentCount);
                WebViewActivity.startInNewTask(getActivity(), ApiPaths.noticeCommentUrl);
                break;
            case R.id.ll_message_like:
                String likeCountStr = likeCountView.getText().toString();
                int likeCount = 0;
                try {
                    likeCount = Integer.parseInt(likeCountStr);
                } catch (Exception e) {

                }
                ((MainActivity) getActivity()).reduceUnreadCount(likeCount);
                WebViewActivity.startInNewTask(getActivity(), ApiPaths.noticeLikeUrl);
                break;
            default:
                break;
        }
    }

    public void scrollToNextUnread() {
        List<MessageListModel.MessageModel> messages = adapter.getListData();
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).unread_count > 0) {
                indexList.add(i);
            }
        }
        // Example: unread rows at adapter indices 2 and 5. From -1, the first call selects 2, the
        // next selects 5 and the next wraps back to 2. If the selected row is no longer unread,
        // indexOf gives -1, so the first unread row is chosen.
        if (indexList.size() > 0) {
            //当前未选中任何消息
            if (selectedIndex < 0) {
                selectedIndex = indexList.get(0);
            } else if (selectedIndex == indexList.get(indexList.size() - 1)) {
                selectedIndex = indexList.get(0);
            } else {
                selectedIndex = indexList.get(indexList.indexOf(selectedIndex) + 1);
            }
            // Adds 1 because the header view takes list position 0.
            listView.smoothScrollToPositionFromTop(selectedIndex + 1, 0, 200);
        }
    }
}
