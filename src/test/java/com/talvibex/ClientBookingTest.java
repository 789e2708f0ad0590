/*
 * Robolectric tests walk the client booking path: services home, a category's expert list, an
 * expert's detail with service ticking and filtering, then the appointment and service detail
 * screens. Before each test, seed logs in with the owner PIN and creates two experts and three
 * services through the backend helpers inherited from AppTestBase. It also flags the session as a
 * user view. Each test moves between screens with next() and passes waitFor the condition that
 * marks a finished asynchronous load before it asserts on views.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import android.app.AlertDialog;
import android.widget.CheckBox;

import androidx.viewpager2.widget.ViewPager2;

import com.talvibex.activity.admin.expert.ExpertDetailActivity;
import com.talvibex.activity.user.AppointmentActivity;
import com.talvibex.activity.user.ServiceDetailActivity;
import com.talvibex.common.Constant;
import com.talvibex.activity.user.ExpertListActivity;
import com.talvibex.activity.user.MainServicesActivity;
import com.talvibex.common.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ClientBookingTest extends AppTestBase {


    @Before
    public void seed() throws Exception {
        // The login reply carries the access token that every seeding call below needs.
        String token = form("login", "pin", "1234").get("token").getAsString();
        int anna = seedExpert(token, "Anna");
        int bella = seedExpert(token, "Bella");
        // The three strings are category id, duration in minutes and price: category 1 is Hair, 90
        // minutes later shows as "1hrs 30min", and 50 shows as "50 GH₵". With Bella's Cut also in
        // category 1, the Hair list has two experts, and no expert has a makeup service.
        seedService(token, anna, "Braids", "1", "90", "50");
        seedService(token, anna, "Manicure", "2", "45", "20");
        seedService(token, bella, "Cut", "1", "30", "15");
        // USER_VIEW makes the expert screens show client controls (filter and schedule) and hide
        // owner actions.
        new SessionManager(context).setKey(SessionManager.USER_VIEW, true);
    }

    private MainServicesActivity home() {
        return Robolectric.buildActivity(MainServicesActivity.class).setup().get();
    }

    @Test
    public void categoryListsItsExpertsOrTheNoRecordLabel() {
        MainServicesActivity home = home();
        home.findViewById(R.id.tvHair).performClick();
        ExpertListActivity hair = next(home, ExpertListActivity.class);
        assertEquals("Hair", text(hair.getWindow().getDecorView(), R.id.tvTitle));
        RecyclerView list = hair.findViewById(R.id.rcvAdminExpert);
        // The adapter is only set once the expert list has loaded, so counting rows earlier would
        // fail.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Anna", text(row(list, 0), R.id.tvTittle));

        home.findViewById(R.id.tvMakeup).performClick();
        ExpertListActivity makeup = next(home, ExpertListActivity.class);
        // No seeded service is in the makeup category, so the list stays empty and the no-record
        // label appears instead.
        waitFor(() -> makeup.findViewById(R.id.tvNoRecord).getVisibility() == View.VISIBLE);
        assertEquals("Makeup", text(makeup.getWindow().getDecorView(), R.id.tvTitle));
    }

    /** Hair, then the first expert (Anna), as a client would. */
    private ExpertDetailActivity annaDetail() {
        MainServicesActivity home = home();
        home.findViewById(R.id.tvHair).performClick();
        ExpertListActivity hair = next(home, ExpertListActivity.class);
        RecyclerView list = hair.findViewById(R.id.rcvAdminExpert);
        waitFor(() -> list.getAdapter() != null);
        row(list, 0).performClick();
        ExpertDetailActivity detail = next(hair, ExpertDetailActivity.class);
        // The main group turns visible only after the expert's profile has loaded.
        waitFor(() -> detail.findViewById(R.id.mainGroup).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Opens the filter dialog, leaves exactly the given boxes ticked and presses Done; with no
     * boxes, every category ends up unticked.
     */
    private static void filter(ExpertDetailActivity detail, int... boxes) {
        detail.findViewById(R.id.ivFilter).performClick();
        AlertDialog dialog = detail.getDialog();
        // Clearing all four boxes first makes the result depend only on the arguments, not on what
        // an earlier call left ticked.
        for (int box : new int[]{R.id.cbHair, R.id.cbNail, R.id.cbMakeUp, R.id.cbShowAll}) {
            ((CheckBox) dialog.findViewById(box)).setChecked(false);
        }
        for (int box : boxes) {
            ((CheckBox) dialog.findViewById(box)).setChecked(true);
        }
        dialog.findViewById(R.id.tvDone).performClick();
    }

    private static int serviceCount(ExpertDetailActivity detail) {
        RecyclerView services = detail.findViewById(R.id.rcvService);
        // Returns 0 while no adapter has been set, so waitFor can poll this before the first load.
        return services.getAdapter() == null ? 0 : services.getAdapter().getItemCount();
    }

    @Test
    public void expertDetailShowsProfileAndCategoryServices() {
        ExpertDetailActivity detail = annaDetail();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Anna", text(screen, R.id.tvProviderName));
        assertEquals("Female", text(screen, R.id.tvProviderGenderValue));
        RecyclerView services = detail.findViewById(R.id.rcvService);
        // Only Braids is listed: the detail opens filtered to the Hair category chosen on home,
        // which leaves out Manicure in category 2.
        assertEquals(1, services.getAdapter().getItemCount());
        assertEquals("Braids", text(row(services, 0), R.id.tvServiceTitle));
        assertEquals("1hrs 30min", text(row(services, 0), R.id.tvServiceDuration));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivFilter).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ivActions).getVisibility());
    }

    @Test
    public void checkingServicesCountsThemAndFilterReloads() {
        ExpertDetailActivity detail = annaDetail();
        // Nothing is ticked yet, so scheduling is refused with a toast.
        detail.findViewById(R.id.tvScheduleAppointment).performClick();
        assertEquals("No Service Selected", ShadowToast.getTextOfLatestToast());
        // Tapped while the services are still loading.
        ShadowToast.reset();
        // This second copy is only created, not started, so its services have not loaded, and
        // scheduling must still be refused.
        Robolectric.buildActivity(ExpertDetailActivity.class, detail.getIntent()).create().get()
                .findViewById(R.id.tvScheduleAppointment).performClick();
        assertEquals("No Service Selected", ShadowToast.getTextOfLatestToast());

        RecyclerView services = detail.findViewById(R.id.rcvService);
        ((CheckBox) row(services, 0).findViewById(R.id.cbServiceSelected)).setChecked(true);
        // Ticking a service reveals its quantity counter and adds the ticked count to the schedule
        // button label.
        assertEquals(View.VISIBLE, row(services, 0).findViewById(R.id.llCounter).getVisibility());
        assertEquals("Schedule Appointment(1)", text(detail.getWindow().getDecorView(), R.id.tvScheduleAppointment));
        row(services, 0).findViewById(R.id.tvIncrease).performClick();
        assertEquals("2", text(row(services, 0), R.id.tvCount));

        // Show All lists both of Anna's services, Braids and Manicure.
        filter(detail, R.id.cbShowAll);
        waitFor(() -> serviceCount(detail) == 2);
        // With every box unticked, Done is refused with a toast and the list keeps its rows.
        filter(detail);
        assertEquals("Please select any category for filter.", ShadowToast.getTextOfLatestToast());
        filter(detail, R.id.cbNail);
        waitFor(() -> serviceCount(detail) == 1);
        assertEquals("Manicure", text(row(services, 0), R.id.tvServiceTitle));

        ((CheckBox) row(services, 0).findViewById(R.id.cbServiceSelected)).setChecked(true);
        detail.findViewById(R.id.tvScheduleAppointment).performClick();
        AppointmentActivity appointment = next(detail, AppointmentActivity.class);
        // The appointment screen joins the chosen service names with a trailing ", ", so one
        // service reads "Manicure, ".
        assertEquals("Manicure, ", text(appointment.getWindow().getDecorView(), R.id.tvServiceType));

        // Anna has no makeup service: the nails rows give way to the no-record label.
        filter(detail, R.id.cbMakeUp);
        waitFor(() -> detail.findViewById(R.id.tvNoRecord).getVisibility() == View.VISIBLE);
        assertEquals(0, serviceCount(detail));
        detail.onBackPressed();
        // After back, the shared category id still holds "1", the Hair category picked on home,
        // and not a later filter choice.
        assertEquals("1", Constant.categoryId);
    }

    @Test
    public void serviceDetailShowsTheServiceAndSchedulesIt() {
        ExpertDetailActivity detail = annaDetail();
        row(detail.findViewById(R.id.rcvService), 0).performClick();
        ServiceDetailActivity service = next(detail, ServiceDetailActivity.class);
        View screen = service.getWindow().getDecorView();
        // The service pager holds one image for the seeded service.
        assertEquals(1, ((ViewPager2) service.findViewById(R.id.vpServiceImage)).getAdapter().getItemCount());
        assertEquals("Hair", text(screen, R.id.tvServiceCategory));
        assertEquals("Braids", text(screen, R.id.tvServiceType));
        assertEquals("50 GH\u20b5", text(screen, R.id.tvServiceCost));
        // This screen spaces the duration as "1 hrs 30 min", unlike the "1hrs 30min" on the list
        // rows and the appointment screen.
        assertEquals("1 hrs 30 min", text(screen, R.id.tvServiceDuration));
        assertEquals("Anna", text(screen, R.id.tvServiceExpert));
        // The seeded service's description shows as "--".
        assertEquals("--", text(screen, R.id.tvDesc));

        service.findViewById(R.id.tvScheduleAppointment).performClick();
        AppointmentActivity appointment = next(service, AppointmentActivity.class);
        assertEquals("1hrs 30min", text(appointment.getWindow().getDecorView(), R.id.tvServiceDuration));

        // Rebuilding the same screen with OWNER_VIEW set hides the schedule button.
        new SessionManager(context).setKey(SessionManager.OWNER_VIEW, true);
        ServiceDetailActivity owner = Robolectric.buildActivity(ServiceDetailActivity.class, service.getIntent()).setup().get();
        assertEquals(View.GONE, owner.findViewById(R.id.tvScheduleAppointment).getVisibility());
    }
}
