/*
 * Signs the user in by tying the account to a phone number, in one of two ways: the JVerification
 * one-key auth page, or a code sent to a typed number. onCreate builds the views and at once calls
 * loginAuth. That method styles the auth page through getPortraitConfig and opens it; on result
 * code 6000 it sends the returned token to onekeyBind, and success stores the LoginModel, posts
 * LoginSuccessModel on the EventBus and closes the page. The manual path needs a non-empty number
 * and a ticked agreement box before quickVerifyCode runs, then hands the number to
 * ValidateActivity. Two overlays share state: fl_common_loading is the spinner and fl_jg_dialog_bg
 * dims the screen behind the auth dialog, and showing the spinner always hides the dim layer.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.loading.LoadingView;
import net.garletor.garletor.loading.MaterialLoadingRenderer;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.LoginSuccessModel;
import net.garletor.garletor.service.HttpConfig;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.service.UpdateService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.DensityUtils;
import net.garletor.garletor.tools.ScreenUtils;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.TipsTools;
import net.garletor.garletor.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 绑定登录页
 */
public class BindLoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_quicklogin_back;
    private EditText et_quicklogin_username;
    private TextView tv_quicklogin_validate;
    private TextView tv_login_quicklogin;
    private LinearLayout ll_regist_check;
    /**
     * Its selected state is the only record of whether the user agreed to the terms; the
     * code-sending branch of onClick refuses to run while it is unselected.
     */
    private ImageView iv_regist_check;
    private TextView tv_terms;
    private TextView tv_clause;
    /**
     * Full-screen spinner overlay, toggled only through showLoadingDialog and
     * dismissLoadingDialog.
     */
    private FrameLayout fl_common_loading;
    private LoadingView loadingview;
    /**
     * Dim layer shown behind the one-key auth dialog; made visible by the auth page event listener
     * and hidden by goneJgDialogBg.
     */
    private FrameLayout fl_jg_dialog_bg;

    /**
     * No new-task flag is added, so the caller is expected to pass an Activity context.
     */
    public static void intentToMe(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BindLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindlogin);
        initView();
        // Must run after initView: loginAuth shows the spinner, whose dismiss step writes to
        // fl_jg_dialog_bg, so the views have to be looked up first.
        loginAuth();
    }

    private void initView() {
        fl_common_loading = findViewById(R.id.fl_common_loading);
        fl_jg_dialog_bg = findViewById(R.id.fl_jg_dialog_bg);
        rl_quicklogin_back = findViewById(R.id.rl_quicklogin_back);
        et_quicklogin_username = findViewById(R.id.et_quicklogin_username);
        tv_quicklogin_validate = findViewById(R.id.tv_quicklogin_validate);
        tv_login_quicklogin = findViewById(R.id.tv_login_quicklogin);
        // On the "google" channel the button that retries one-key login is hidden, but onCreate
        // still makes its single loginAuth attempt.
        if(UpdateService.getChannelName(GarletorApplication.appContext).equals("google")) {
            tv_login_quicklogin.setVisibility(View.GONE);
        }

        loadingview = findViewById(R.id.loadingview);
        // Spinner drawn with a 3 dp stroke, a cycle of 1800 and the single colour mainColor.
        MaterialLoadingRenderer materialLoadingRenderer = new MaterialLoadingRenderer.Builder(this)
                .setStrokeWidth(DensityUtils.dip2px(this,3)).setDuration(1800).
                        setColors(new int[]{getResources().getColor(R.color.mainColor)}).build();
        loadingview.setLoadingRenderer(materialLoadingRenderer);

        iv_regist_check = findViewById(R.id.iv_regist_check);
        ll_regist_check = findViewById(R.id.ll_regist_check);
        tv_terms = findViewById(R.id.tv_terms);
        tv_clause = findViewById(R.id.tv_clause);
        // setFlags replaces the whole flag set, so anti-aliasing is switched back on right after
        // underlining each link.
        tv_clause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_clause.getPaint().setAntiAlias(true);
        tv_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_terms.getPaint().setAntiAlias(true);
        rl_quicklogin_back.setOnClickListener(this);
        tv_quicklogin_validate.setOnClickListener(this);
        tv_terms.setOnClickListener(this);
        tv_clause.setOnClickListener(this);
        ll_regist_check.setOnClickListener(this);
        tv_login_quicklogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regist_check:
                // Flips the agreement checkbox; a tap on the row anywhere toggles it.
                if (iv_regist_check.isSelected()) {
                    iv_regist_check.setSelected(false);
                } else {
                    iv_regist_check.setSelected(true);
                }
                break;
            // Goes back through InitialActivity.startClearTop instead of a plain finish.
            case R.id.rl_quicklogin_back:
                InitialActivity.startClearTop(this);
                finish();
                break;
            case R.id.tv_clause:
                // Opens the terms page, built as the base URL plus "term", in WebViewActivity
                // through startHideShare.
                WebViewActivity.startHideShare(this, HttpConfig.getBaseUrl() + "term", true);
                break;
            case R.id.tv_login_quicklogin:
                // Lets the user reopen the one-key auth page after closing it or after a failed
                // attempt.
                loginAuth();
                break;
            case R.id.tv_quicklogin_validate:
                // Trimmed so a number typed with stray spaces is sent clean and a spaces-only
                // entry counts as empty.
                final String username = et_quicklogin_username.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showShortToastCenter(BindLoginActivity.this,
                            "请输入内容");
                    return;
                }
                // The agreement check comes after the empty check, so an empty field shows only
                // the first toast.
                if (!iv_regist_check.isSelected()) {
                    ToastUtils.showShortToastCenter(BindLoginActivity.this,
                            "请勾选同意后再进行登录");
                    return;
                }
                // Spinner stays up until one of the three callbacks below hides it.
                showLoadingDialog();
                RequestService.quickVerifyCode(username, new BaseObserver<BaseModel>() {
                    @Override
                    protected void onSuccees(BaseModel baseModel) throws Exception {
                        ToastUtils.showShortToastCenter(BindLoginActivity.this,
                                "验证码发送成功");
                        dismissLoadingDialog();
                        // The verified number goes on to ValidateActivity, where the sent code is
                        // entered.
                        ValidateActivity.intentToMe(BindLoginActivity.this, username, true);
                    }

                    @Override
                    protected void onApiError(int code, String description) throws Exception {
                        ToastUtils.showShortToastCenter(BindLoginActivity.this,
                                description);
                        dismissLoadingDialog();
                    }

                    @Override
                    protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                        TipsTools.failToast(BindLoginActivity.this, isNetWorkError);
                        dismissLoadingDialog();
                    }
                });
                break;
            case R.id.tv_terms:
                // Opens the privacy page, the base URL plus "privacy", the same way as the terms
                // link.
                WebViewActivity.startHideShare(this, HttpConfig.getBaseUrl() + "privacy", true);
                break;
        }
    }


    public void showLoadingDialog() {
        // Hiding first also hides the dim auth-dialog layer, since dismissLoadingDialog calls
        // goneJgDialogBg.
        dismissLoadingDialog();
        if (fl_common_loading != null) {
            fl_common_loading.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadingDialog() {
        // Every dismissal hides the dim layer too, so any request finishing also clears the auth
        // dialog background.
        goneJgDialogBg();
        if (fl_common_loading != null) {
            fl_common_loading.setVisibility(View.GONE);
        }
    }


    /**
     * 极光登录授权
     */
    private void loginAuth() {
        // Returns without any message when the SDK did not initialize or one-key verification is
        // unavailable; the user can still use the typed-number path.
        if (!JVerificationInterface.isInitSuccess()) {
            return;
        }
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            return;
        }
        // Spinner covers the wait until the auth page reports its first event.
        showLoadingDialog();
        final LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);//设置登录完成后是否自动关闭授权页
        settings.setTimeout(15 * 1000);//设置超时时间，单位毫秒
        settings.setAuthPageEventListener(new AuthPageEventListener() {//设置授权页面生命周期监听
            @Override
            public void onEvent(int cmd, String msg) {
                // Reacts the same to every event command: the spinner goes away and the dim
                // background appears behind the dialog-styled auth page.
                dismissLoadingDialog();
                fl_jg_dialog_bg.setVisibility(View.VISIBLE);
            }
        });
        // The custom UI must be set before loginAuth so the auth page opens with this styling.
        setUIConfig();
        JVerificationInterface.loginAuth(this, settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator, final JSONObject jsonObject) {
                // Brings the spinner back, which also removes the dim layer, while the result is
                // handled.
                showLoadingDialog();
                // Only result code 6000 leads to a bind request; any other code just hides the
                // spinner.
                if (code == 6000) {
                    RequestService.onekeyBind(content, new BaseObserver<BaseModel<LoginModel>>() {
                        @Override
                        protected void onSuccees(BaseModel<LoginModel> loginModelBaseModel) throws Exception {
                            // The pre-login cache is cleared once the bind succeeds, before the
                            // session is stored.
                            JVerificationInterface.clearPreLoginCache();
                            if (loginModelBaseModel != null && loginModelBaseModel.data != null &&
                                    !TextUtils.isEmpty(loginModelBaseModel.data.auth_token)) {
                                synchronousWebCookies(HttpConfig.getBaseUrl(),
                                        loginModelBaseModel.data.auth_token, true);
                            }
                            // Marks the stored session as a full login, then saves it under the
                            // user prefs file. An answer without user data keeps the stored one.
                            if (loginModelBaseModel.data != null) {
                                loginModelBaseModel.data.isTempLogin = false;
                                SharedPreferencesUtils.set(BindLoginActivity.this,
                                        Contacts.SP_FILENAME_USER,
                                        loginModelBaseModel.data);
                            }
                            dismissLoadingDialog();
                            EventBus.getDefault().post(new LoginSuccessModel());
                            // Posting LoginSuccessModel before finish lets subscribers update to
                            // the logged-in state as this page closes.
                            finish();
                        }

                        @Override
                        protected void onApiError(int code, String description) throws Exception {
                            ToastUtils.showShortToastCenter(BindLoginActivity.this,
                                    description);
                            dismissLoadingDialog();
                        }

                        @Override
                        protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                            TipsTools.failToast(BindLoginActivity.this, isNetWorkError);
                            dismissLoadingDialog();
                        }
                    });
                } else {
                    // A cancelled or failed auth result leaves the user on this page with the
                    // typed-number path.
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void setUIConfig() {
        // Applies the portrait config; no landscape config is passed.
        JVerificationInterface.setCustomUIWithConfig(getPortraitConfig(), null);
    }

    private JVerifyUIConfig getPortraitConfig() {
        JVerifyUIConfig.Builder configBuilder = new JVerifyUIConfig.Builder();

        // 设置自定义loading
        ImageView loadingView = new ImageView(getApplicationContext());
        // Custom loading image shown on the auth page, centred in its parent and animated with
        // umcsdk_anim_loading.
        loadingView.setImageResource(R.drawable.umcsdk_load_dot_white);
        RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParam);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.umcsdk_anim_loading);

        ViewGroup customView1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_custom1_jgrz,null);
        ViewGroup customView2 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_custom2_jgrz,null);
        LinearLayout ll_close = customView2.findViewById(R.id.ll_close);
        // The close row both dismisses the auth page and hides the dim layer this activity shows
        // behind it.
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JVerificationInterface.dismissLoginAuthActivity();
                goneJgDialogBg();
            }
        });
        ViewGroup customView3 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_custom3_jgrz,null);
        final TextView tv_other = customView3.findViewById(R.id.tv_other);
        tv_other.setText("其他登录方式");
        tv_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JVerificationInterface.dismissLoginAuthActivity();
                goneJgDialogBg();
            }
        });


        // Each entry pairs a title with a URL constant from Contacts and a short joining text
        // shown on the auth page.
        List<PrivacyBean> privacyBeanList = new ArrayList<>();// 自定义协议条目
        privacyBeanList.add(new PrivacyBean("用户使用条款", Contacts.TERM_URL, "以及爱发电"));
        privacyBeanList.add(new PrivacyBean("隐私政策", Contacts.PRIVACY_URL, "与"));


        // The dialog theme width is the screen width passed through DensityUtils.px2dip, with a
        // height of 300 and both offsets 0; the privacy box starts unticked and stays visible, and
        // a hint toast asks the user to tick it.
        configBuilder
                .setAuthBGImgPath("main_bg")  //主页背景图片资源路径
                .setLogoWidth(70)  //logo宽度，单位dp
                .setLogoHeight(70) //logo高度，单位dp
                .setLogoHidden(true)
                .setLogoImgPath("logo_cm")   //logo图片路径资源
                .setLogoOffsetY(25) //设置logo相对顶部位移
                .setNumberSize(24)//设置手机号码字体大小
                .setNumberTextBold(true) //设置手机号码字体是否加粗
                .setNumberColor(0xFF333333) //设置手机号码字体颜色
                .setNumFieldOffsetY(65) //设置号码栏相对顶部的位移
                .setSloganOffsetY(80) //设置slogan栏相对顶部的位移
                .setSloganTextColor(0xFF999999) //设置slogan字体颜色
                .setSloganHidden(true)
                .setLogBtnText("本机号码一键登录")   //登录按钮文字
                .setLogBtnTextSize(15)  //登录按钮文字大小
                .setLogBtnTextColor(Color.WHITE) //登录按钮文字颜色
                .setLogBtnWidth(270) //登录按钮宽度
                .setLogBtnHeight(49) //登录按钮高度
                .setLogBtnOffsetY(144) //相对于原始位置往下边偏移的dp数值
                .setLogBtnImgPath("jg_btn_bg")  //登录按钮图片资源路径
                .setPrivacyState(false) //设置默认勾选框状态
                .setPrivacyText("我同意", "")  //隐私条款文字
                .setPrivacyNavColor(getResources().getColor(R.color.mainColor))
                .setAppPrivacyColor(0xFF999999, 0xFF666666)
                .setPrivacyOffsetX(60)
                .setPrivacyOffsetY(20)
                .setPrivacyStatusBarColorWithNav(true)
                .setPrivacyWithBookTitleMark(true)
                .setPrivacyTextBold(true)
                .setDialogTheme(DensityUtils.px2dip(GarletorApplication.appContext,
                        ScreenUtils.getScreenWidth(GarletorApplication.appContext)),300, 0, 0, true)
                .setPrivacyTextSize(11)
                .setPrivacyNameAndUrlBeanList(privacyBeanList)
                .setLoadingView(loadingView, animation)
                .setPrivacyCheckboxHidden(false)
                .enableHintToast(true, Toast.makeText(getApplicationContext(), "请仔细阅读协议同意后勾选", Toast.LENGTH_SHORT))
                .addCustomView(customView1,false,null)
                .addCustomView(customView2,false,null)

        ;
        // Builds a new config on each call, so every loginAuth attempt gets fresh custom views and
        // listeners.
        return configBuilder.build();
    }

    /**
     * Called on close taps and on every spinner change, so the dim layer never outlasts the auth
     * dialog.
     */
    public void goneJgDialogBg() {
        fl_jg_dialog_bg.setVisibility(View.GONE);
    }
}
