/*
 * Tests DownloadUtil against Robolectric's shadow DownloadManager. downloadFile removes any older
 * file of the same name under the app's download folder and then enqueues a request carrying the
 * URL, the title and the given headers. processDownloadCompleteAction takes the download id from
 * the extras. On success it shares the file through a chooser; on failure it shows a toast. The
 * shadow never finishes a download itself, so the test sets each request's status by hand before
 * calling completion.
 */
package com.talvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;

import com.talvibex.utils.DownloadUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

public class DownloadShareTest extends AppTestBase {

    /**
     * Every download sends an Authorization header so the test can check that headers reach the
     * request.
     */
    private long download(String url, String name) {
        return DownloadUtil.getInstance().downloadFile(context, url,
                Collections.singletonMap("Authorization", "Bearer t"), DownloadUtil.FILE_PATH, name);
    }

    /**
     * Builds the extras as the completion broadcast carries them, keyed by the download id.
     */
    private void complete(long id) {
        Bundle extras = new Bundle();
        extras.putLong(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        DownloadUtil.getInstance().processDownloadCompleteAction(context, extras);
    }

    @Test
    public void finishedDownloadIsSharedAndFailedOneToasts() throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // An earlier export of the same name, where DownloadManager saves the new one.
        File earlier = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DownloadUtil.FILE_PATH + "report.pdf");
        earlier.getParentFile().mkdirs();
        assertTrue(earlier.createNewFile());
        long id = download("http://127.0.0.1/report.pdf", "report.pdf");
        // downloadFile deleted the older file of the same name before enqueueing.
        assertFalse(earlier.exists());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(Uri.parse("http://127.0.0.1/report.pdf"), request.getUri());
        assertEquals("report.pdf", request.getTitle().toString());
        assertEquals("Bearer t", request.getRequestHeaders().get(0).second);

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The current policy is saved so the finally block can restore it and later tests are not
        // run under the strict one.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            // What Android turns on for apps at this target: a file:// Uri leaving the app throws.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        }
        try {
            complete(id);
        } finally {
            StrictMode.setVmPolicy(policy);
        }
        // DownloadUtil logs what the share threw; Robolectric records the chooser all the same.
        assertTrue(ShadowLog.getLogsForTag("DownloadUtil").stream().noneMatch(log -> log.throwable != null));
        Intent chooser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("SampleCo Export", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream Uri ends with the downloaded file's name.
        assertEquals("report.pdf", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertEquals("application/pdf", share.getType());

        long failed = download("http://127.0.0.1/missing.pdf", "missing.pdf");
        // A failed status makes completion toast instead of sharing.
        shadowOf(shadowOf(manager).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        complete(failed);
        assertEquals("Failed to Download file.", ShadowToast.getTextOfLatestToast());
    }
}
