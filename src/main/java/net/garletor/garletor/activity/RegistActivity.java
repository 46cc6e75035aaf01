/*
 * Registration form that checks that the account name and password are not empty, asks the server
 * through RequestService.registvalidate to send a verification code, and on success forwards
 * nickname, name and password to ValidateActivity to finish sign-up. onCreate inflates the layout,
 * wires the views in initViews, and then focuses the nickname field and opens the soft keyboard
 * after a short delay. Two underlined text links open the terms and privacy pages in a web view
 * with sharing hidden. The login link opens LoginActivity without finishing this screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.LoadingView;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.service.RequestService;

import static net.garletor.garletor.tools.ToastUtils.showShortToastCenter;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mainLayout;
    private RelativeLayout backLayout;
    private TextView loginView;
    private EditText nicknameEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView registView;
    private TextView clauseView;
    private LoadingView loadingView;
    private TextView termsView;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RegistActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initViews();

        showKeyboard(nicknameEdit);
    }


    private void initViews() {
        termsView = findViewById(R.id.tv_terms);
        mainLayout = findViewById(R.id.rl_main);
        backLayout = findViewById(R.id.rl_regist_back);
        loginView = findViewById(R.id.tv_regist_login);
        nicknameEdit = findViewById(R.id.et_regist_nickname);
        usernameEdit = findViewById(R.id.et_regist_username);
        passwordEdit = findViewById(R.id.et_regist_password);
        registView = findViewById(R.id.tv_regist_regist);
        clauseView = findViewById(R.id.tv_regist_clause);
        loadingView = findViewById(R.id.view_loadview);

        // setFlags replaces all of the paint's flags with the underline flag alone, so
        // anti-aliasing has to be switched back on right after.
        clauseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clauseView.getPaint().setAntiAlias(true);
        termsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsView.getPaint().setAntiAlias(true);

        backLayout.setOnClickListener(this);
        loginView.setOnClickListener(this);
        registView.setOnClickListener(this);
        clauseView.setOnClickListener(this);
        termsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_regist_back:
                InitialActivity.startClearTop(this);
                finish();
                break;
            case R.id.tv_regist_login:
                // Unlike back, this does not finish, so the registration screen stays on the stack
                // beneath the login screen.
                LoginActivity.start(this);
                break;
            case R.id.tv_regist_clause:
                WebViewActivity.startHideShare(this, "https://creator-platform.example/term", true);
                break;
            case R.id.tv_terms:
                WebViewActivity.startHideShare(this, "https://creator-platform.example/privacy", true);
                break;
            case R.id.tv_regist_regist:
                // The nickname is read but never checked, so an empty field is sent as an empty
                // string.
                final String nickname = nicknameEdit.getText().toString().trim();
                final String username = usernameEdit.getText().toString().trim();
                final String password = passwordEdit.getText().toString().trim();
                // The checks run in order, so when both fields are empty only the name prompt
                // appears.
                if (TextUtils.isEmpty(username)) {
                    showShortToastCenter(RegistActivity.this, "请先输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showShortToastCenter(RegistActivity.this, "请先输入密码");
                    return;
                }

                // Shown only after both checks pass; each of the three callbacks hides it again.
                loadingView.show();
                RequestService.registvalidate(nickname, username, password, new BaseObserver<BaseModel>() {
                    @Override
                    protected void onSuccees(BaseModel baseModel) throws Exception {
                        showShortToastCenter(RegistActivity.this, "验证码发送成功");
                        loadingView.hide();
                        // All three values are captured finals, so the next screen receives
                        // exactly the trimmed values that were sent to the server.
                        ValidateActivity.startWithAccount(RegistActivity.this, nickname, username, password);
                    }

                    @Override
                    protected void onApiError(int code, String msg) throws Exception {
                        showShortToastCenter(RegistActivity.this, msg);
                        loadingView.hide();
                    }

                    @Override
                    protected void onFail(Throwable e, boolean networkError) throws Exception {
                        ToastUtils.showErrorToast(RegistActivity.this, networkError);
                        loadingView.hide();
                    }
                });
                break;
        }
    }

    /**
     * Focus is requested at once, but the keyboard is asked for 200 ms later from a Timer, so the
     * request comes after the screen has been laid out rather than during onCreate.
     */
    public void showKeyboard(final EditText editText) {
        // Both focusable flags are set so that requestFocus succeeds even if the layout turned
        // focus off.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the one-shot task stops the Timer's background thread once it
                // has fired.
                timer.cancel();
                // A TimerTask runs on the Timer's own thread, so the keyboard work is posted to
                // the view's UI thread.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fetches the input method service from the application instance rather
                        // than from this activity.
                        InputMethodManager inputManager =
                                (InputMethodManager) GarletorApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                        // Moves the caret to the end of any existing text; for example, a
                        // five-character nickname gets selection index 5.
                        editText.setSelection(editText.getText().length());
                    }
                });
            }
        }, 200);
    }
}
