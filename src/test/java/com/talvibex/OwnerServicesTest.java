/*
 * Tests how the owner adds and edits services for one seeded expert. The expert detail screen
 * opens AddServiceActivity for a new or existing service, and the form checks its fields in a
 * fixed order with one toast each. Pictures are picked into four fixed slots through the system
 * picker, and each save is checked by reading the server's service list back. A save against a
 * server that answers 500 keeps the form open, while a successful one finishes it, and the detail
 * list reloads once the form's result is handed back. A third test checks that a large picture is
 * compressed into a TalviBex folder on external storage while an undecodable one is uploaded as
 * picked.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvibex.activity.admin.expert.ExpertDetailActivity;
import com.talvibex.activity.admin.service.AddServiceActivity;
import com.talvibex.rest.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

public class OwnerServicesTest extends AppTestBase {

    /**
     * Set before each test; detail is only set by openDetail, so the large-picture test never uses
     * it.
     */
    private String token;
    private int anna;
    private ExpertDetailActivity detail;

    @Before
    public void owner() throws Exception {
        token = loginOwner();
        anna = seedExpert(token, "Anna");
    }

    private void openDetail() {
        Intent intent = new Intent(context, ExpertDetailActivity.class).putExtra("page_title", "Expert").putExtra("expertId", anna);
        detail = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        // mainGroup turning visible is the sign used here that the expert's data has been shown.
        waitFor(() -> detail.findViewById(R.id.mainGroup).getVisibility() == View.VISIBLE);
    }

    private static RecyclerView slots(AddServiceActivity form) {
        return form.findViewById(R.id.rcvSelectedImage);
    }

    /**
     * Tapping a slot row starts the picker, and the base class's pick then answers that request
     * with the picture.
     */
    private static void pick(AddServiceActivity form, int slot, Uri picture) {
        row(slots(form), slot).performClick();
        pick((Activity) form, picture);
    }

    private JsonArray services() throws Exception {
        // Reads the expert's services straight from the server, from data.services in the reply.
        return form("service/allByExpert", "expertId", String.valueOf(anna)).getAsJsonObject("data").getAsJsonArray("services");
    }

    private void reloadDetail(Intent request, int count) {
        // Hands RESULT_OK back for the captured request, as the closing form would. Waiting for
        // the expected row count shows that the detail screen reloads on that result.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, null);
        RecyclerView list = detail.findViewById(R.id.rcvService);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    @Test
    public void addServiceValidatesAndSavesWithPictures() throws Exception {
        openDetail();
        detail.findViewById(R.id.ivAddService).performClick();
        // The request is peeked before next() takes it, because reloadDetail needs it later.
        Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
        AddServiceActivity add = next(detail, AddServiceActivity.class);
        assertEquals(4, slots(add).getAdapter().getItemCount());
        View save = add.findViewById(R.id.tvSave);
        // Each save click shows only the first failing check, in this order: category, type,
        // duration, minutes, cost.
        save.performClick();
        assertEquals("Select service category", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.etServiceCategoryOption).performClick();
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 shows as "Nails"; the service saved below gets category_id "2".
        shadowOf(categories.getListView()).performItemClick(1);
        assertEquals("Nails", ((EditText) add.findViewById(R.id.etServiceCategoryOption)).getText().toString());
        save.performClick();
        assertEquals("Enter service type", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.etServiceType, "Gel nails");
        save.performClick();
        assertEquals("Enter service duration", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.etServiceDurationHrs, "1");
        // 75 minutes is over 59, so the save is refused.
        fill(add, R.id.etServiceDurationMin, "75");
        save.performClick();
        assertEquals("Minutes can be grater than 59", ShadowToast.getTextOfLatestToast());
        // 1 hour and 5 minutes is stored as 1×60+5 = 65, the duration checked after saving.
        fill(add, R.id.etServiceDurationMin, "5");
        save.performClick();
        assertEquals("Enter service cost", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.etServiceCost, "35");

        pick(add, 0, TestImages.picture("a.png", 40, 40, false));
        pick(add, 1, TestImages.picture("b.png", 40, 40, false));
        // The count stays 4 after two picks because pictures fill the fixed slots rather than
        // adding rows.
        assertEquals(4, slots(add).getAdapter().getItemCount());
        // Removing slot 1's picture hides its remove button and leaves one picture, so the saved
        // service has 1 image.
        row(slots(add), 1).findViewById(R.id.ivRemove).performClick();
        assertEquals(View.GONE, row(slots(add), 1).findViewById(R.id.ivRemove).getVisibility());

        // A server error answers the save: the form stays open for another try.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, and every request is answered 500 with no body
        // (length -1).
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty(ApiClient.URL_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort() + "/api/");
        save.performClick();
        waitForToast("Response Failure");
        failing.stop(0);
        // Points ApiClient back at the test server, so the next save reaches it and finishes the
        // form.
        System.setProperty(ApiClient.URL_PROPERTY, server.baseUrl());
        assertFalse(add.isFinishing());
        save.performClick();
        waitFor(add::isFinishing);

        JsonObject saved = services().get(0).getAsJsonObject();
        // "65" and "2" are the 1 h 5 min duration and the category chosen above.
        assertEquals("65", saved.get("duration").getAsString());
        assertEquals("2", saved.get("category_id").getAsString());
        assertEquals(1, saved.getAsJsonArray("images").size());
        reloadDetail(request, 1);
    }

    @Test
    public void editRemovesAndAddsPicturesAndDeleteRemovesTheRow() throws Exception {
        // The edit form shows this service as Hair, 2 h 30 min and cost 50, so its 150 minutes
        // appear as 2×60+30.
        int braids = seedService(token, anna, "Braids", "1", "150", "50");
        seedService(token, anna, "Cut", "1", "30", "15");
        openDetail();
        RecyclerView list = detail.findViewById(R.id.rcvService);
        // Row 0 is Braids; the edit form must open with its stored values.
        row(list, 0).findViewById(R.id.ivEditService).performClick();
        Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
        AddServiceActivity edit = next(detail, AddServiceActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("Hair", text(form, R.id.etServiceCategoryOption));
        assertEquals("2", text(form, R.id.etServiceDurationHrs));
        assertEquals("30", text(form, R.id.etServiceDurationMin));
        assertEquals("50", text(form, R.id.etServiceCost));
        // The name of the seeded picture is read before the edit so the test can check afterwards
        // that it is gone.
        String oldPicture = services().get(0).getAsJsonObject().getAsJsonArray("images").get(0).getAsJsonObject().get("name").getAsString();

        row(slots(edit), 0).findViewById(R.id.ivRemove).performClick();
        pick(edit, 0, TestImages.picture("c.png", 40, 40, false));
        // Changing only the minutes gives 2×60+45 = 165, while the id stays that of Braids.
        fill(edit, R.id.etServiceDurationMin, "45");
        edit.findViewById(R.id.tvSave).performClick();
        waitFor(edit::isFinishing);

        JsonObject saved = services().get(0).getAsJsonObject();
        assertEquals(braids, saved.get("id").getAsInt());
        assertEquals("165", saved.get("duration").getAsString());
        JsonArray pictures = saved.getAsJsonArray("images");
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0).getAsJsonObject().get("name").getAsString().endsWith("c.png"));
        // The old picture no longer appears anywhere in the saved image list.
        assertTrue(!pictures.toString().contains(oldPicture));
        // The detail list still has both services after the edit.
        reloadDetail(request, 2);

        // Row 1 is Cut; the confirm dialog here is the framework AlertDialog, unlike the AppCompat
        // dialog of the category list.
        row(list, 1).findViewById(R.id.ivDeleteService).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work of the confirm click before waiting for the list to drop to one
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, services().size());
        assertEquals("Braids", text(row(list, 0), R.id.tvServiceTitle));
    }

    @Test
    public void largePicturesAreCompressedIntoTheAppFolder() throws Exception {
        // The form is opened directly with only expertId, with no detail screen behind it.
        Intent intent = new Intent(context, AddServiceActivity.class).putExtra("expertId", anna);
        AddServiceActivity add = Robolectric.buildActivity(AddServiceActivity.class, intent).setup().get();
        add.findViewById(R.id.etServiceCategoryOption).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        fill(add, R.id.etServiceType, "Braids");
        fill(add, R.id.etServiceDurationHrs, "1");
        fill(add, R.id.etServiceDurationMin, "0");
        fill(add, R.id.etServiceCost, "50");
        // A 1500×1500 noisy PNG is a large file, and the damaged file is 3 MiB of bytes that no
        // decoder accepts.
        pick(add, 0, TestImages.picture("large.png", 1500, 1500, true));
        // A file that can't be decoded is sent as picked.
        pick(add, 1, TestImages.damaged("damaged.jpg"));
        add.findViewById(R.id.tvSave).performClick();
        waitFor(add::isFinishing);
        // Exactly one file in the TalviBex folder means only the large picture was written there,
        // yet both pictures reach the server.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "TalviBex").list().length);
        assertEquals(2, services().get(0).getAsJsonObject().getAsJsonArray("images").size());
    }
}
