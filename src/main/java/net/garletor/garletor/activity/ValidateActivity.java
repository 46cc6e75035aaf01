/*
 * Four-box verification-code screen, reached in one of three modes set by the intent extras: bind
 * (account plus isBind), login (username) or registration (nickname, account, password). Each
 * box's TextWatcher spreads typed or pasted characters forward, moves focus back on deletion, and
 * calls submitIfComplete when a box goes from empty to one character. Once all four boxes hold a
 * character, the code goes to bindlogin, quicklogin or regist. Login and registration store the
 * user under userInfoKey and open the main screen, while binding stores under
 * Contacts.SP_FILENAME_USER and posts LoginSuccessModel. Each API error decrements
 * remainingChances and updates the tip text.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.garletor.garletor.R;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.LoadingView;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.LoginSuccessModel;
import net.garletor.garletor.service.HttpConfig;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

import static net.garletor.garletor.tools.ToastUtils.showShortToastCenter;

/**
 * 验证码Activity
 */
public class ValidateActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView loginText;
    private TextView contentText;
    private TextView tipsText;
    private LoadingView loadingView;

    private EditText codeInput1;
    private EditText codeInput2;
    private EditText codeInput3;
    private EditText codeInput4;

    private View underline1;
    private View underline2;
    private View underline3;
    private View underline4;

    /**
     * Starts at 5 and drops by one on each API error from login, registration or binding. It only
     * changes the text that showCodeError shows.
     */
    private int remainingChances = 5;


    /**
     * Filled from the intent extras in onCreate. Which of these are set depends on the start
     * method used, and submitIfComplete reads isBind and username to pick the request.
     */
    private String nickname;
    private String account;
    private String password;
    private String username;
    private boolean isBind;

    /**
     * Registration entry: it sets no username or isBind extra, so a complete code goes to
     * registerWithCode with these three values.
     */
    public static void startWithAccount(Context context, String nickname, String account, String password) {
        Intent intent = new Intent();
        intent.setClass(context, ValidateActivity.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    /**
     * Login entry: the non-empty username routes a complete code to loginWithCode, since this
     * starter leaves isBind unset.
     */
    public static void startWithUsername(Context context, String username) {
        Intent intent = new Intent();
        intent.setClass(context, ValidateActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Bind entry: with isBind set, a complete code goes to bindWithCode with this account.
     */
    public static void intentToMe(Context context, String account, boolean isBind) {
        Intent intent = new Intent();
        intent.setClass(context, ValidateActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("isBind", isBind);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseActivity's override, so the status bar turns white.
        setContentView(R.layout.activity_validate);

        nickname = getIntent().getStringExtra("nickname");
        account = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");
        username = getIntent().getStringExtra("username");
        // Defaults to false, so only intentToMe can turn on the bind path.
        isBind = getIntent().getBooleanExtra("isBind", false);

        initViews();
    }

    /**
     * 初始化视图和输入监听
     */
    private void initViews() {
        backLayout = findViewById(R.id.rl_validate_back);
        loginText = findViewById(R.id.tv_validate_login);
        contentText = findViewById(R.id.tv_validate_content);
        loadingView = findViewById(R.id.view_loadview);
        tipsText = findViewById(R.id.tv_validate_tips);

        backLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);

        // Only registration starts pass a nickname, so the other modes show the plain greeting.
        if (!TextUtils.isEmpty(nickname)) {
            contentText.setText("Hi，" + nickname + "。在你开始探索之前，我们需要先验证一下你的身份~");
        } else {
            contentText.setText("在你开始探索之前，我们需要先验证一下你的身份~");
        }

        codeInput1 = findViewById(R.id.et_validate_1);
        codeInput2 = findViewById(R.id.et_validate_2);
        codeInput3 = findViewById(R.id.et_validate_3);
        codeInput4 = findViewById(R.id.et_validate_4);

        underline1 = findViewById(R.id.view_validate_1);
        underline2 = findViewById(R.id.view_validate_2);
        underline3 = findViewById(R.id.view_validate_3);
        underline4 = findViewById(R.id.view_validate_4);

        // Each box's focus listener colours its own underline with the main colour while the box
        // has focus, and grey otherwise.
        codeInput1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    underline1.setBackgroundColor(getResources().getColor(R.color.mainColor));
                } else {
                    underline1.setBackgroundColor(getResources().getColor(R.color.grey));
                }
            }
        });

        codeInput2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    underline2.setBackgroundColor(getResources().getColor(R.color.mainColor));
                } else {
                    underline2.setBackgroundColor(getResources().getColor(R.color.grey));
                }
            }
        });

        codeInput3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    underline3.setBackgroundColor(getResources().getColor(R.color.mainColor));
                } else {
                    underline3.setBackgroundColor(getResources().getColor(R.color.grey));
                }
            }
        });

        codeInput4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    underline4.setBackgroundColor(getResources().getColor(R.color.mainColor));
                } else {
                    underline4.setBackgroundColor(getResources().getColor(R.color.grey));
                }
            }
        });

        // Watcher for the first box. Its own wasEmpty flag is set in beforeTextChanged, so
        // onTextChanged can tell a first character typed into an empty box from an edit to a box
        // that was already filled. Only the first case triggers submission.
        codeInput1.addTextChangedListener(new TextWatcher() {
            boolean wasEmpty = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String text = s.toString().trim();
                if (text.length() == 0) {
                    wasEmpty = true;
                } else {
                    wasEmpty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                if (text.length() == 1) {
                    // Editing a box that already held a character leaves wasEmpty false, so
                    // nothing is submitted from this branch.
                    if (wasEmpty) {
                        submitIfComplete();
                    }
                } else if (text.length() >= 2) {
                    codeInput1.setText(text.substring(0, 1));
                    codeInput2.setText(text.substring(1, 2));
                    focusEditText(codeInput2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput2.addTextChangedListener(new TextWatcher() {
            boolean wasEmpty = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String text = s.toString().trim();
                if (text.length() == 0) {
                    wasEmpty = true;
                } else {
                    wasEmpty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                // In boxes two to four, an emptied box sends focus back to the box before it, with
                // the cursor at its end, so further backspaces keep deleting there.
                if (text.length() == 0) {
                    focusEditText(codeInput1);
                } else if (text.length() == 1) {
                    if (wasEmpty) {
                        submitIfComplete();
                    }
                } else if (text.length() >= 2) {
                    codeInput2.setText(text.substring(0, 1));
                    codeInput3.setText(text.substring(1, 2));
                    focusEditText(codeInput3);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput3.addTextChangedListener(new TextWatcher() {
            boolean wasEmpty = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String text = s.toString().trim();
                if (text.length() == 0) {
                    wasEmpty = true;
                } else {
                    wasEmpty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                if (text.length() == 0) {
                    focusEditText(codeInput2);
                } else if (text.length() == 1) {
                    if (wasEmpty) {
                        submitIfComplete();
                    }
                } else if (text.length() >= 2) {
                    codeInput3.setText(text.substring(0, 1));
                    codeInput4.setText(text.substring(1, 2));
                    focusEditText(codeInput4);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput4.addTextChangedListener(new TextWatcher() {
            boolean wasEmpty = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String text = s.toString().trim();
                if (text.length() == 0) {
                    wasEmpty = true;
                } else {
                    wasEmpty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                if (text.length() == 0) {
                    focusEditText(codeInput3);
                } else if (text.length() == 1) {
                    if (wasEmpty) {
                        submitIfComplete();
                    }
                } else if (text.length() > 1) {
                    codeInput4.setText(text.substring(0, 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The first box gets focus and the keyboard right away; the Timer below repeats the
        // request once, 998 ms later.
        focusEditText(codeInput1);
        // The Timer fires on a background thread, so the focus change is posted back to the UI
        // thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                codeInput1.post(new Runnable() {
                    @Override
                    public void run() {
                        focusEditText(codeInput1);
                    }
                });
            }
        }, 998);
    }

    /**
     * Makes the box focusable, focuses it, shows the soft keyboard for it and puts the cursor
     * after its trimmed text. A newly typed character is then appended, and the watchers see two
     * characters to spread.
     */
    private void focusEditText(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
        editText.setSelection(editText.getText().toString().trim().length());
    }

    /**
     * Submits only when all four boxes are non-empty after trimming. Each box adds only its first
     * character, so boxes "1","2","3","4" give "1234". The bind flag chooses binding, else a
     * non-empty username chooses login, otherwise registration.
     */
    private void submitIfComplete() {
        String text1Raw = codeInput1.getText().toString().trim();
        String text2Raw = codeInput2.getText().toString().trim();
        String text3Raw = codeInput3.getText().toString().trim();
        String text4Raw = codeInput4.getText().toString().trim();
        if (!TextUtils.isEmpty(text1Raw)
                && !TextUtils.isEmpty(text2Raw)
                && !TextUtils.isEmpty(text3Raw)
                && !TextUtils.isEmpty(text4Raw)) {
            String text1 = text1Raw.substring(0, 1);
            String text2 = text2Raw.substring(0, 1);
            String text3 = text3Raw.substring(0, 1);
            String text4 = text4Raw.substring(0, 1);
            String code = text1 + text2 + text3 + text4;
            if (isBind) {
                bindWithCode(code);
            } else if (!TextUtils.isEmpty(username)) {
                loginWithCode(code);
            } else {
                registerWithCode(code);
            }
        }
    }

    /**
     * Sends the code with the username. Success stores baseModel.data under userInfoKey, opens the
     * main screen and closes this one. An API error toasts the server message and counts a wrong
     * attempt. A network or other failure only shows the generic error toast and does not use up a
     * chance.
     */
    private void loginWithCode(String code) {
        loadingView.show();
        RequestService.quicklogin(code, username, new BaseObserver<BaseModel<LoginModel>>() {
            @Override
            protected void onSuccees(BaseModel<LoginModel> baseModel) throws Exception {
                showShortToastCenter(ValidateActivity.this, "登录成功");
                SharedPreferencesUtils.set(ValidateActivity.this, AppConstants.userInfoKey, baseModel.data);
                loadingView.hide();
                InitialActivity.startToMain(ValidateActivity.this);
                finish();
            }

            @Override
            protected void onApiError(int errorCode, String errorMsg) throws Exception {
                showShortToastCenter(ValidateActivity.this, errorMsg);
                loadingView.hide();
                showCodeError();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) throws Exception {
                ToastUtils.showErrorToast(ValidateActivity.this, isNetworkError);
                loadingView.hide();
            }
        });
    }

    /**
     * Same flow as loginWithCode, but regist receives the nickname, account and password along
     * with the code; the success and error handling match.
     */
    private void registerWithCode(String code) {
        loadingView.show();
        RequestService.regist(code, nickname, account, password, new BaseObserver<BaseModel<LoginModel>>() {
            @Override
            protected void onSuccees(BaseModel<LoginModel> baseModel) throws Exception {
                showShortToastCenter(ValidateActivity.this, "注册成功");
                SharedPreferencesUtils.set(ValidateActivity.this, AppConstants.userInfoKey, baseModel.data);
                loadingView.hide();
                InitialActivity.startToMain(ValidateActivity.this);
                finish();
            }

            @Override
            protected void onApiError(int errorCode, String errorMsg) throws Exception {
                showShortToastCenter(ValidateActivity.this, errorMsg);
                loadingView.hide();
                showCodeError();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) throws Exception {
                ToastUtils.showErrorToast(ValidateActivity.this, isNetworkError);
                loadingView.hide();
            }
        });
    }

    /**
     * Binding with the code and the account passed in through intentToMe. On success the returned
     * LoginModel, if any, is stored as a full login, LoginSuccessModel is posted and this screen
     * closes.
     */
    private void bindWithCode(String code) {
        loadingView.show();
        RequestService.bindlogin(code, account, new BaseObserver<BaseModel<LoginModel>>() {
            @Override
            protected void onSuccees(BaseModel<LoginModel> baseModel) throws Exception {
                // Null data still counts as success: the loading view hides, the event is posted
                // and the screen closes, and only the storing and cookie steps are skipped.
                if (baseModel.data != null) {
                    // Clearing isTempLogin marks the stored user as a permanent login. It is saved
                    // under Contacts.SP_FILENAME_USER, a different key from the userInfoKey that
                    // login and registration write.
                    baseModel.data.isTempLogin = false;
                    SharedPreferencesUtils.set(ValidateActivity.this, Contacts.SP_FILENAME_USER, baseModel.data);
                    // Writes the returned auth_token as a cookie for the base URL so that later
                    // web pages carry it; no flush is done here.
                    WebViewActivity.syncCookies(ValidateActivity.this, HttpConfig.getBaseUrl(), baseModel.data.auth_token);
                }
                loadingView.hide();
                // Listeners for LoginSuccessModel learn of the bind. Unlike the other two flows,
                // no main screen is started.
                EventBus.getDefault().post(new LoginSuccessModel());
                finish();
            }

            @Override
            protected void onApiError(int errorCode, String errorMsg) throws Exception {
                // Unlike login and registration, the server's errorMsg is not shown here; only
                // showCodeError's message appears.
                loadingView.hide();
                showCodeError();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) throws Exception {
                ToastUtils.showErrorToast(ValidateActivity.this, isNetworkError);
                loadingView.hide();
            }
        });
    }

    /**
     * Starting from 5, the first wrong code leaves 4 and shows four chances left. The fifth brings
     * the count to 0 and switches to the too-many-attempts text, which later errors keep showing
     * as the count goes negative.
     */
    private void showCodeError() {
        remainingChances--;
        tipsText.setVisibility(View.VISIBLE);
        if (remainingChances > 0) {
            showShortToastCenter(this, "验证码输入错误，还剩" + remainingChances + "次机会");
            tipsText.setText("验证码输入错误，还剩" + remainingChances + "次机会");
        } else {
            showShortToastCenter(this, "验证错误次数过多，请稍后再试");
            tipsText.setText("验证错误次数过多，请稍后再试");
        }
    }

    /**
     * Back goes to InitialActivity through startClearTop and finishes this screen. The login link
     * starts LoginActivity without finishing this one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_validate_back:
                InitialActivity.startClearTop(this);
                finish();
                break;
            case R.id.tv_validate_login:
                LoginActivity.start(this);
                break;
            default:
                break;
        }
    }
}
