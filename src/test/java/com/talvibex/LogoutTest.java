/*
 * Drives logout from the owner's navigation drawer. The logout item opens a confirmation dialog.
 * Dismissing it leaves the stored token in place. Confirming finishes the owner home, opens the
 * login screen, and clears both the access token and the OWNER_VIEW flag.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.talvibex.activity.LogInActivity;
import com.talvibex.activity.admin.AdminMainActivity;
import com.talvibex.common.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends AppTestBase {

    @Test
    public void drawerLogoutClearsTheSessionAndShowsTheLoginScreen() throws Exception {
        // Keeps the token so the test can prove that dismissing the dialog leaves it untouched.
        String token = loginOwner();
        AdminMainActivity home = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_logout, 0);
        // The dialog may show after a delay, so the test waits until it exists and holds the
        // logout button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvLogout) != null);
        // Dismissed without confirming: the owner stays logged in.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(token, new SessionManager(context).getKey(SessionManager.ACCESS_TOKEN, ""));

        drawer.performIdentifierAction(R.id.nav_logout, 0);
        // The second tap raises a fresh dialog; the test waits for it to be showing before
        // pressing its logout button.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLogout).performClick();
        assertTrue(home.isFinishing());
        LogInActivity login = next(home, LogInActivity.class);
        assertFalse(login.isFinishing());
        assertEquals("", new SessionManager(context).getKey(SessionManager.ACCESS_TOKEN, ""));
        assertFalse(new SessionManager(context).getKey(SessionManager.OWNER_VIEW, false));
        // With the session cleared, the login screen starts no further activity on its own.
        assertNull(startedIntent(login));
    }
}
