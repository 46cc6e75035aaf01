/*
 * Runs the username-and-password sign-in screen. It sends its links and the login button to a
 * single click handler, and opens the screen with the username field focused and the soft keyboard
 * shown. On login it checks both fields, shows a loading view and calls RequestService.login; each
 * of the success, API-error and failure callbacks hides the loader again. On success it saves the
 * returned user data, opens the main flow through InitialActivity and closes itself. A
 * LoginSuccessModel arriving on the event bus also closes the screen.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.constant.ApiPaths;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.LoadingView;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.LoginSuccessModel;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static net.garletor.garletor.tools.ToastUtils.showShortToastCenter;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout backLayout;
    private TextView registText,loginText,quickLoginText,forgetPasswordText,termsText,clauseText;
    private EditText usernameEdit,passwordEdit;
    private RelativeLayout rootLayout;
    private LoadingView loadingView;

    /**
     * Builds an explicit intent for this activity and starts it from the given context; no extras
     * are passed.
     */
    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context,LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    /**
     * Looks up every view from activity_login and registers this activity as the click listener
     * for all seven tappable views, so onClick tells them apart by view id.
     */
    private void initViews(){
        backLayout = findViewById(R.id.ll_login_back);
        rootLayout = findViewById(R.id.rl_main);
        registText = findViewById(R.id.tv_login_regist);
        loginText = findViewById(R.id.tv_login_login);
        quickLoginText = findViewById(R.id.tv_login_quick);
        forgetPasswordText = findViewById(R.id.tv_login_forgetpassword);
        usernameEdit = findViewById(R.id.et_login_username);
        passwordEdit = findViewById(R.id.et_login_password);
        loadingView = findViewById(R.id.view_loadview);
        termsText = findViewById(R.id.tv_terms);
        clauseText = findViewById(R.id.tv_clause);
        // setFlags replaces the paint's whole flag set with just the underline flag, which clears
        // anti-aliasing; that is why setAntiAlias(true) is called again straight after, for both
        // links.
        clauseText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clauseText.getPaint().setAntiAlias(true);
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsText.getPaint().setAntiAlias(true);
        backLayout.setOnClickListener(this);
        registText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        quickLoginText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        clauseText.setOnClickListener(this);
        // Runs during onCreate, so the username field gets focus and the keyboard before the user
        // taps anything.
        showKeyboard(usernameEdit);
    }

    @Override
    public void onClick(View view) {
        // Each case either navigates or finishes. Only the login case does network work, and it
        // returns early when a field is blank.
        switch (view.getId()){
            case R.id.ll_login_back:
                finish();break;
            case R.id.tv_login_regist:
                RegistActivity.start(this);break;
            case R.id.tv_login_quick:
                QuickLoginActivity.start(this);break;
            case R.id.tv_login_forgetpassword:
                WebViewActivity.startWithTitle(this, ApiPaths.forgotUrl,"");break;
            case R.id.tv_terms:
                WebViewActivity.startHideShare(this,"https://portal.example/privacy",true);
                break;
            case R.id.tv_clause:
                WebViewActivity.startHideShare(this,"https://portal.example/term",true);
                break;
            case R.id.tv_login_login:
                // Both values are trimmed before the checks and the request. Input of "  " becomes
                // "", which fails the empty check, so no request is sent. Leading and trailing
                // spaces in the password are also left out of what is sent.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if(TextUtils.isEmpty(username)){
                    showShortToastCenter(this,"请先输入用户名");return;
                }
                if(TextUtils.isEmpty(password)){
                    showShortToastCenter(this,"请先输入密码");return;
                }
                // The loader stays on screen until one of the three observer callbacks below hides
                // it.
                loadingView.show();
                RequestService.login(username, password, new BaseObserver<BaseModel<LoginModel>>() {
                    @Override
                    protected void onSuccees(BaseModel<LoginModel> model) throws Exception {
                        // The user data is stored under userInfoKey before navigating, so the next
                        // screen can read it. The loader is hidden and the activity is finished
                        // afterwards, which keeps it off the back stack.
                        SharedPreferencesUtils.set(LoginActivity.this,AppConstants.userInfoKey, model.data);
                        loadingView.hide();
                        InitialActivity.startToMain(LoginActivity.this);
                        LoginActivity.this.finish();
                    }

                    @Override
                    protected void onApiError(int errorCode, String error) throws Exception {
                        showShortToastCenter(LoginActivity.this,error);
                        loadingView.hide();
                    }

                    @Override
                    protected void onFail(Throwable throwable, boolean isNetError) throws Exception {
                        ToastUtils.showErrorToast(LoginActivity.this,isNetError);
                        loadingView.hide();
                    }
                });
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(LoginSuccessModel model){
        finish();
    }

    public void showKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard is requested 200 ms later, because asking right after requestFocus during
        // onCreate can be ignored before the window has focus. The Timer fires on a background
        // thread, so the view work is posted back to the UI thread; the one-shot Timer then ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run () {
                timer.cancel();
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager =
                                (InputMethodManager)GarletorApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                        // Moves the caret to the end of any existing text, so typing appends to
                        // it.
                        editText.setSelection(editText.getText().length());
                    }
                });
            }

        }, 200);
    }
}
