/*
 * Calls FcmMessagingService directly with data messages and token refreshes. A message posts a
 * notification titled with the customer name and showing the service name, and tapping it opens
 * BookingDetailActivity for that booking id. A later message updates the same notice to point at
 * the newer booking. A new token reaches the server as a device record, and the test expects one
 * record after a token sent before login and another sent after it.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.talvibex.activity.admin.booking.BookingDetailActivity;
import com.talvibex.fcm.FcmMessagingService;
import com.talvibex.model.BookItemInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class PushNoticeTest extends AppTestBase {

    @Test
    public void dataMessagePostsNoticeThatOpensTheBooking() {
        // Building the service through Robolectric gives it a context, so onMessageReceived can be
        // called without Firebase.
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("owner").addData("id", "7").addData("name", "Cara")
                .addData("serviceName", "Braids").addData("start_time", "2031-01-15 10:30:00").addData("status", "pending").build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is posted under id 0; the second message is also read at id 0.
        Notification notice = shadowOf(manager).getNotification(0);
        assertEquals("Cara", shadowOf(notice).getContentTitle().toString());
        assertEquals("Braids", shadowOf(notice).getContentText().toString());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(BookingDetailActivity.class.getName(), open.getComponent().getClassName());
        // Launching the saved intent checks that BookingDetailActivity can show the booking from
        // its extras.
        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, open).setup().get();
        assertEquals("Cara", text(detail.getWindow().getDecorView(), R.id.tvCustomerName));
        // The "id" data string "7" arrives as the Integer 7 inside the BookItemInfo extra.
        assertEquals(7, ((BookItemInfo) open.getParcelableExtra("bookInfo")).getId().intValue());

        // A second booking while the first notice is untapped: its notice opens the second one.
        service.onMessageReceived(new RemoteMessage.Builder("owner").addData("id", "8").addData("name", "Dina").build());
        // The second message carries only id and name, and the notice at id 0 must now open
        // booking 8, not booking 7.
        open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(8, ((BookItemInfo) open.getParcelableExtra("bookInfo")).getId().intValue());
    }

    @Test
    public void newTokenReachesTheServerWhenLoggedIn() throws Exception {
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        // Sent before any login; only one device is expected on the server at the end.
        service.onNewToken("before-login");
        loginOwner();
        service.onNewToken("push-1");
        // The toast text starts with a space and is matched exactly.
        waitForToast(" Device updated");
        assertEquals(1, server.devices.size());
        Map<String, String> device = server.devices.get(0);
        assertEquals("push-1", device.get("push_token"));
        // The device record pairs the new token with the fixed type "Android".
        assertEquals("Android", device.get("device_type"));
    }
}
