package net.garletor.garletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import net.garletor.garletor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone to the logged-in account by SMS code (reached by intent only). */
@RunWith(RobolectricTestRunner.class)
public class BindLoginActivityTest extends AccountScreensBase {

    @Test
    public void bindsPhoneOnlyAfterAgreementIsTicked() throws Exception {
        // The flag is static: it must be set before the screen opens and applies to every later
        // test in the JVM.
        JVerificationInterface.verifyEnable = false; // no one-key page: the SMS form
        // Binding needs a logged-in user, stored as the app stores it.
        logIn();
        BindLoginActivity bind = open(BindLoginActivity.class);
        type(bind, R.id.et_quicklogin_username, NEW_ACCOUNT);
        click(bind, R.id.tv_quicklogin_validate);
        assertEquals("请勾选同意后再进行登录", ShadowToast.getTextOfLatestToast());
        // A condition that never holds waits the full 500 ms, giving any stray request time to
        // reach the server.
        await(500, () -> false);
        // With the agreement unticked, no code was issued for the number.
        assertNull(server.code("bind", NEW_ACCOUNT));

        click(bind, R.id.ll_regist_check);
        click(bind, R.id.tv_quicklogin_validate);
        Intent validateIntent = started(ValidateActivity.class);
        assertTrue(validateIntent.getBooleanExtra("isBind", false));
        ValidateActivity validate = open(ValidateActivity.class, validateIntent);
        enterCode(validate, server.code("bind", NEW_ACCOUNT));
        // The validate screen finishing marks the bind as done.
        await(validate::isFinishing);
        assertTrue(validate.isFinishing());

        // The phone now belongs to the account: it logs in with the account's password.
        String answer = call("api/passport/login", "", "account=" + NEW_ACCOUNT + "&password=" + PASSWORD);
        assertTrue(answer, answer.contains("auth_token"));
    }
}
