/*
 * Shows the signed-in user's profile as a header above a list: avatar, name, the users they
 * sponsor, creator earnings and the count of downloaded audio. A cached UserModel from shared
 * preferences is bound at once, then loadUserInfo fetches a fresh one by the stored profile's
 * user_id; on success it is cached, posted on EventBus and bound again through bindUser. The
 * reload runs after view creation, on swipe-to-refresh, in onResume and when the fragment is shown
 * again. Most taps go through one onClick switch that opens web pages or activities, and logout
 * goes through a confirmation dialog.
 */
package net.garletor.garletor.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioListActivity;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.ScanActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.constant.ApiPaths;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.GlideCircleTransform;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.UserModel;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.share.UserListAdapter;
import net.garletor.garletor.tools.DensityUtils;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The hosting activity must be a MainActivity, because the update check and logout cast
 * getActivity() to it and would throw ClassCastException otherwise.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built once per view creation by createExitDialog and reused for every exit tap.
     */
    private AlertDialog exitDialog;
    private SwipeRefreshLayout refreshLayout;
    private ImageView scanView;
    private ImageView avatarView;
    private LinearLayout infoLayout;
    private TextView nameText;
    private TextView lookText;
    private LinearLayout exitLayout;
    private LinearLayout problemLayout;
    private LinearLayout creatorTipsLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout collectLayout;
    private TextView versionNameText;
    private TextView becomeCreatorText;
    private RelativeLayout moneyLayout;
    private TextView fadianPeopleCountText;
    private TextView fadianMoneyText;
    private TextView withdrawMoneyText;
    private UserListAdapter adapter;
    private ListView listView;
    private TextView downloadAudioText;
    /**
     * Holds the last user returned by the server; it stays null until a request succeeds and is
     * set to whatever the reply carries, even null.
     */
    private UserModel user;
    private LinearLayout downloadAudioLayout;
    private LinearLayout incomeLayout;
    private LinearLayout fadianMeLayout;
    private LinearLayout userLayout;
    private LinearLayout myFadianLayout;
    private TextView fadianCountText;
    private TextView tipsText;
    private LinearLayout settingLayout;
    private LinearLayout fadianUserLayout;
    private boolean enabled = true;
    /**
     * Public and static so the host activity can match this code when the camera permission result
     * arrives.
     */
    public static int cameraRequestCode = 997;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // initViews already starts a user request, and onResume runs right after creation, so the
        // first display sends two requests.
        initViews(view);
        createExitDialog();
        return view;
    }

    private void initViews(View view) {
        this.refreshLayout = view.findViewById(R.id.srl_user);
        // The same colour is given three times, so the spinner shows one colour throughout.
        this.refreshLayout.setColorSchemeResources(R.color.mainColor, R.color.mainColor, R.color.mainColor);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setRefreshing(false) is called only from the request callbacks, so the spinner
                // stops only when loadUserInfo actually sent a request.
                UserFragment.this.refreshDownloadCount();
                UserFragment.this.loadUserInfo();
            }
        });
        this.listView = view.findViewById(R.id.lv_user);
        // Every profile widget lives in this header, not in the fragment layout, so all lookups
        // below use header. The header is added before setAdapter, which ListView requires before
        // API 19.
        ViewGroup header = (ViewGroup) LayoutInflater.from(this.getActivity()).inflate(R.layout.header_user, null);
        this.listView.addHeaderView(header);
        this.scanView = header.findViewById(R.id.iv_user_scan);
        this.avatarView = header.findViewById(R.id.iv_user_avatar);
        this.infoLayout = header.findViewById(R.id.ll_user_info);
        this.nameText = header.findViewById(R.id.tv_user_name);
        this.lookText = header.findViewById(R.id.tv_user_look);
        this.becomeCreatorText = header.findViewById(R.id.tv_user_become_creater);
        this.fadianCountText = header.findViewById(R.id.tv_user_fadian_count);
        this.fadianUserLayout = header.findViewById(R.id.ll_user_fadian_user);
        this.versionNameText = header.findViewById(R.id.tv_version_name);
        // The label embeds getAppVersionName, which may add the test-environment suffix.
        this.versionNameText.setText("检查更新（当前版本: " + getAppVersionName(this.getActivity()) + "）");
        this.tipsText = header.findViewById(R.id.tv_user_tips);
        this.downloadAudioText = header.findViewById(R.id.tv_user_download_audio);
        this.downloadAudioLayout = header.findViewById(R.id.ll_user_download_audio);
        this.incomeLayout = header.findViewById(R.id.ll_user_income);
        this.fadianMeLayout = header.findViewById(R.id.ll_user_fadian_me);
        this.moneyLayout = header.findViewById(R.id.rl_user_money);
        this.fadianPeopleCountText = header.findViewById(R.id.tv_user_fadian_peoplecount);
        this.fadianMoneyText = header.findViewById(R.id.tv_user_fadian_money);
        this.withdrawMoneyText = header.findViewById(R.id.tv_user_withdraw_money);
        this.exitLayout = header.findViewById(R.id.ll_user_exit);
        this.userLayout = header.findViewById(R.id.ll_user_user);
        this.myFadianLayout = header.findViewById(R.id.ll_user_my_fadian);
        this.settingLayout = header.findViewById(R.id.ll_user_setting);
        this.problemLayout = header.findViewById(R.id.ll_user_problem);
        this.creatorTipsLayout = header.findViewById(R.id.ll_user_creater_tips);
        this.feedbackLayout = header.findViewById(R.id.ll_user_feedback);
        this.collectLayout = header.findViewById(R.id.ll_user_collect);
        this.versionNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) UserFragment.this.getActivity()).checkUpdate(true);
            }
        });
        // These views all share this fragment's onClick, which tells them apart by view id.
        this.becomeCreatorText.setOnClickListener(this);
        this.moneyLayout.setOnClickListener(this);
        this.myFadianLayout.setOnClickListener(this);
        this.downloadAudioLayout.setOnClickListener(this);
        this.incomeLayout.setOnClickListener(this);
        this.fadianMeLayout.setOnClickListener(this);
        this.settingLayout.setOnClickListener(this);
        this.problemLayout.setOnClickListener(this);
        this.creatorTipsLayout.setOnClickListener(this);
        this.feedbackLayout.setOnClickListener(this);
        this.exitLayout.setOnClickListener(this);
        this.collectLayout.setOnClickListener(this);
        this.scanView.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
        this.infoLayout.setOnClickListener(this);
        // The adapter is kept with this fragment instance and set on each rebuilt list view.
        if (this.adapter == null) {
            this.adapter = new UserListAdapter(this.getActivity());
        }
        this.listView.setAdapter(this.adapter);
        // Binding the cached user first fills the header before the network reply arrives; without
        // a cache it stays at its layout defaults until then.
        UserModel cachedUser = SharedPreferencesUtils.get(this.getActivity(), AppConstants.userModelKey, UserModel.class);
        if (cachedUser != null) {
            bindUser(cachedUser);
        }
        refreshDownloadCount();
        loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDownloadCount();
        loadUserInfo();
    }

    private void refreshDownloadCount() {
        // The count is read from AudioRepository on each call, so a return from the audio list
        // shows the new number, for example 3 inside the brackets.
        this.downloadAudioText.setText("已下载音频（" + AudioRepository.getAudioCount(this.getActivity()) + "）");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is switched by hide and show, onResume does not run, so showing it
        // again is the only point where the data is refreshed.
        if (!hidden) {
            refreshDownloadCount();
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        // A request is sent only when a profile with a user and a non-empty user_id is stored;
        // otherwise the method does nothing and the header keeps its current data.
        ProfileModel profile = SharedPreferencesUtils.get(this.getActivity(), AppConstants.profileKey, ProfileModel.class);
        if (profile != null && profile.user != null && !TextUtils.isEmpty(profile.user.user_id)) {
            RequestService.userInfo(profile.user.user_id, new BaseObserver<BaseModel<UserModel>>() {
                @Override
                protected void onSuccees(BaseModel<UserModel> baseRequestModel) throws Exception {
                    user = baseRequestModel.data;
                    refreshLayout.setRefreshing(false);
                    if (user != null) {
                        // The user is stored before the post and the bind, so the next cached bind
                        // in initViews sees the same data that subscribers receive.
                        SharedPreferencesUtils.set(getActivity(), AppConstants.userModelKey, user);
                        EventBus.getDefault().post(user);
                        bindUser(user);
                    }
                }

                @Override
                protected void onApiError(int code, String msg) throws Exception {
                    // API errors show the server's message through the tools ToastUtils, while
                    // transport failures below use the constant ToastUtils with only the network
                    // flag.
                    net.garletor.garletor.tools.ToastUtils.showShortToastBottom(getActivity(), msg);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                protected void onFail(Throwable e, boolean isNetworkError) throws Exception {
                    ToastUtils.showErrorToast(getActivity(), isNetworkError);
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void bindUser(UserModel userModel) {
        // Expects userModel.user and sponsoring to be non-null; summary is also read when the user
        // is a creator.
        Glide.with(this.getActivity()).load(userModel.user.avatar).transform(new GlideCircleTransform(this.getActivity())).dontAnimate().into(this.avatarView);
        this.nameText.setText(userModel.user.name);
        ViewGroup.LayoutParams layoutParams = this.myFadianLayout.getLayoutParams();
        // The sponsoring card is 120dp tall when there is at least one sponsored user, leaving
        // room for the avatar row, and 80dp when the list is empty.
        if (userModel.sponsoring.size() > 0) {
            layoutParams.height = DensityUtils.dip2px(this.getContext(), 120.0f);
        } else {
            layoutParams.height = DensityUtils.dip2px(this.getContext(), 80.0f);
        }
        this.myFadianLayout.setLayoutParams(layoutParams);
        // With 6 sponsored users the label shows 6 followed by the unit, while the loop below
        // draws only 4 avatars.
        this.fadianCountText.setText(userModel.sponsoring.size() + "人");
        // Clearing first keeps repeated binds (cache, then server, then each refresh) from
        // stacking duplicate avatars.
        this.fadianUserLayout.removeAllViews();
        // only the first four sponsored users get an avatar
        for (int i = 0; i < userModel.sponsoring.size(); i++) {
            // Each avatar is a 32dp square with a 16dp right margin; for 6 entries, indices 0 to 3
            // are drawn and 4 and 5 are skipped.
            if (i < 4) {
                ImageView imageView = new ImageView(this.getActivity());
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(this.getActivity(), 32.0f), DensityUtils.dip2px(this.getActivity(), 32.0f));
                avatarParams.rightMargin = DensityUtils.dip2px(this.getActivity(), 16.0f);
                imageView.setLayoutParams(avatarParams);
                Glide.with(this.getActivity()).load(userModel.sponsoring.get(i).user.avatar).transform(new GlideCircleTransform(this.getActivity())).dontAnimate().into(imageView);
                this.fadianUserLayout.addView(imageView);
            }
        }
        // A user counts as a creator only when a creator object with a non-empty category_id is
        // present. Both branches set all five visibilities, so a later bind that flips the status
        // hides or shows every earnings view correctly.
        if (userModel.user.creator != null && !TextUtils.isEmpty(userModel.user.creator.category_id)) {
            this.becomeCreatorText.setVisibility(View.GONE);
            this.tipsText.setVisibility(View.VISIBLE);
            this.moneyLayout.setVisibility(View.VISIBLE);
            this.incomeLayout.setVisibility(View.VISIBLE);
            this.fadianMeLayout.setVisibility(View.VISIBLE);
            this.tipsText.setText(userModel.user.creator.doing);
            // Concatenating with an empty string makes the argument a String; an int passed to
            // setText would pick the resource-id overload.
            this.fadianPeopleCountText.setText("" + userModel.summary.month_sponsor_count);
            this.fadianMoneyText.setText(userModel.summary.month_amount + "元");
            this.withdrawMoneyText.setText("可提现 ￥"+ userModel.summary.balance);
            // The early return keeps the non-creator visibilities below from overwriting the
            // creator layout.
            return;
        }
        this.becomeCreatorText.setVisibility(View.VISIBLE);
        this.tipsText.setVisibility(View.GONE);
        this.moneyLayout.setVisibility(View.GONE);
        this.incomeLayout.setVisibility(View.GONE);
        this.fadianMeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_user_avatar:
            case R.id.ll_user_info:
                // The profile and its user are read without null checks here, unlike in
                // loadUserInfo, so this path relies on a stored profile.
                ProfileModel profile = SharedPreferencesUtils.get(this.getActivity(), AppConstants.profileKey, ProfileModel.class);
                WebViewActivity.startWithUrl(this.getActivity(), ApiPaths.userSpaceUrl(profile.user.user_id));
                return;
            case R.id.iv_user_scan:
                // Runtime camera permission exists only from API 23 on. When the permission is
                // missing, the request is made on the hosting activity with cameraRequestCode, so
                // that activity's result handler has to start the scan; this path does not open
                // ScanActivity itself.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    return;
                } else {
                    ScanActivity.start(this.getActivity());
                    return;
                }
            case R.id.ll_user_collect:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.dashboardMarkUrl, "我的收藏");
                return;
            case R.id.ll_user_creater_tips:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.pageUrlTwo, "创作者指南");
                return;
            case R.id.ll_user_download_audio:
                AudioListActivity.start(this.getActivity());
                return;
            case R.id.ll_user_exit:
                // The dialog is shown only if it exists and is not already on screen, so repeated
                // taps do not open it twice.
                if (this.exitDialog != null && !this.exitDialog.isShowing()) {
                    this.exitDialog.show();
                    return;
                }
                return;
            case R.id.ll_user_fadian_me:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.dashboardSponsoredBillUrl, "谁赞助了我");
                return;
            case R.id.ll_user_feedback:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.messageDetailUrl, "关于");
                return;
            case R.id.ll_user_income:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.dashboardIncomeUrl, "每月收入账单");
                return;
            case R.id.ll_user_my_fadian:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.dashboardSponsoringUrl, "我发电的");
                return;
            case R.id.ll_user_problem:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.pageUrlOne, "常见问题");
                return;
            case R.id.ll_user_setting:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.settingAccountUrl, "设置");
                return;
            case R.id.rl_user_money:
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.dashboardStatsUrl, "赞助数据");
                return;
            case R.id.tv_user_become_creater:
                // The apply page opens with an empty title.
                WebViewActivity.startWithTitle(this.getActivity(), ApiPaths.applyUrl, "");
                return;
            default:
                return;
        }
    }

    public void createExitDialog() {
        // Uses getActivity(), so it must run while the fragment is attached; onCreateView
        // satisfies this.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("是否真的要退出？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) UserFragment.this.getActivity()).logout();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() also dismisses the dialog; no cancel listener is set, so nothing else
                // runs.
                UserFragment.this.exitDialog.cancel();
            }
        });
        this.exitDialog = builder.create();
    }

    public static String getAppVersionName(Context context) {
        // Stays empty if the package lookup fails, and the test suffix may still be appended to
        // the empty name.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The suffix depends on ApiEnvironmentModel.getIsTest(); for example, a version name of
        // 1.2.0 becomes 1.2.0 followed by the bracketed test-environment note.
        return ApiEnvironmentModel.getIsTest() ? versionName + "（测试环境）" : versionName;
    }
}
