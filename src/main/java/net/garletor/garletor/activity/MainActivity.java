/*
 * Runs the main screen. onCreate binds the tab bar and share panel, starts the profile and
 * category requests, shows the home tab and checks for an update. showTab creates each tab
 * fragment lazily and keeps it, only hiding and showing it afterwards, and currentFragment tracks
 * the visible one. EventBus handlers drive the rest: a login refetches the profile, a check
 * request refreshes the unread badge and message tab, and a token error logs out. The loggedOut
 * flag limits localLogout to one run. Share panel buttons route back to whichever of the home or
 * me fragments opened the panel.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.adapter.ShareListAdapter;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.fragment.FindFragment;
import net.garletor.garletor.fragment.MainFragment;
import net.garletor.garletor.fragment.MessageFragment;
import net.garletor.garletor.fragment.MyFragment;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CategoryListModel;
import net.garletor.garletor.model.CheckModel;
import net.garletor.garletor.model.HtmlModel;
import net.garletor.garletor.model.LoginSuccessModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.RequestCheckModel;
import net.garletor.garletor.model.TokenErrorModel;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.service.UpdateService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: hosts the home, find, messages and me tabs, the share panel and the bottom
 * play bar, keeps the stored profile and the unread count current, and logs out.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the category_id of the synthetic first entry that loadCategories puts at the head of
     * the list.
     */
    public static String allCategoryId = "all";
    /**
     * Null until the first category request succeeds. After that it is replaced whole by a new
     * list, with the all entry at index 0.
     */
    public static List<CategoryListModel.CategoryModel> categories;

    private MainFragment mainFragment;
    private FindFragment findFragment;
    private MessageFragment messageFragment;
    private MyFragment myFragment;
    /**
     * The fragment on screen, or null before the first showTab. showTab hides it before showing
     * the next one.
     */
    private Fragment currentFragment;

    private TextView badgeText;
    private ViewGroup shareLayout;
    private RecyclerView shareRecycler;
    private ViewGroup updateLayout;
    /**
     * Last total shown on the badge, kept at zero or above, so that reduceUnreadCount can subtract
     * from it.
     */
    private int unreadCount;
    /**
     * Set by the first localLogout and never reset, so later calls on this activity return at
     * once.
     */
    private boolean loggedOut = false;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built here from scratch, not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        badgeText = findViewById(R.id.tv_tab_message_badge);
        shareLayout = findViewById(R.id.ll_share);
        shareRecycler = findViewById(R.id.rv_share);
        // Four share buttons per row.
        shareRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        updateLayout = findViewById(R.id.update_layout);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        findViewById(R.id.ll_tab_home).setOnClickListener(this);
        findViewById(R.id.ll_tab_find).setOnClickListener(this);
        findViewById(R.id.ll_tab_message).setOnClickListener(this);
        findViewById(R.id.ll_tab_my).setOnClickListener(this);

        // These only start requests; their observers store the results when the answers come, and
        // nothing here waits for them.
        loadProfile();
        loadCategories();
        showTab(R.id.ll_tab_home);
        // false marks a check started by the app itself rather than from settings.
        checkUpdate(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share_cancel) {
            shareLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ll_tab_message && currentFragment != null && currentFragment == messageFragment) {
            messageFragment.scrollToNextUnread();
        } else {
            // Every other id goes to showTab, which treats any id it does not know as home.
            showTab(v.getId());
        }
    }

    /**
     * Creates a tab's fragment the first time it is chosen, then shows it and hides the others.
     */
    private void showTab(int tabId) {
        Fragment fragment;
        if (tabId == R.id.ll_tab_find) {
            if (findFragment == null) {
                findFragment = new FindFragment();
            }
            fragment = findFragment;
        } else if (tabId == R.id.ll_tab_message) {
            if (messageFragment == null) {
                messageFragment = new MessageFragment();
            }
            fragment = messageFragment;
        } else if (tabId == R.id.ll_tab_my) {
            if (myFragment == null) {
                myFragment = new MyFragment();
            }
            fragment = myFragment;
        } else {
            // Home is the fallback for every unmatched id. The video holders are handed over only
            // when the fragment is first made; onHomeWebViewReady hands them over again later.
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                mainFragment.setVideoLayout(findViewById(R.id.rl_video), findViewById(R.id.fl_video));
            }
            fragment = mainFragment;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // A fragment is added to the container once and afterwards only shown or hidden, so each
        // tab keeps its view across switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_main_content, fragment);
        }
        // Committing synchronously makes isAdded true for the next call and keeps currentFragment
        // in step with the screen. Allowing state loss stops a switch made after the state is
        // saved from throwing.
        transaction.commitNowAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: first the share panel, then the home tab's ipv overlay with
        // its tips, and only after that the activity.
        if (shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
        } else if (currentFragment == mainFragment && mainFragment.ipv != null && mainFragment.ipv.getVisibility() == View.VISIBLE) {
            mainFragment.goneTips();
            mainFragment.ipv.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches the profile and stores it under "Profile", where the screens read it.
     */
    private void loadProfile() {
        RequestService.getProfile(new SilentObserver<BaseModel<ProfileModel>>() {
            @Override
            protected void onSuccees(BaseModel<ProfileModel> baseModel) {
                // Errors are dropped by SilentObserver, so a failed fetch leaves whatever profile
                // was stored before.
                SharedPreferencesUtils.set(MainActivity.this, Contacts.SP_FILENAME_PROFILE, baseModel.data);
            }

        });
    }

    /**
     * The creator categories of the find tab, behind a first "all" entry.
     */
    private void loadCategories() {
        RequestService.getCategoryList(new SilentObserver<BaseModel<CategoryListModel>>() {
            @Override
            protected void onSuccees(BaseModel<CategoryListModel> baseModel) {
                // The new list is filled completely before it is assigned to categories. For
                // example, a server list of three categories gives four entries, with all first.
                List<CategoryListModel.CategoryModel> list = new ArrayList<>();
                CategoryListModel.CategoryModel all = new CategoryListModel.CategoryModel();
                all.category_id = allCategoryId;
                all.name = "全部";
                list.add(all);
                // A missing data or list still yields the single all entry, so categories does not
                // stay null.
                if (baseModel.data != null && baseModel.data.list != null) {
                    list.addAll(baseModel.data.list);
                }
                categories = list;
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(LoginSuccessModel event) {
        // A login refreshes the stored profile for the account that just signed in.
        loadProfile();
    }

    /**
     * Refreshes the unread counters: the tab badge and the message tab's comment and like counts,
     * and reloads the dialog list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(RequestCheckModel event) {
        RequestService.getCheck(new SilentObserver<BaseModel<CheckModel>>() {
            @Override
            protected void onSuccees(BaseModel<CheckModel> baseModel) {
                CheckModel.UnreadCount count = baseModel.data.unread_count;
                // The badge shows the sum of messages, likes and comments; for example, 2 + 3 + 1
                // shows 6.
                setUnreadCount(count.message + count.like + count.comment);
                // Skipped while the message tab has not been created or has no view yet.
                if (messageFragment != null && messageFragment.getView() != null) {
                    messageFragment.setCommentCount(count.comment);
                    messageFragment.setLikeCount(count.like);
                    messageFragment.loadMessages(true);
                }
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(TokenErrorModel event) {
        // Any request that reports a token error ends here; repeated reports are absorbed by
        // loggedOut.
        localLogout();
    }

    private void setUnreadCount(int count) {
        // Clamped at zero, so reducing by more than the count hides the badge instead of showing a
        // negative number. For example, a count of 3 reduced by 5 gives 0.
        unreadCount = Math.max(count, 0);
        badgeText.setText(String.valueOf(unreadCount));
        badgeText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void reduceUnreadCount(int count) {
        // Works from the last shown total, not from a fresh server count.
        setUnreadCount(unreadCount - count);
    }

    public void checkUpdate(boolean fromSettings) {
        // A new UpdateService is made for each check and draws into updateLayout.
        new UpdateService(this, updateLayout).checkUpdate(fromSettings);
    }

    /**
     * The panel is built when it is shown (showShare), so nothing is prepared ahead for the home tab.
     */
    public void initMainShareLayout() {
    }

    /**
     * As initMainShareLayout, for the me tab.
     */
    public void initMyShareLayout() {
    }

    /**
     * Shows the share panel for the home tab ("0") or the me tab ("1"), with the page's extra
     * buttons.
     */
    public void showShare(String from) {
        // Any value other than "0" is treated as the me tab.
        final boolean fromHome = "0".equals(from);
        // The chosen fragment must already exist. The home fragment is made in onCreate, but
        // myFragment stays null until the me tab has been opened once.
        HtmlModel htmlModel = fromHome ? mainFragment.htmlModel : myFragment.htmlModel;
        BridgeWebView webView = fromHome ? mainFragment.wb_main : myFragment.wb_my;
        // The first four handlers share to the four SHARE_MEDIA targets; the last three call link,
        // browser and shareMore on the fragment that opened the panel.
        ShareListAdapter adapter = new ShareListAdapter(this, webView, shareLayout,
                v -> share(fromHome, SHARE_MEDIA.SINA),
                v -> share(fromHome, SHARE_MEDIA.WEIXIN),
                v -> share(fromHome, SHARE_MEDIA.WEIXIN_CIRCLE),
                v -> share(fromHome, SHARE_MEDIA.QQ),
                v -> {
                    if (fromHome) {
                        mainFragment.link();
                    } else {
                        myFragment.link();
                    }
                },
                v -> {
                    if (fromHome) {
                        mainFragment.browser();
                    } else {
                        myFragment.browser();
                    }
                },
                v -> {
                    if (fromHome) {
                        mainFragment.shareMore();
                    } else {
                        myFragment.shareMore();
                    }
                });
        // Without a page model, null is passed for the extra buttons.
        adapter.refreshData(htmlModel != null ? htmlModel.extra_btns : null, false);
        // A fresh adapter is set each time the panel is shown, so the buttons follow the page
        // model current at that moment.
        shareRecycler.setAdapter(adapter);
        shareLayout.setVisibility(View.VISIBLE);
    }

    private void share(boolean fromHome, SHARE_MEDIA media) {
        if (fromHome) {
            mainFragment.share(media);
        } else {
            myFragment.share(media);
        }
    }

    /**
     * The home page asks for the share panel.
     */
    public void showShareDialog() {
        showShare("0");
    }

    /**
     * The home page is ready: it gets the full-screen video holders.
     */
    public void onHomeWebViewReady() {
        if (mainFragment != null) {
            // Hands over the same holders as showTab does; if the home tab does not exist yet,
            // nothing happens.
            mainFragment.setVideoLayout(findViewById(R.id.rl_video), findViewById(R.id.fl_video));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A denial or an empty result does nothing.
        if (requestCode == MyFragment.CAMERA_OK && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ScanActivity.start(this);
        }
    }

    /**
     * Tells the server, then logs out here whatever it answers.
     */
    public void logout() {
        // The request reads the stored token when it leaves, so the local logout waits for the
        // answer (an expired token answers through TokenErrorModel).
        RequestService.logout(new BaseObserver<BaseModel>() {
            @Override
            protected void onSuccees(BaseModel baseModel) {
                localLogout();
            }

            @Override
            protected void onApiError(int errorCode, String errorMsg) {
                // All three outcomes end in the same local logout, so the device is signed out
                // even when the server cannot be reached.
                localLogout();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) {
                localLogout();
            }
        });
    }

    /**
     * Clears the stored login, profile and cookies, stops the player and returns to the launcher;
     * runs once however many token errors arrive.
     */
    private void localLogout() {
        if (loggedOut) {
            return;
        }
        loggedOut = true;
        // The user, profile and user model stores are each cleared in full.
        SharedPreferencesUtils.clearAll(this, Contacts.SP_FILENAME_USER);
        SharedPreferencesUtils.clearAll(this, Contacts.SP_FILENAME_PROFILE);
        SharedPreferencesUtils.clearAll(this, Contacts.SP_FILENAME_USER_MODEL);
        CookieManager.getInstance().removeAllCookies(null);
        // The player is paused, not stopped, and only if it is playing.
        if (AudioPlayer.get().isPlaying()) {
            AudioPlayer.get().pausePlayer();
        }
        findViewById(R.id.bottom_play_view).setVisibility(View.GONE);
        // Closes this task's activities, then starts the launcher from this finishing activity.
        finishAffinity();
        InitialActivity.start(this);
    }

    /**
     * For requests whose errors this screen leaves unanswered.
     */
    private abstract static class SilentObserver<T> extends BaseObserver<T> {
        /**
         * API errors and transport failures are both dropped, so subclasses only supply onSuccees,
         * and a failed call leaves earlier state as it was.
         */
        @Override
        protected void onApiError(int errorCode, String errorMsg) {
        }

        @Override
        protected void onFail(Throwable e, boolean isNetworkError) {
        }
    }
}
