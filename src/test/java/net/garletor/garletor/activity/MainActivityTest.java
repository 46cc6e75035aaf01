/*
 * Each test logs in through the base class's server helpers, opens MainActivity and triggers the
 * exit, then checks for the started launcher intent, the removed stored login and the finishing
 * screen.
 */
package net.garletor.garletor.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.TokenErrorModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving the logged-in main screen: logout and an expired token return to the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AccountScreensBase {

    @Test
    public void logoutEndsTheSessionAndReturnsToLauncher() throws Exception {
        LoginModel login = logIn();
        MainActivity main = open(MainActivity.class);
        main.logout();
        assertNotNull(started(InitialActivity.class));
        assertNull(storedLogin());
        assertTrue(main.isFinishing());
        // The old token is sent again after logout, and the profile reply is expected to contain
        // 40101 instead of the profile, so logout must reach the server as well as local storage.
        String profile = call("api/my/profile", login.auth_token, null);
        assertTrue(profile, profile.contains("40101"));
    }

    @Test
    public void tokenErrorReturnsToLauncherOnce() throws Exception {
        logIn();
        MainActivity main = open(MainActivity.class);
        EventBus.getDefault().post(new TokenErrorModel());
        EventBus.getDefault().post(new TokenErrorModel());
        assertNotNull(started(InitialActivity.class));
        assertNull(storedLogin());
        assertTrue(main.isFinishing());
        // Two events were posted. A null answer when asking again with 500 shows that the second
        // event did not start the launcher a second time.
        assertNull(started(500, InitialActivity.class));
    }
}
