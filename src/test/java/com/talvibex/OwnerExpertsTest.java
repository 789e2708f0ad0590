/*
 * Tests the owner's expert management against the backend, logged in as the owner before each
 * test. The tests cover the expert list, the detail screen in owner mode, and add-expert
 * validation. They also cover picture upload with downscaling, editing and removing the picture,
 * and deleting an expert. Results are checked both on screen and by reading records back from the
 * server with the saved token and the helpers below.
 */
package com.talvibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvibex.activity.admin.AdminMainActivity;
import com.talvibex.activity.admin.booking.ExpertAvailabilityActivity;
import com.talvibex.activity.admin.expert.AddExpertActivity;
import com.talvibex.activity.admin.expert.ExpertDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

public class OwnerExpertsTest extends AppTestBase {

    private String token;

    @Before
    public void owner() throws Exception {
        token = loginOwner();
    }

    private AdminMainActivity home() {
        return Robolectric.buildActivity(AdminMainActivity.class).setup().get();
    }

    /**
     * Waits until the list's adapter exists and holds exactly count rows, so it can also wait for
     * a reload to reach a new size.
     */
    private static RecyclerView expertList(Activity home, int count) {
        RecyclerView list = home.findViewById(R.id.rcvAdminExpert);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Fetches the image at the URL stored in the server record, returning the bytes the server
     * kept.
     */
    private byte[] upload(JsonObject expert) throws Exception {
        try (InputStream in = new URL(expert.get("image").getAsString()).openStream()) {
            return in.readAllBytes();
        }
    }

    private JsonObject expert(int id) throws Exception {
        // Reads one expert's record from the service/allByExpert reply; the tests use its image
        // field.
        return form("service/allByExpert", "token", token, "expertId", String.valueOf(id)).getAsJsonObject("data");
    }

    /**
     * A PNG holds an 8-byte signature, a 4-byte chunk length and the 4-byte "IHDR" type, so the
     * width sits big-endian in bytes 16 to 19; a width of 750 is 0x000002EE, stored as 0, 0, 2,
     * 0xEE.
     */
    private static int pngWidth(byte[] png) {
        return ((png[16] & 0xFF) << 24) | ((png[17] & 0xFF) << 16) | ((png[18] & 0xFF) << 8) | (png[19] & 0xFF);
    }

    @Test
    public void listOpensAvailabilityAndOwnerDetail() throws Exception {
        seedExpert(token, "Anna");
        AdminMainActivity home = home();
        RecyclerView list = expertList(home, 1);
        // Tapping the name opens the availability screen, while tapping the rest of the row opens
        // the detail.
        row(list, 0).findViewById(R.id.tvTittle).performClick();
        ExpertAvailabilityActivity availability = next(home, ExpertAvailabilityActivity.class);
        assertEquals("Anna", text(availability.getWindow().getDecorView(), R.id.tvTitle));

        row(list, 0).performClick();
        ExpertDetailActivity detail = next(home, ExpertDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.mainGroup).getVisibility() == View.VISIBLE);
        // In owner mode the detail shows the actions and add-service buttons and hides the
        // client's schedule and filter controls.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivActions).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivAddService).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tvScheduleAppointment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ivFilter).getVisibility());
    }

