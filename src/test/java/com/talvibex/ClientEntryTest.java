/*
 * One test drives client entry: the direct booking link on the login screen opens the services
 * screen and sets the USER_VIEW flag. Help leads to the contact screen, where tapping the number
 * starts a dial intent. Logout finishes the services screen, reopens login and clears the flag.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.talvibex.activity.LogInActivity;
import com.talvibex.activity.user.ContactUsActivity;
import com.talvibex.activity.user.MainServicesActivity;
import com.talvibex.common.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClientEntryTest extends AppTestBase {

    @Test
    public void directBookingHelpDialAndLogout() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // customTextView3 is the direct booking link that the login screen shows while the admin
        // PIN panel is hidden.
        login.findViewById(R.id.customTextView3).performClick();
        MainServicesActivity services = next(login, MainServicesActivity.class);
        assertTrue(new SessionManager(context).getKey(SessionManager.USER_VIEW, false));
        assertEquals("Services", ((TextView) services.findViewById(R.id.tvPageTitle)).getText().toString());

        services.findViewById(R.id.tvHelp).performClick();
        ContactUsActivity contact = next(services, ContactUsActivity.class);
        TextView number = contact.findViewById(R.id.tvCallNo);
        number.performClick();
        Intent dial = startedIntent(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Uri is "tel:" followed by the exact text shown in the number view.
        assertEquals("tel:" + number.getText(), dial.getData().toString());

        services.findViewById(R.id.ivLogout).performClick();
        assertTrue(services.isFinishing());
        LogInActivity again = next(services, LogInActivity.class);
        assertFalse(again.isFinishing());
        // Reading with a default of true proves the flag was written as false, not just removed.
        assertFalse(new SessionManager(context).getKey(SessionManager.USER_VIEW, true));
    }
}
