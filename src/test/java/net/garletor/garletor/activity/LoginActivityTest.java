package net.garletor.garletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Password login from the launcher's link to the main screen, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountScreensBase {

    @Test
    public void rightPasswordStoresTokenAndReachesMainScreen() throws Exception {
        // Kept as a controller rather than a bare activity, so newIntent can later deliver the
        // return intent to this same instance.
        ActivityController<InitialActivity> launcher = start(InitialActivity.class, new Intent(GarletorApplication.context, InitialActivity.class));
        click(launcher.get(), R.id.tv_initial_login);
        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
        type(login, R.id.et_login_username, ACCOUNT);
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.tv_login_login);

        Intent toMain = started(InitialActivity.class);
        assertNotNull(storedLogin().auth_token);
        assertTrue(toMain.getBooleanExtra("isToMain", false));
        launcher.newIntent(toMain);
        assertNotNull(started(MainActivity.class));
        assertTrue(login.isFinishing() && launcher.get().isFinishing());
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_login_username, ACCOUNT);
        click(login, R.id.tv_login_login);
        assertEquals("请先输入密码", ShadowToast.getTextOfLatestToast());
        // Gives any stray request half a second to reach the server; a null last form then shows
        // that no login was posted.
        await(500, () -> false);
        assertNull(server.lastForm("api/passport/login"));

        type(login, R.id.et_login_password, "wrong-password");
        click(login, R.id.tv_login_login);
        // The toast appears only after the server answers, so the test waits for it rather than
        // reading it right after the click.
        await(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNull(storedLogin());
        assertTrue(!login.isFinishing());
    }
}