    @Test
    public void addExpertValidatesAndUploadsThePicture() throws Exception {
        ActivityController<AdminMainActivity> controller = Robolectric.buildActivity(AdminMainActivity.class).setup();
        AdminMainActivity home = controller.get();
        // The list starts empty; waiting here means the later check for one row proves a reload.
        expertList(home, 0);
        home.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_add_expert));
        AddExpertActivity add = next(home, AddExpertActivity.class);
        View save = add.findViewById(R.id.tvSave);
        save.performClick();
        // Validation runs in order (name, rating, description), and each save is stopped at the
        // first check that fails.
        assertEquals("Enter expert name", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.etName, "Dora");
        fill(add, R.id.etRating, "6");
        save.performClick();
        // Ratings outside 1 to 5 are refused, as both 6 and 0 show.
        assertEquals("Enter expert rating between 1-5", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.etRating, "0");
        save.performClick();
        assertEquals("Enter expert rating between 1-5", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.etRating, "5");
        save.performClick();
        // The description toast text ends with a space.
        assertEquals("Enter expert description ", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.etDescription, "Colour specialist");

        Uri small = TestImages.picture("small.png", 64, 64, false);
        add.findViewById(R.id.ivExpertProfileEdit).performClick();
        pick(add, small);
        save.performClick();
        waitFor(add::isFinishing);
        ExpertDetailActivity detail = next(add, ExpertDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.mainGroup).getVisibility() == View.VISIBLE);
        assertEquals("Dora", text(detail.getWindow().getDecorView(), R.id.tvProviderName));

        JsonObject dora = form("expert/all", "token", token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("5", dora.get("rating").getAsString());
        // No gender button was touched, and the saved record holds "male".
        assertEquals("male", dora.get("gender").getAsString());
        // A small picture is uploaded exactly as the copy the picker saved into the cache
        // directory under a "picked_" name.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new java.io.File(
                add.getCacheDir(), "picked_small.png").toPath()), upload(dora));

        // Pausing and resuming the home screen reloads the list, which now holds the new expert.
        controller.pause().resume();
        expertList(home, 1);
    }

    /** Adds an expert with the given picture through the form; returns the server's record. */
    private JsonObject addWithPicture(String name, Uri picture) throws Exception {
        Intent intent = new Intent(context, AddExpertActivity.class).putExtra("page_title", "Add Expert");
        AddExpertActivity add = Robolectric.buildActivity(AddExpertActivity.class, intent).setup().get();
        fill(add, R.id.etName, name);
        fill(add, R.id.etRating, "4");
        fill(add, R.id.etDescription, "Nails");
        add.findViewById(R.id.ivExpertProfileEdit).performClick();
        pick(add, picture);
        add.findViewById(R.id.tvSave).performClick();
        waitFor(add::isFinishing);
        JsonArray experts = form("expert/all", "token", token).getAsJsonArray("data");
        // Takes the last record of the list as the expert just added.
        return experts.get(experts.size() - 1).getAsJsonObject();
    }

    @Test
    public void largePicturesAreScaledDownBeforeUpload() throws Exception {
        Uri large = TestImages.picture("large.png", 1500, 1500, true);
        // The picture is at least 2 MiB, that is 2 × 1024 × 1024 = 2,097,152 bytes, so it is large
        // enough to be scaled down.
        assertTrue(TestImages.size(large) >= 2 * 1024 * 1024);
        // The 1500-pixel-wide picture arrives 750 pixels wide, half its width.
        assertEquals(750, pngWidth(upload(addWithPicture("Eve", large))));

        // A file that can't be decoded is sent as picked.
        Uri damaged = TestImages.damaged("damaged.jpg");
        // The upload has exactly the damaged file's length.
        assertEquals(TestImages.size(damaged), upload(addWithPicture("Fay", damaged)).length);
    }

    @Test
    public void editReplacesOrRemovesThePictureAndDeleteRemovesTheExpert() throws Exception {
        int anna = seedExpert(token, "Anna");
        Intent intent = new Intent(context, ExpertDetailActivity.class).putExtra("page_title", "Expert").putExtra("expertId", anna);
        ExpertDetailActivity detail = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.mainGroup).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.ivActions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_Profile_Edit));
        // The edit request intent is kept so its result can be delivered back to the detail screen
        // later.
        Intent editRequest = shadowOf(detail).peekNextStartedActivityForResult().intent;
        AddExpertActivity edit = next(detail, AddExpertActivity.class);
        assertEquals("Anna", text(edit.getWindow().getDecorView(), R.id.etName));
        assertEquals("4", text(edit.getWindow().getDecorView(), R.id.etRating));
        // The edit form opens filled with the stored name, rating and gender.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.rbFemale)).isChecked());
        fill(edit, R.id.etName, "Anna Mae");
        edit.findViewById(R.id.ivExpertProfileEdit).performClick();
        pick(edit, TestImages.picture("new.png", 32, 32, false));
        edit.findViewById(R.id.tvSave).performClick();
        waitFor(edit::isFinishing);
        // A successful edit finishes with RESULT_OK, and the server now points at the newly picked
        // file.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(expert(anna).get("image").getAsString().endsWith("new.png"));

        // Delivering the OK result makes the detail screen reload and show the new name.
        shadowOf(detail).receiveResult(editRequest, Activity.RESULT_OK, null);
        waitFor(() -> "Anna Mae".equals(text(detail.getWindow().getDecorView(), R.id.tvProviderName)));

        detail.findViewById(R.id.ivActions).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_Profile_Edit));
        AddExpertActivity again = next(detail, AddExpertActivity.class);
        again.findViewById(R.id.ivExpertProfileEdit).performClick();
        // The picture dialog's remove option clears the image, and saving then stores an empty
        // image field.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivRemoveImage).performClick();
        again.findViewById(R.id.tvSave).performClick();
        waitFor(again::isFinishing);
        assertEquals("", expert(anna).get("image").getAsString());

        detail.findViewById(R.id.ivActions).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_Profile_Delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending work lets the delete go through before the test waits
        // for the screen to finish.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(detail::isFinishing);
        assertEquals(0, form("expert/all", "token", token).getAsJsonArray("data").size());
        // After deletion the server answers with success false for the removed expert's id.
        assertFalse(form("service/allByExpert", "expertId", String.valueOf(anna)).get("success").getAsBoolean());
    }
}
