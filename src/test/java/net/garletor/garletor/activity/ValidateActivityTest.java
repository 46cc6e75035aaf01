/*
 * Each test fills a form and takes the intent that the form started for ValidateActivity. It opens
 * that screen, then reads the code that was sent from the test server through server.code, so it
 * can enter a right or a wrong code.
 */
package net.garletor.garletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import net.garletor.garletor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register and code login: the form sends the code, ValidateActivity takes the code and logs in. */
@RunWith(RobolectricTestRunner.class)
public class ValidateActivityTest extends AccountScreensBase {

    @Test
    public void registerShowsTriesLeftOnWrongCodeThenCreatesAccount() throws Exception {
        RegistActivity regist = open(RegistActivity.class);
        type(regist, R.id.et_regist_nickname, "Neo");
        type(regist, R.id.et_regist_username, NEW_ACCOUNT);
        type(regist, R.id.et_regist_password, "neo-pass1");
        click(regist, R.id.tv_regist_regist);
        ValidateActivity validate = open(ValidateActivity.class, started(ValidateActivity.class));
        String code = server.code("register", NEW_ACCOUNT);

        // Builds a wrong code of the same length by changing only the first character: a code
        // starting with 0 gets 1, and any other gets 0, so 512345 becomes 012345.
        enterCode(validate, code.charAt(0) == '0' ? "1" + code.substring(1) : "0" + code.substring(1));
        TextView tips = validate.findViewById(R.id.tv_validate_tips);
        await(() -> tips.getText().length() > 0);
        // This is the tip expected after one wrong entry, with the remaining tries counted down;
        // no login may be stored yet.
        assertEquals("验证码输入错误，还剩4次机会", tips.getText().toString());
        assertNull(storedLogin());

        enterCode(validate, code);
        // A right code ends at the launcher with isToMain set, and the new account's profile
        // carries the nickname typed on the form.
        assertTrue(started(InitialActivity.class).getBooleanExtra("isToMain", false));
        String profile = call("api/my/profile", storedLogin().auth_token, null);
        assertTrue(profile, profile.contains("\"name\":\"Neo\""));
    }

    @Test
    public void codeLoginLogsIn() throws Exception {
        QuickLoginActivity quick = open(QuickLoginActivity.class);
        type(quick, R.id.et_quicklogin_username, ACCOUNT);
        click(quick, R.id.tv_quicklogin_validate);
        ValidateActivity validate = open(ValidateActivity.class, started(ValidateActivity.class));

        enterCode(validate, server.code("quick", ACCOUNT));
        assertTrue(started(InitialActivity.class).getBooleanExtra("isToMain", false));
        assertNotNull(storedLogin().auth_token);
        assertTrue(validate.isFinishing());
    }
}
