/*
 * Runs on the plain Robolectric runner, without AppTestBase or a backend. It checks that the admin
 * link swaps the direct booking link for the PIN panel. It also checks that both the panel's back
 * arrow and system back switch the screen back to the client view.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.talvibex.activity.LogInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void adminTogglesPinPanelAndBackReturnsToClientView() {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        View pinPanel = activity.findViewById(R.id.llPinView);
        View direct = activity.findViewById(R.id.customTextView3);
        assertEquals(View.GONE, pinPanel.getVisibility());
        assertEquals(View.VISIBLE, direct.getVisibility());

        activity.findViewById(R.id.tvAdminLogin).performClick();
        assertEquals(View.VISIBLE, pinPanel.getVisibility());
        assertEquals(View.GONE, direct.getVisibility());

        // The back arrow inside the PIN panel hides the panel.
        activity.findViewById(R.id.imgBack).performClick();
        assertEquals(View.GONE, pinPanel.getVisibility());

        activity.findViewById(R.id.tvAdminLogin).performClick();
        // With the panel open, system back closes the panel instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, pinPanel.getVisibility());
        assertEquals(View.VISIBLE, direct.getVisibility());
    }
}
