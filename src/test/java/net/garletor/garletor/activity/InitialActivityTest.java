/*
 * Checks the launcher screen in two states. With nothing stored, it shows the first intro text,
 * and its two links start the login and register screens. After logIn() stores a token, it starts
 * MainActivity and finishes itself.
 */
package net.garletor.garletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import net.garletor.garletor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher: intro pages and account links, or straight on to the main screen when logged in. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest extends AccountScreensBase {

    @Test
    public void showsIntroPagesAndLeadsToLoginAndRegister() throws Exception {
        InitialActivity activity = open(InitialActivity.class);
        TextView firstPage = activity.findViewById(R.id.tv_initial_content);
        // The expected text holds a CRLF line break, so the resource must match it exactly.
        assertEquals("粉丝与创作者\r\n直接沟通", firstPage.getText().toString());

        click(activity, R.id.tv_initial_login);
        assertNotNull(started(LoginActivity.class));
        // started() drops other starts while it waits, so each link is judged by its own intent.
        click(activity, R.id.rl_initial_fadian);
        assertNotNull(started(RegistActivity.class));
    }

    @Test
    public void storedTokenOpensMainScreen() throws Exception {
        logIn();
        InitialActivity activity = open(InitialActivity.class);
        assertNotNull(started(MainActivity.class));
        assertTrue(activity.isFinishing());
    }
}
