/*
 * Exercises the login screen's owner-pin path and its start-up redirect against the test server. A
 * correct pin stores an access token and opens the owner home, a wrong pin shows the server's
 * message, and an empty pin is rejected on the screen with a toast. Stored session flags make the
 * screen finish at once and open the owner or user home.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.chaos.view.PinView;
import com.talvibex.activity.LogInActivity;
import com.talvibex.activity.admin.AdminMainActivity;
import com.talvibex.activity.user.MainServicesActivity;
import com.talvibex.common.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OwnerLoginTest extends AppTestBase {

    /**
     * Switches the screen to owner login through tvAdminLogin before typing the pin, then taps
     * login. It returns without waiting, so each test waits for its own outcome.
     */
    private LogInActivity enterPin(String pin) {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        activity.findViewById(R.id.tvAdminLogin).performClick();
        ((PinView) activity.findViewById(R.id.tvPin)).setText(pin);
        activity.findViewById(R.id.tvLogin).performClick();
        return activity;
    }

    @Test
    public void rightPinStoresTokenAndOpensOwnerHome() {
        LogInActivity activity = enterPin("1234");
        // Login completes only after the server replies, so finishing is the signal to read the
        // started intent.
        waitFor(activity::isFinishing);
        Intent started = startedIntent(activity);
        assertEquals(AdminMainActivity.class.getName(), started.getComponent().getClassName());
        // getKey falls back to "", so a non-empty value shows that a token was saved.
        assertFalse(new SessionManager(context).getKey(SessionManager.ACCESS_TOKEN, "").isEmpty());
    }

    @Test
    public void wrongPinShowsServerMessageAndEmptyPinSendsNothing() {
        LogInActivity activity = enterPin("9999");
        waitForToast("Invalid pin");
        assertFalse(activity.isFinishing());

        // Clears earlier toasts so the next check sees only the message from the empty pin.
        ShadowToast.reset();
        activity.findViewById(R.id.tvLogin).performClick();
        ((PinView) activity.findViewById(R.id.tvPin)).setText("");
        activity.findViewById(R.id.tvLogin).performClick();
        // The empty-pin message appears on the click itself, so it is read without waiting, and
        // the stored token is still the "" default.
        assertEquals("Enter pin first", ShadowToast.getTextOfLatestToast());
        assertEquals("", new SessionManager(context).getKey(SessionManager.ACCESS_TOKEN, ""));
    }

    @Test
    public void storedSessionsSkipTheLoginScreen() {
        SessionManager session = new SessionManager(context);
        // With OWNER_VIEW set, the screen finishes during setup and starts AdminMainActivity
        // without showing the pin form.
        session.setKey(SessionManager.OWNER_VIEW, true);
        LogInActivity owner = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertTrue(owner.isFinishing());
        assertEquals(AdminMainActivity.class.getName(), startedIntent(owner).getComponent().getClassName());

        // clearSession runs between cases so a flag from the previous case can't pick the next
        // redirect. With no flag at all, no activity is started and the intent is null.
        session.clearSession();
        session.setKey(SessionManager.USER_VIEW, true);
        LogInActivity user = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertEquals(MainServicesActivity.class.getName(), startedIntent(user).getComponent().getClassName());

        session.clearSession();
        LogInActivity fresh = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertNull(startedIntent(fresh));
    }
}
