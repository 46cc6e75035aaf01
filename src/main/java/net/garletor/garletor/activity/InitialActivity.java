/*
 * Serves as the signed-out entry screen: a rotating three-page text banner with links to
 * registration and login. On creation a stored login token posts LoginSuccessModel, which
 * messageEventBus turns into opening MainActivity and finishing this screen. Without a token, the
 * update check runs instead. For three channel names, a terms panel must be accepted once, and the
 * agreement is stored in preferences. The start variants differ in intent flags; the extra set by
 * startToMain makes an existing instance post the same login event from onNewIntent.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.LoginSuccessModel;
import net.garletor.garletor.model.TermsModel;
import net.garletor.garletor.service.AppUpdateBanner;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.DensityUtils;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitialActivity extends BaseActivity
{
    private ConvenientBanner banner; //轮播图控件

    private RelativeLayout fadianLayout;
    private TextView loginText;

    private List<String> bannerTexts = new ArrayList<>();

    public static void start(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, InitialActivity.class);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP removes activities above an existing instance and
     * delivers the intent to its onNewIntent instead of creating a new one.
     */
    public static void startClearTop(Context context)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, InitialActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same flags as startClearTop, plus the isToMain extra that onNewIntent turns into
     * LoginSuccessModel.
     */
    public static void startToMain(Context context)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isToMain", true);
        intent.setClass(context, InitialActivity.class);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK lets this start from a context that is not an activity.
     */
    public static void startNewTask(Context context)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, InitialActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_initial);
        initViews();

        // A missing model gives an empty token, and both null and empty tokens count as signed
        // out.
        LoginModel loginModel = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.userInfoKey, LoginModel.class);
        String token = loginModel != null ? loginModel.auth_token : "";
        // A non-empty token posts the login event that messageEventBus below handles; signed-out
        // users get the update check instead.
        if (!TextUtils.isEmpty(token))
        {
            //自动登录
            EventBus.getDefault().post(new LoginSuccessModel());
        } else
        {
            //检查新版本
            ViewGroup updateLayout = findViewById(R.id.update_layout);
            new AppUpdateBanner(this, updateLayout).checkUpdate(false);
        }

        //部分渠道需先同意用户协议
        String channel = AppUpdateBanner.getChannel(this);
        // Only these three channel names require the agreement; every other channel skips the
        // panel. The check runs on each launch, so the panel returns until a TermsModel with
        // isAgree true is stored.
        if (("huawei".equals(channel) || "yingyongbao".equals(channel) || "wandoujia".equals(channel)))
        {
            TermsModel termsModel = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.termsModelKey, TermsModel.class);
            if (termsModel == null || !termsModel.isAgree)
            {
                ViewGroup termsLayout = findViewById(R.id.terms_layout);
                termsLayout.setVisibility(View.VISIBLE);
                TextView termsCancel = termsLayout.findViewById(R.id.tv_terms_cancel);
                TextView termsDone = termsLayout.findViewById(R.id.tv_terms_done);
                TextView termsText = termsLayout.findViewById(R.id.tv_terms_terms);
                termsLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //拦截点击，不关闭
                    }
                });
                // Refusing finishes this screen without storing anything, so the panel shows again
                // on the next launch.
                termsCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                });
                termsDone.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The stored flag is what keeps the panel away on later launches; here
                        // only the panel is hidden and the entry screen stays.
                        TermsModel termsModel = new TermsModel();
                        termsModel.isAgree = true;
                        SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.termsModelKey, termsModel);
                        termsLayout.setVisibility(View.GONE);
                    }
                });

                // The span offsets are character indices into this string. 4 to 12 covers the
                // first 《…》 title, which links to TERM_URL, and 13 to 19 covers the second, which
                // links to PRIVACY_URL. Changing the text means updating the offsets in all four
                // setSpan calls.
                SpannableStringBuilder style = new SpannableStringBuilder();
                style.append("请你阅读《用户使用条款》与《隐私政策》了解更详细的信息。如你同意，请点击「同意」开始接受我们的服务。");
                style.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View view)
                    {
                        WebViewActivity.startHideShare(InitialActivity.this, Contacts.TERM_URL, true);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds)
                    {
                        // Keeps the link color and turns off the default underline.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                }, 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View view)
                    {
                        WebViewActivity.startHideShare(InitialActivity.this, Contacts.PRIVACY_URL, true);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds)
                    {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                //设置部分文字颜色
                ForegroundColorSpan termsColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.mainColor));
                style.setSpan(termsColorSpan, 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.mainColor));
                style.setSpan(privacyColorSpan, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                //配置给TextView
                termsText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                // LinkMovementMethod is what lets the ClickableSpan ranges receive taps, and the
                // transparent highlight set just above keeps a tapped range from staying tinted.
                termsText.setMovementMethod(LinkMovementMethod.getInstance());
                termsText.setText(style);
            }
        }
    }

    private void initViews()
    {
        fadianLayout = findViewById(R.id.rl_initial_fadian);
        loginText = findViewById(R.id.tv_initial_login);
        // In the test environment the login label gets a visible suffix.
        if (ApiEnvironmentModel.getIsTest())
        {
            loginText.setText(loginText.getText() + "（测试环境）");
        }

        fadianLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RegistActivity.start(InitialActivity.this);
            }
        });

        loginText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginActivity.start(InitialActivity.this);
            }
        });

        //轮播图
        banner = findViewById(R.id.convenientBanner);
        // Each string becomes one banner page, with \r\n splitting it over two lines. The pages
        // are built by InitialTextHolder from view_initial_text and auto-advance every 5000 ms. Of
        // the two indicator drawables, the first marks unselected dots and the second the current
        // page.
        bannerTexts.add("粉丝与创作者\r\n直接沟通");
        bannerTexts.add("发电粉丝\r\n专属内容回馈");
        bannerTexts.add("漫画小说游戏\r\n音乐视频全都有");
        //设置页面、指示器并自动轮播
        banner.setPages(new CBViewHolderCreator()
                {
                    @Override
                    public Holder createHolder(View itemView)
                    {
                        return new InitialTextHolder(itemView);
                    }

                    @Override
                    public int getLayoutId()
                    {
                        return R.layout.view_initial_text;
                    }
                }
                , bannerTexts)
                .setPageIndicator(new int[]{R.drawable.point_noselect_initial, R.drawable.point_select_initial})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .startTurning(5000L);

        //设置指示器ImageView的间距
        ViewGroup group = (ViewGroup) banner.getChildAt(1);
        // Takes the banner's second child as the dot container and pads each dot by 3 dp on both
        // sides. This must run after setPageIndicator has created the dots, and it relies on that
        // child order and on every child being an ImageView.
        for (int i = 0; i < group.getChildCount(); i++)
        {
            ImageView imageView = (ImageView) group.getChildAt(i);
            imageView.setPadding(DensityUtils.dip2px(this, 3.0F), 0, DensityUtils.dip2px(this, 3.0F), 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only startToMain sets this extra; a plain clear-top relaunch leaves the screen as it is.
        boolean isToMain = intent.getBooleanExtra("isToMain", false);
        if (isToMain)
        {
            //自动登录
            EventBus.getDefault().post(new LoginSuccessModel());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(LoginSuccessModel event)
    {
        // Runs for every LoginSuccessModel delivered here, including the ones this class posts,
        // and removes this screen after opening the main one.
        MainActivity.start(this);
        finish();
    }

    /**
     * 初始页文字holder
     */
    public class InitialTextHolder extends Holder<String>
    {
        private TextView contentText;

        public InitialTextHolder(View itemView)
        {
            super(itemView);
        }

        @Override
        protected void initView(View itemView)
        {
            // Caches the page's TextView so updateUI only has to set each page's text.
            contentText = itemView.findViewById(R.id.tv_initial_content);
        }

        @Override
        public void updateUI(String data)
        {
            setContent(data);
        }

        public void setContent(String content)
        {
            contentText.setText(content);
        }
    }
}
