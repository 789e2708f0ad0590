/*
 * Tests the owner's booking history inside AdminMainActivity. Two bookings on different days are
 * seeded for one expert. The history is opened through the navigation menu. The tests check day
 * headers, row fields, status colours, the status filter popup, the detail screen, and that
 * confirming a booking there reloads the list. One test binds type-2 items directly through both
 * list adapters.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talvibex.activity.admin.AdminMainActivity;
import com.talvibex.activity.adapter.BookHistoryAdapter;
import com.talvibex.activity.adapter.ExpertAvailabilityAdapter;
import com.talvibex.activity.admin.booking.BookingDetailActivity;
import com.talvibex.model.BookItemInfo;
import com.talvibex.model.ExpertAppointmentInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

public class BookingHistoryTest extends AppTestBase {

    private String token;
    /**
     * Server id of the second booking; the filter test rejects it.
     */
    private String second;

    @Before
    public void bookings() throws Exception {
        // loginOwner also stores the token and the owner flag, so the admin screen opens with that
        // session.
        token = loginOwner();
        int anna = seedExpert(token, "Anna");
        seedBooking(anna, "Cara", "2031-01-15 10:30:00", "2031-01-15 13:30:00");
        // Each seeded booking is two Braids, so the rows differ only in customer, day and status.
        second = seedBooking(anna, "Dina", "2031-01-16 14:00:00", "2031-01-16 17:00:00");
    }

    private static RecyclerView history(AdminMainActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_book_history, 0);
        // The history list exists only after the menu action has been handled, so it is awaited
        // before it is read.
        waitFor(() -> home.findViewById(R.id.rcvBookHistory) != null);
        RecyclerView list = home.findViewById(R.id.rcvBookHistory);
        // Four rows: one header and one booking for each of the two days.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    private static int background(View row) {
        // Expects the status background to be a plain colour drawable; any other drawable type
        // throws ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.rlBookStatusBg).getBackground()).getColor();
    }

    /**
     * Depth-first search that returns the first ListView under view, or null if there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void historyGroupsByDayAndFilterNarrowsIt() throws Exception {
        AdminMainActivity home = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        RecyclerView list = history(home);
        assertEquals("Wed, Jan 15, 2031", text(row(list, 0), R.id.tvBookTimeHeader));
        // Headers sit at rows 0 and 2, in day order.
        assertEquals("Thu, Jan 16, 2031", text(row(list, 2), R.id.tvBookTimeHeader));
        View cara = row(list, 1);
        assertEquals("10:30", text(cara, R.id.tvBookTime));
        assertEquals("AM", text(cara, R.id.tvTimeMidDay));
        assertEquals("Cara", text(cara, R.id.tvCustomerName));
        assertEquals("Anna", text(cara, R.id.tvEName));
        assertEquals("Hair", text(cara, R.id.tvBookCategory));
        assertEquals("Braids", text(cara, R.id.tvBookType));
        // A pending booking gets the gray background.
        assertEquals(context.getColor(R.color.gray_light), background(cara));

        // Rejected on the server first, so the filtered reload sees the new status.
        form("appointment/confirmAppointment", "token", token, "id", second, "status", "reject");
        home.findViewById(R.id.action_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's list is found by walking its content view rather than by id.
        ListView items = find(popup.getContentView());
        // Item 1 narrows the list to rejected bookings, which leaves one header and the second
        // customer's row.
        items.performItemClick(null, 1, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Dina", text(row(list, 1), R.id.tvCustomerName));
        // A rejected row is red.
        assertEquals(context.getColor(R.color.book_red), background(row(list, 1)));

        // None is confirmed: the rejected rows must not stay as if they matched.
        home.findViewById(R.id.action_filter).performClick();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // Waits until the adapter reports zero rows.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void typeTwoItemsBindAsDayHeadersInBothLists() {
        Activity activity = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        // A detached list gives the adapters a parent to inflate rows into without placing them on
        // the screen.
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        BookItemInfo booking = new BookItemInfo();
        booking.setType(2);
        booking.setDateOfAppointment("2031-01-15");
        BookHistoryAdapter history = new BookHistoryAdapter(activity, Collections.singletonList(booking));
        // View type 2 is requested explicitly, and the type-2 item must bind as a day header built
        // from its date.
        RecyclerView.ViewHolder header = history.createViewHolder(parent, 2);
        history.bindViewHolder(header, 0);
        assertEquals("Wed, Jan 15, 2031", text(header.itemView, R.id.tvBookTimeHeader));

        ExpertAppointmentInfo slot = new ExpertAppointmentInfo();
        slot.setType(2);
        slot.setDateOfAppointment("2031-01-16");
        ExpertAvailabilityAdapter availability = new ExpertAvailabilityAdapter(activity, Collections.singletonList(slot));
        header = availability.createViewHolder(parent, 2);
        availability.bindViewHolder(header, 0);
        assertEquals("Thu, Jan 16, 2031", text(header.itemView, R.id.tvBookTimeHeader));
    }

    @Test
    public void detailShowsTheBookingAndConfirmingReloadsHistory() {
        AdminMainActivity home = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        RecyclerView list = history(home);
        // Clicking a booking row starts the detail screen for a result, and the detail screen is
        // built from that same intent.
        row(list, 1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, request.intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Cara", text(screen, R.id.tvCustomerName));
        assertEquals("0241234567", text(screen, R.id.tvMobile));
        assertEquals("Long braids", text(screen, R.id.tvRequirements));
        // Shows the booking's date together with its time on a 12-hour clock.
        assertEquals("Wed, Jan 15, 2031 10:30 AM", text(screen, R.id.tvBookingTime));
        RecyclerView services = detail.findViewById(R.id.rcvServices);
        View braids = row(services, 0);
        assertEquals("Braids", text(braids, R.id.tvType));
        assertEquals("100 GH\u20b5", text(braids, R.id.tvCost));
        // The line shows the booked totals for quantity 2: cost 100 and 180 minutes, as 3hrs 0min.
        assertEquals("3hrs 0min", text(braids, R.id.tvDuration));
        assertEquals("2", text(braids, R.id.tvQuantity));

        detail.findViewById(R.id.tvConfirm).performClick();
        // Confirm posts to the server and the screen finishes only after the reply, so finishing
        // is awaited.
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Hands RESULT_OK back to the home screen, which makes it reload the history.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        // After the reload the confirmed booking turns green.
        waitFor(() -> background(row(list, 1)) == context.getColor(R.color.book_green));
        // The count stays at four, since confirming adds or removes no rows.
        assertTrue(list.getAdapter().getItemCount() == 4);
    }
}
