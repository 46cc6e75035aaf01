/*
 * Lets a newly signed-in user confirm a nickname and avatar before finishing sign-up. initView
 * first takes defaults from the stored LoginModel, preferring WeChat data over QQ, then fetches
 * the profile and lets any non-empty avatar or name from it replace them before filling the views.
 * Tapping submit sends the trimmed nickname and the current headimgurl to editBasic; success posts
 * LoginSuccessModel and closes the page. The back key is disabled, so within this code a
 * successful submit is the only way to close it.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.custom.GlideCircleTransform;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.tools.DensityUtils;
import net.garletor.garletor.loading.LoadingView;
import net.garletor.garletor.loading.MaterialLoadingRenderer;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.LoginSuccessModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.TipsTools;
import net.garletor.garletor.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息完善
 */
public class UserEditInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_usereditinfo_username;
    private ImageView iv_usereditinfo_avatar;
    private TextView tv_usereditinfo_validate;
    private FrameLayout fl_common_loading;
    private LoadingView loadingview;
    /**
     * Avatar URL sent on submit; stays null when neither the OAuth data nor the profile supplies
     * one, and is never changed by the user here.
     */
    private String headimgurl;
    /**
     * Default nickname shown in the edit field; the submitted value is read from the field, not
     * from this.
     */
    private String nickname;

    /**
     * No new-task flag is added, so the caller is expected to pass an Activity context.
     */
    public static void intentToMe(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserEditInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usereditinfo);
        initView();
    }

    private void initView() {
        et_usereditinfo_username = findViewById(R.id.et_usereditinfo_username);
        iv_usereditinfo_avatar = findViewById(R.id.iv_usereditinfo_avatar);
        tv_usereditinfo_validate = findViewById(R.id.tv_usereditinfo_validate);
        fl_common_loading = findViewById(R.id.fl_common_loading);
        loadingview = findViewById(R.id.loadingview);
        MaterialLoadingRenderer materialLoadingRenderer = new MaterialLoadingRenderer.Builder(this)
                .setStrokeWidth(DensityUtils.dip2px(this,3)).setDuration(1800).
                        setColors(new int[]{getResources().getColor(R.color.mainColor)}).build();
        loadingview.setLoadingRenderer(materialLoadingRenderer);

        tv_usereditinfo_validate.setOnClickListener(this);

        LoginModel loginModel = SharedPreferencesUtils.get(GarletorApplication.appContext,
                Contacts.SP_FILENAME_USER, LoginModel.class);
        // With no stored login the profile is never fetched, so the field and avatar stay empty
        // until the user types a name.
        if (loginModel == null) {
            return;
        }
        if (loginModel.account != null && loginModel.account.oauth != null) {
            // WeChat data wins when both WeChat and QQ links exist; QQ is used only when WeChat is
            // absent.
            if (loginModel.account.oauth.wechat != null) {
                headimgurl = loginModel.account.oauth.wechat.headimgurl;
                nickname = loginModel.account.oauth.wechat.nickname;
            } else if (loginModel.account.oauth.qq != null) {
                headimgurl = loginModel.account.oauth.qq.figureurl_qq;
                nickname = loginModel.account.oauth.qq.nickname;
            }
        }

        // Spinner covers the profile fetch; on error the OAuth defaults stay in the fields but are
        // never shown.
        showLoadingDialog();
        RequestService.getProfile(new BaseObserver<BaseModel<ProfileModel>>() {
            @Override
            protected void onSuccees(BaseModel<ProfileModel> profileModelBaseModel) throws Exception {
                dismissLoadingDialog();
                // The server avatar replaces the OAuth one only when non-empty, so an account
                // without a stored avatar keeps the WeChat or QQ image.
                if (profileModelBaseModel != null && profileModelBaseModel.data != null
                        && profileModelBaseModel.data.user != null &&
                        !TextUtils.isEmpty(profileModelBaseModel.data.user.avatar)) {
                    headimgurl =  profileModelBaseModel.data.user.avatar;
                }
                // Same rule for the name: an empty server name keeps the OAuth nickname.
                if (profileModelBaseModel != null && profileModelBaseModel.data != null
                        && profileModelBaseModel.data.user != null &&
                        !TextUtils.isEmpty(profileModelBaseModel.data.user.name)) {
                    nickname =  profileModelBaseModel.data.user.name;
                }
                // Loaded without the fade animation and cropped to a circle by
                // GlideCircleTransform.
                Glide.with(UserEditInfoActivity.this).load(headimgurl)
                        .transform(new GlideCircleTransform(UserEditInfoActivity.this))
                        .dontAnimate().into(iv_usereditinfo_avatar);
                // Filling the field only after the fetch means server values show even if the user
                // had begun typing.
                et_usereditinfo_username.setText(nickname);
            }

            @Override
            protected void onApiError(int code, String description) throws Exception {
                ToastUtils.showShortToastCenter(UserEditInfoActivity.this,
                        description);
                dismissLoadingDialog();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                TipsTools.failToast(UserEditInfoActivity.this, isNetWorkError);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_usereditinfo_validate:
                // Trimmed, so a name of only spaces is rejected by the empty check below.
                String submitNickName = et_usereditinfo_username.getText().toString().trim();

                if (TextUtils.isEmpty(submitNickName)) {
                    ToastUtils.showShortToastCenter(UserEditInfoActivity.this,
                            "请填写昵称");
                    return;
                }

                showLoadingDialog();

                // Sends the current headimgurl, which may be the OAuth image, the profile avatar,
                // or null.
                RequestService.editBasic(submitNickName, headimgurl, new BaseObserver<BaseModel>() {
                    @Override
                    protected void onSuccees(BaseModel baseModel) throws Exception {
                        dismissLoadingDialog();
                        // Success posts LoginSuccessModel and closes this page.
                        EventBus.getDefault().post(new LoginSuccessModel());
                        finish();
                    }

                    @Override
                    protected void onApiError(int code, String description) throws Exception {
                        ToastUtils.showShortToastCenter(UserEditInfoActivity.this,
                                description);
                        dismissLoadingDialog();
                    }

                    @Override
                    protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                        TipsTools.failToast(UserEditInfoActivity.this, isNetWorkError);
                        dismissLoadingDialog();
                    }
                });
                break;
        }
    }


    /**
     * Dismissing first keeps the call idempotent when invoked while the spinner is already
     * visible.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        if (fl_common_loading != null) {
            fl_common_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null check lets this run even if called before initView has looked the overlay up.
     */
    public void dismissLoadingDialog() {
        if (fl_common_loading != null) {
            fl_common_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Back presses are ignored, so the user cannot leave before the nickname is saved.
     */
    @Override
    public void onBackPressed() {}
}
