/*
 * Base for the app's Robolectric tests. Before each test a fresh stub server is started through
 * AppStart.startHost, and after the test it is stopped, so every test begins with an empty server.
 * Tests seed data by posting to the server directly with OkHttp, then drive screens through
 * Robolectric. They call waitFor to run the main looper until asynchronous Retrofit answers have
 * been applied. next and startedIntent follow a launch from one activity to the screen it started,
 * and row lays out a RecyclerView so that its view holders exist.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvibex.common.SessionManager;
import com.talvibex.stub.ApiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Starts a fresh stand-in server for each test and points ApiClient's setting at it; helpers to
 * seed it over HTTP, wait for answers on the main looper and follow started activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Replaced by startServer before each test body; its baseUrl is where the posting helpers
     * below send requests.
     */
    protected ApiStubServer server;
    /**
     * The Robolectric application, used for session storage and for resolving colours in
     * assertions.
     */
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = AppStart.startHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs main-looper tasks until the condition holds; Retrofit answers arrive there. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds and polls about every 20 ms, because server replies arrive on
        // another thread and are applied only when the main looper is idled.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idling before the check runs any queued callbacks, so a condition that pending work
            // satisfies passes on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure message includes the latest toast text, to show what the screen last
        // reported.
        throw new AssertionError("condition not met in time; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last intent that from started for one of this app's screens, or null. */
    protected static Intent startedIntent(Activity from) {
        Intent intent;
        do {
            // Each getNextStartedActivity call removes that intent from the queue. The loop skips
            // intents that have no component and an action ending in REQUEST_PERMISSIONS, so only
            // screen launches are returned.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getAction() != null
                && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    /** The screen that from started last, created and resumed as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = startedIntent(from);
        assertNotNull("no activity started", intent);
        // Comparing class names makes a launch of the wrong screen fail with both names shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start, resume and visible with the launch
        // intent, so its extras reach the screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The row at position, laid out as the screen would show it. */
    protected static View row(RecyclerView list, int position) {
        // Measures at 1080 px wide and up to 20000 px high so that every row of a short test list
        // gets laid out. A position that is not laid out has no holder, and the call would then
        // throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the image picker that activity opened, as the system picker would. */
    protected static void pick(Activity activity, Uri picture) {
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Checks the action first, so a screen that opened something other than a content picker
        // fails here.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Delivers RESULT_OK with the picture Uri as the result data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    protected static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Posts directly to the server without going through the app and parses the whole reply as a
     * JSON object; a reply that is not an object throws.
     */
    protected JsonObject post(String endpoint, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(server.baseUrl() + endpoint).post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    protected JsonObject form(String endpoint, String... keyValues) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException
        // when it reaches the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.add(keyValues[i], keyValues[i + 1]);
        }
        return post(endpoint, body.build());
    }

    /** Logs the owner in on the server and stores the session as LogInActivity does. */
    protected String loginOwner() throws IOException {
        // The pin login returns the token that each seeding call passes along.
        String token = form("login", "pin", "1234").get("token").getAsString();
        SessionManager session = new SessionManager(context);
        session.setKey(SessionManager.ACCESS_TOKEN, token);
        // Storing the token and the owner flag makes screens built later in the test open with
        // this session.
        session.setKey(SessionManager.OWNER_VIEW, true);
        return token;
    }

    protected int seedExpert(String token, String name) throws IOException {
        // Returns the id the server assigns to the new expert, read from data.id.
        return post("expert/add", multipart("token", token, "name", name, "gender", "female",
                "rating", "4", "description", name + " styles hair").build())
                .getAsJsonObject("data").get("id").getAsInt();
    }

    protected int seedService(String token, int expertId, String name, String category, String minutes, String cost) throws IOException {
        // Adds a three-byte PNG part named images[] next to the text fields, then returns the new
        // service's id.
        return post("service/add", multipart("token", token, "expert_id", String.valueOf(expertId), "name", name,
                "category_id", category, "duration", minutes, "cost", cost)
                .addFormDataPart("images[]", "pic.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build()).getAsJsonObject("data").get("id").getAsInt();
    }

    /** A booking of two Braids (100, 180 minutes) as AppointmentActivity posts it; returns its id. */
    protected String seedBooking(int expertId, String name, String start, String end) throws IOException {
        // Cost 100 and duration 180 are the totals for two Braids, matching the single services
        // entry. start_time and end_time are sent as given and are not checked against those 180
        // minutes.
        return form("appointment/add", "name", name, "mobile", "0241234567", "gender", "Female", "location", "Accra",
                "requirements", "Long braids", "start_time", start, "end_time", end, "cost", "100", "duration", "180",
                "expertName", "Anna", "expert_id", String.valueOf(expertId), "services",
                "[{\"serviceName\":\"Braids\",\"category_id\":\"1\",\"quantity\":2,\"totalCost\":100,\"totalDuration\":180}]")
                .getAsJsonObject("data").get("id").getAsString();
    }

    protected static MultipartBody.Builder multipart(String... keyValues) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < keyValues.length; i += 2) {
            // Each pair becomes a plain text part; returning the builder lets callers add file
            // parts before build.
            body.addFormDataPart(keyValues[i], keyValues[i + 1]);
        }
        return body;
    }
}
