/*
 * Opens the nickname editor for a logged-in account and waits for the profile name to load. One
 * test saves a changed name and reads it back through the profile API; the other submits blanks
 * and checks that no edit form reached the server.
 */
package net.garletor.garletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import net.garletor.garletor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing the nickname (reached by intent only). */
@RunWith(RobolectricTestRunner.class)
public class UserEditInfoActivityTest extends AccountScreensBase {

    /**
     * This is the shared start of both tests. The editor fills the field from the account's
     * profile after opening, so the test awaits a non-empty field before checking the preloaded
     * name Alice.
     */
    private UserEditInfoActivity openLoaded() throws Exception {
        logIn();
        UserEditInfoActivity edit = open(UserEditInfoActivity.class);
        EditText name = edit.findViewById(R.id.et_usereditinfo_username);
        await(() -> name.getText().length() > 0);
        assertEquals("Alice", name.getText().toString());
        return edit;
    }

    @Test
    public void savesNewNickname() throws Exception {
        UserEditInfoActivity edit = openLoaded();
        type(edit, R.id.et_usereditinfo_username, "Alicia");
        click(edit, R.id.tv_usereditinfo_validate);
        await(edit::isFinishing);
        assertTrue(edit.isFinishing());
        String profile = call("api/my/profile", storedLogin().auth_token, null);
        assertTrue(profile, profile.contains("\"name\":\"Alicia\""));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        UserEditInfoActivity edit = openLoaded();
        type(edit, R.id.et_usereditinfo_username, "  ");
        click(edit, R.id.tv_usereditinfo_validate);
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.fl_common_loading).getVisibility());
        // Lets 500 ms pass with a condition that never holds, giving any stray request time to
        // reach the server before the check that no edit form arrived.
        await(500, () -> false);
        assertNull(server.lastForm("api/my/edit-basic"));
    }
}
