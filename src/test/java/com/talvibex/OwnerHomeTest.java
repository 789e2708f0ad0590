/*
 * Drives the owner home screen through its navigation drawer against the test server from
 * AppTestBase. It seeds two experts, then checks the experts list, which toolbar menu items show
 * on each screen, and the switch to booking history and back. A middle step leaves the experts
 * screen while its request is held up by the server's lock, then waits for OkHttp to finish that
 * call before reopening the screen. It ends by checking that the first back press only warns and
 * the second finishes the activity.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talvibex.activity.admin.AdminMainActivity;
import com.talvibex.rest.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OwnerHomeTest extends AppTestBase {

    @Test
    public void drawerSwitchesScreensAndBackTwiceExits() throws Exception {
        // The owner token authorizes the seeding calls, and both experts exist before the activity
        // starts, so its first list load returns exactly 2.
        String token = loginOwner();
        seedExpert(token, "Anna");
        seedExpert(token, "Bella");
        AdminMainActivity home = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        assertEquals("Experts", text(home.getWindow().getDecorView(), R.id.tvDashBoardTitle));
        RecyclerView experts = home.findViewById(R.id.rcvAdminExpert);
        // The adapter is only there once the list has loaded, so waiting on it comes before
        // reading the item count.
        waitFor(() -> experts.getAdapter() != null);
        assertEquals(2, experts.getAdapter().getItemCount());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu depends on the screen: the experts screen shows add-expert and hides
        // filter, and booking history reverses both.
        assertTrue(menu.findItem(R.id.action_add_expert).isVisible());
        assertFalse(menu.findItem(R.id.action_filter).isVisible());

        // No Google Play services here: the token request fails and the app's own failure path runs.
        waitForToast("Can not get the fcm token");

        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the same handler a tap on the drawer entry would, so no
        // drawer animation is needed.
        drawer.getMenu().performIdentifierAction(R.id.nav_book_history, 0);
        waitFor(() -> home.findViewById(R.id.rcvBookHistory) != null);
        assertEquals("Booking history", text(home.getWindow().getDecorView(), R.id.tvDashBoardTitle));
        // The menu is rebuilt through the main looper, so the looper is idled before the
        // visibility checks; otherwise they would still read the experts screen's menu.
        home.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(menu.findItem(R.id.action_add_expert).isVisible());
        assertTrue(menu.findItem(R.id.action_filter).isVisible());

        // The experts list is left before the server answers it (the server waits on its lock).
        synchronized (server) {
            // While this block holds the lock, the experts request started by the switch can't be
            // answered, so its reply can only arrive after the experts list has left the window.
            drawer.getMenu().performIdentifierAction(R.id.nav_expert, 0);
            waitFor(() -> home.findViewById(R.id.rcvAdminExpert) != null);
            drawer.getMenu().performIdentifierAction(R.id.nav_book_history, 0);
            waitFor(() -> home.findViewById(R.id.rcvAdminExpert) == null);
        }
        // The cast reaches the OkHttp dispatcher behind ApiClient. Zero running calls means the
        // delayed reply has been delivered, and idling the main looper then runs its callback
        // before the screen is reopened.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        drawer.getMenu().performIdentifierAction(R.id.nav_expert, 0);
        waitFor(() -> home.findViewById(R.id.rcvAdminExpert) != null);
        assertEquals("Experts", text(home.getWindow().getDecorView(), R.id.tvDashBoardTitle));
        // The first back press shows a toast and keeps the activity; only the second finishes it.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
