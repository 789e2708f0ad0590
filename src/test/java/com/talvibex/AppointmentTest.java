/*
 * Tests booking from the customer side. seed creates one expert with two services on a fresh
 * server and switches the session to the user view. The tests then go from the expert detail
 * screen into AppointmentActivity. They check the summary totals, the order of field checks, what
 * the server stored, the links the booking screen opens, and how ExpertAvailabilityActivity groups
 * appointments by day. Server state is read back through the list endpoint with the token kept
 * from seed.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvibex.activity.admin.booking.ExpertAvailabilityActivity;
import com.talvibex.activity.admin.expert.ExpertDetailActivity;
import com.talvibex.activity.admin.service.SelectedServiceListActivity;
import com.talvibex.activity.user.AppointmentActivity;
import com.talvibex.activity.user.TermsConditionActivity;
import com.talvibex.common.Constant;
import com.talvibex.common.SessionManager;
import com.talvibex.model.ExpertInfo;
import com.talvibex.model.ServiceInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppointmentTest extends AppTestBase {

    /**
     * The owner token from seed; the appointment list endpoint needs it.
     */
    private String token;
    /**
     * Server-assigned id of the seeded expert, passed in intents and bookings.
     */
    private int anna;

    @Before
    public void seed() throws Exception {
        // Logs in only to get a token for seeding; the token is not stored in the session.
        token = form("login", "pin", "1234").get("token").getAsString();
        anna = seedExpert(token, "Anna");
        // Braids is category 1, 90 minutes, cost 50; Manicure is category 2, 45 minutes, cost 20.
        // The totals asserted below come from these values.
        seedService(token, anna, "Braids", "1", "90", "50");
        seedService(token, anna, "Manicure", "2", "45", "20");
        new SessionManager(context).setKey(SessionManager.USER_VIEW, true);
    }

    /** Anna's detail with every category shown, both services checked and Braids taken twice. */
    private AppointmentActivity appointmentForTwoServices() {
        // Constant.categoryId is static and outlives a single test, so it is set here rather than
        // relying on whatever an earlier test left.
        Constant.categoryId = "1, 2, 3";
        Intent intent = new Intent(context, ExpertDetailActivity.class)
                .putExtra("page_title", "Expert Profile").putExtra("expertId", anna);
        ExpertDetailActivity detail = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        RecyclerView services = detail.findViewById(R.id.rcvService);
        // The adapter is set only once the services reply arrives, so the rows cannot be reached
        // before this.
        waitFor(() -> services.getAdapter() != null);
        ((CheckBox) row(services, 0).findViewById(R.id.cbServiceSelected)).setChecked(true);
        ((CheckBox) row(services, 1).findViewById(R.id.cbServiceSelected)).setChecked(true);
        // Increase on row 0 raises Braids to quantity 2, making that line cost 100 and take 180
        // minutes.
        row(services, 0).findViewById(R.id.tvIncrease).performClick();
        detail.findViewById(R.id.tvScheduleAppointment).performClick();
        // next builds AppointmentActivity from the intent the detail screen started, so the chosen
        // services arrive as extras.
        return next(detail, AppointmentActivity.class);
    }

    private static void pickDate(AppointmentActivity appointment) {
        appointment.findViewById(R.id.etAppointmentDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 0 is the first month of the year.
        date.updateDate(2031, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, which opens the time dialog; that dialog then becomes the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the time listener write the combined date and time into the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void summaryCountsQuantitiesAndEditedSelection() {
        AppointmentActivity appointment = appointmentForTwoServices();
        View screen = appointment.getWindow().getDecorView();
        // Each service name is followed by a comma and a space, including the last.
        assertEquals("Braids, Manicure, ", text(screen, R.id.tvServiceType));
        assertEquals("Nails", text(screen, R.id.tvServiceCategory));
        // Cost 120 is 2 x 50 for Braids plus 20 for Manicure. Duration is 2 x 90 + 45 = 225
        // minutes, shown as 3hrs 45min.
        assertEquals("120 GH\u20b5", text(screen, R.id.tvServiceCost));
        assertEquals("3hrs 45min", text(screen, R.id.tvServiceDuration));
        assertEquals("Anna", text(screen, R.id.tvExpertName));

        appointment.findViewById(R.id.llServiceDetail).performClick();
        // Peeked before next so the request intent is kept for routing the result back with
        // receiveResult.
        Intent request = shadowOf(appointment).peekNextStartedActivityForResult().intent;
        SelectedServiceListActivity selected = next(appointment, SelectedServiceListActivity.class);
        RecyclerView list = selected.findViewById(R.id.rcvService);
        // Deletes row 1, Manicure, which leaves only Braids at quantity 2.
        row(list, 1).findViewById(R.id.ivDeleteService).performClick();
        selected.findViewById(R.id.tvSave).performClick();
        assertTrue(selected.isFinishing());
        // Hands the list screen's result code and data back to the booking screen, as Android
        // would when the list finishes.
        shadowOf(appointment).receiveResult(request, shadowOf(selected).getResultCode(), shadowOf(selected).getResultIntent());
        assertEquals("Braids, ", text(screen, R.id.tvServiceType));
        assertEquals("100 GH\u20b5", text(screen, R.id.tvServiceCost));
        // Without Manicure the totals fall to 100 and 180 minutes, which is 3hrs 0min.
        assertEquals("3hrs 0min", text(screen, R.id.tvServiceDuration));

        // Saving a list that holds nothing gives back an empty selection.
        SelectedServiceListActivity none = Robolectric.buildActivity(SelectedServiceListActivity.class).setup().get();
        none.findViewById(R.id.tvSave).performClick();
        shadowOf(appointment).receiveResult(request, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
        // An empty selection shows a dash in place of service names.
        assertEquals("-", text(screen, R.id.tvServiceType));
    }

    @Test
    public void bookingValidatesInOrderAndIsStoredByTheServer() throws Exception {
        AppointmentActivity appointment = appointmentForTwoServices();
        View book = appointment.findViewById(R.id.tvBookNow);
        // Book stays disabled until the terms box is ticked.
        assertFalse(book.isEnabled());
        ((CheckBox) appointment.findViewById(R.id.cbAcceptTerms)).setChecked(true);
        assertTrue(book.isEnabled());

        book.performClick();
        // Fields are checked in the order date, name, number, location, and each click reports
        // only the first one missing.
        assertEquals(Constant.valid_appointmentDateTime, ShadowToast.getTextOfLatestToast());
        pickDate(appointment);
        // The field shows the weekday, month, day and year followed by a 12-hour time.
        assertEquals("Wed, Jan 15, 2031 10:30 AM", text(appointment.getWindow().getDecorView(), R.id.etAppointmentDate));
        book.performClick();
        assertEquals(Constant.valid_name, ShadowToast.getTextOfLatestToast());
        fill(appointment, R.id.etName, "Cara");
        book.performClick();
        assertEquals(Constant.valid_number, ShadowToast.getTextOfLatestToast());
        fill(appointment, R.id.etNumber, "0241234567");
        book.performClick();
        assertEquals(Constant.valid_location, ShadowToast.getTextOfLatestToast());
        fill(appointment, R.id.etLocation, "Accra");
        book.performClick();
        // Booking is asynchronous, so the success toast is awaited before checking that the screen
        // finished.
        waitForToast("Appointment booked successfully");
        assertTrue(appointment.isFinishing());

        // Read back through the owner's list endpoint; only one booking exists in this test.
        JsonObject stored = form("appointment/list", "token", token, "status", "all").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Cara", stored.get("name").getAsString());
        assertEquals("2031-01-15 10:30:00", stored.get("start_time").getAsString());
        // End is start plus 225 minutes: 10:30 + 3h45 = 14:15.
        assertEquals("2031-01-15 14:15:00", stored.get("end_time").getAsString());
        assertEquals("120", stored.get("cost").getAsString());
        JsonObject braids = stored.getAsJsonArray("booking_services").get(0).getAsJsonObject();
        assertEquals(2, braids.get("quantity").getAsInt());
        // The Braids line keeps quantity 2 and its 180-minute total.
        assertEquals(180, braids.get("totalDuration").getAsInt());

        appointment.findViewById(R.id.ivBookingDetail).performClick();
        ExpertAvailabilityActivity availability = next(appointment, ExpertAvailabilityActivity.class);
        RecyclerView slots = availability.findViewById(R.id.rcvAdminExpert);
        // Two rows are expected: a day header and the new appointment.
        waitFor(() -> slots.getAdapter().getItemCount() == 2);
        // End times appear in 12-hour form, so 14:15 shows as 02:15. A new booking has the status
        // pending.
        assertEquals("02:15", text(row(slots, 1), R.id.tvAppointmentEndTime));
        assertEquals("pending", text(row(slots, 1), R.id.tvAppointmentStatus));
    }

    @Test
    public void singleServiceIsBookedWithoutAList() throws Exception {
        // Fetches the expert with its nested services straight from the server to build the extras
        // of a single-service booking.
        JsonObject expert = form("service/allByExpert", "expertId", String.valueOf(anna)).getAsJsonObject("data");
        Intent intent = new Intent(context, AppointmentActivity.class)
                .putExtra("editServiceInfo", new Gson().fromJson(expert.getAsJsonArray("services").get(0), ServiceInfo.class))
                .putExtra("editExpertInfo", new Gson().fromJson(expert, ExpertInfo.class));
        AppointmentActivity appointment = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        ((CheckBox) appointment.findViewById(R.id.cbAcceptTerms)).setChecked(true);
        pickDate(appointment);
        fill(appointment, R.id.etName, "Cara");
        fill(appointment, R.id.etNumber, "0241234567");
        fill(appointment, R.id.etLocation, "Accra");
        appointment.findViewById(R.id.tvBookNow).performClick();
        waitForToast("Appointment booked successfully");
        JsonObject stored = form("appointment/list", "token", token, "status", "all").getAsJsonArray("data").get(0).getAsJsonObject();
        // One Braids at quantity 1: 10:30 plus 90 minutes ends at 12:00, and the cost is 50.
        assertEquals("2031-01-15 12:00:00", stored.get("end_time").getAsString());
        assertEquals("50", stored.get("cost").getAsString());
    }

    @Test
    public void termsContactAndAvailabilityLinks() {
        AppointmentActivity appointment = appointmentForTwoServices();
        appointment.findViewById(R.id.tvTerms).performClick();
        TermsConditionActivity terms = next(appointment, TermsConditionActivity.class);
        // The WebView loaded exactly the URL that the terms screen reports.
        assertEquals(terms.getUrl(), shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

        appointment.findViewById(R.id.llContact).performClick();
        // startedIntent is used here because the dial intent has no component, which next would
        // reject.
        Intent dial = startedIntent(appointment);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: Uri is built from the contact number shown on screen.
        assertEquals("tel:" + text(appointment.getWindow().getDecorView(), R.id.tvContact), dial.getData().toString());

        appointment.findViewById(R.id.ivBookingDetail).performClick();
        ExpertAvailabilityActivity availability = next(appointment, ExpertAvailabilityActivity.class);
        assertEquals("Anna", text(availability.getWindow().getDecorView(), R.id.tvTitle));
        // With no bookings, the empty message becomes visible once the reply arrives.
        waitFor(() -> availability.findViewById(R.id.tvNoRecord).getVisibility() == View.VISIBLE);
        assertEquals("No Bookings!", text(availability.getWindow().getDecorView(), R.id.tvNoRecord));
    }

    @Test
    public void availabilityGroupsAppointmentsByDayWithStatusColours() throws Exception {
        // The later-day booking is created first, yet the list must still show the earlier day
        // first.
        seedBooking(anna, "Cara", "2031-01-16 09:00:00", "2031-01-16 10:30:00");
        String first = seedBooking(anna, "Cara", "2031-01-15 10:30:00", "2031-01-15 12:00:00");
        seedBooking(anna, "Cara", "2031-01-15 13:00:00", "2031-01-15 14:30:00");
        // Accepting this booking makes it show as busy; the third booking stays pending.
        form("appointment/confirmAppointment", "token", token, "id", first, "status", "accept");

        Intent intent = new Intent(context, ExpertAvailabilityActivity.class)
                .putExtra("expertName", "Anna").putExtra("expertId", String.valueOf(anna));
        ExpertAvailabilityActivity availability = Robolectric.buildActivity(ExpertAvailabilityActivity.class, intent).setup().get();
        RecyclerView list = availability.findViewById(R.id.rcvAdminExpert);
        // Five rows: a header, the two appointments of the earlier day, a header, then the one
        // appointment of the later day.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Positions 0 and 3 report view type 0, which is the header type in this list.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(3));
        assertEquals("Wed, Jan 15, 2031", text(row(list, 0), R.id.tvBookTimeHeader));
        assertEquals("Thu, Jan 16, 2031", text(row(list, 3), R.id.tvBookTimeHeader));
        assertEquals("10:30", text(row(list, 1), R.id.tvAppointmentStartTime));
        // The 13:00 booking in row 2 is shown with PM.
        assertEquals("PM", text(row(list, 2), R.id.tvAppointmentStartTimeAM));
        com.talvibex.widget.CustomTextView busy = row(list, 1).findViewById(R.id.tvAppointmentStatus);
        com.talvibex.widget.CustomTextView pending = row(list, 2).findViewById(R.id.tvAppointmentStatus);
        assertEquals("busy", busy.getText().toString());
        assertEquals(context.getColor(R.color.book_red), busy.getCurrentTextColor());
        // An accepted booking reads busy in red; a pending one is gray.
        assertEquals(context.getColor(R.color.gray_light), pending.getCurrentTextColor());
    }
}
