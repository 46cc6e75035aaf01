/*
 * Collects an account name for login by verification code and asks the server, through
 * RequestService.quickloginvalidate, to send a code; on success it passes the same name to
 * ValidateActivity. initViews runs after setContentView so that findViewById can resolve the
 * views, and every click then goes through the single onClick switch. The loading overlay is shown
 * before the request and hidden in each of the three observer callbacks, so every outcome of the
 * request clears it.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.garletor.garletor.R;
import net.garletor.garletor.constant.ToastUtils;
import net.garletor.garletor.custom.LoadingView;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.service.RequestService;

import static net.garletor.garletor.tools.ToastUtils.showShortToastCenter;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView loginView;
    private EditText usernameEdit;
    private TextView validateView;
    private LoadingView loadingView;

    /**
     * Launches this screen with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, QuickLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicklogin);
        initViews();
    }

    private void initViews() {
        backLayout = findViewById(R.id.rl_quicklogin_back);
        loginView = findViewById(R.id.tv_quicklogin_login);
        usernameEdit = findViewById(R.id.et_quicklogin_username);
        validateView = findViewById(R.id.tv_quicklogin_validate);
        loadingView = findViewById(R.id.view_loadview);

        backLayout.setOnClickListener(this);
        loginView.setOnClickListener(this);
        validateView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_quicklogin_back:
                // Back reopens the initial screen through its clear-top starter before finishing,
                // instead of just popping this screen.
                InitialActivity.startClearTop(this);
                finish();
                break;
            case R.id.tv_quicklogin_login:
                // The login link only closes this screen, which returns to whatever activity
                // launched it.
                finish();
                break;
            case R.id.tv_quicklogin_validate:
                // Trimming makes input of only spaces count as empty; the value is final because
                // the anonymous observer captures it for the next screen.
                final String username = usernameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    showShortToastCenter(QuickLoginActivity.this, "请输入内容");
                    return;
                }

                // Shown only once the input has passed the check above; each callback below hides
                // it again.
                loadingView.show();
                RequestService.quickloginvalidate(username, new BaseObserver<BaseModel>(){
                    @Override
                    protected void onSuccees(BaseModel baseModel) throws Exception {
                        // Reaching here means the code was sent, and the trimmed name is passed on
                        // so the validation screen gets the exact value the server received.
                        showShortToastCenter(QuickLoginActivity.this, "验证码发送成功");
                        loadingView.hide();
                        ValidateActivity.startWithUsername(QuickLoginActivity.this, username);
                    }

                    @Override
                    protected void onApiError(int code, String msg) throws Exception {
                        // When the server rejects the request, its own message text is shown to
                        // the user.
                        showShortToastCenter(QuickLoginActivity.this, msg);
                        loadingView.hide();
                    }

                    @Override
                    protected void onFail(Throwable e, boolean networkError) throws Exception {
                        // Transport failures get a generic toast, chosen by whether the cause was
                        // a network error.
                        ToastUtils.showErrorToast(QuickLoginActivity.this, networkError);
                        loadingView.hide();
                    }
                });
                break;
        }
    }
}
