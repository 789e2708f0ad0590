/*
 * Queues a file download through the system DownloadManager into the app's external Downloads
 * directory, then handles the download-complete extras by looking the download up by its id. A
 * failed download shows a short toast, and a successful one is handed to IntentUtil to share,
 * using a path built from the download's title. One lazily created instance is shared and keeps no
 * per-download state, so the id returned by downloadFile is what links the two steps.
 */
package com.talvibex.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.talvibex.common.ToastShow;

import java.io.File;
import java.util.Map;

public class DownloadUtil {
    public static final String FILE_PATH = "/SampleCo/export/";
    private final String TAG = DownloadUtil.class.getSimpleName();
    private static DownloadUtil downloadUtil = null;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public Long downloadFile(Context context, String url, Map<String, String> headers, String path, String fileName) {
        Log.v(TAG, "downloadFile : url " + url + "  " + "Name: " + fileName);

        // Deletes any earlier file where the request below saves it before enqueueing, so an old
        // copy is not left behind.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), path + fileName);
        Log.d(TAG, "downloadFile: path : " + file.getAbsolutePath());
        if (file.exists()) {
            boolean deleted = file.delete();
            Log.d(TAG, "downloadFile: delete : " + deleted);
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The title is later read back as COLUMN_TITLE and becomes the file name in the shared
        // path, so it must equal the saved file name.
        request.setTitle(fileName);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, File.separator + path + File.separator + fileName);
        // Each header pair, if any, is sent with the download request.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addRequestHeader(entry.getKey(), entry.getValue());
            }
        }
        // Boxed so that null can signal that no DownloadManager service was available and nothing
        // was queued.
        Long downloadReference = null;
        if (downloadManager != null) {
            downloadReference = downloadManager.enqueue(request);
        }
        return downloadReference;
    }

    public void processDownloadCompleteAction(Context context, Bundle extra) {

        Log.v(TAG, " ACTION_DOWNLOAD_COMPLETE : Received");
        Cursor query_cursor = null;


        try {

            // The Bundle must hold the id the enqueue call returned; a missing key reads as 0.
            long downloadId = extra.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            Log.d(TAG, "processDownloadCompleteAction: downloadId >> " + downloadId);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            query_cursor = getListFromDownloadManager(context, query);
            // With no matching row nothing is shown, and pending, running or paused statuses also
            // fall through without action.
            if (query_cursor.moveToFirst()) {
                int statusIndex = query_cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int filenameIndex = query_cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                int filePathIndex = query_cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                int status = query_cursor.getInt(statusIndex);
                String title = query_cursor.getString(filenameIndex);
                String contentUrl = query_cursor.getString(filePathIndex);

                Log.e(TAG, "processDownloadCompleteAction : Download status : " + status + " title : " + title + " contentUrl : " + contentUrl);
                if (status == DownloadManager.STATUS_FAILED) {
                    Log.d(TAG, "processDownloadCompleteAction: failed");
                    ToastShow.Short(context, "Failed to Download file.");
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {

                    Log.d(TAG, "processDownloadCompleteAction: success");
                    // The shared path is assembled from external storage, a fixed app sub-path and
                    // the title, not from COLUMN_LOCAL_URI, which is only logged.
                    String filepath  = Environment.getExternalStorageDirectory() + "/Android/data/com.talvibex/files/Download/SampleCo/export/" + title;
                    Log.d(TAG, "processDownloadCompleteAction: " + filepath);
                    IntentUtil.shareFileIntent(context, filepath, "SampleCo Export", title);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            e.printStackTrace();
        }

        // Closed after the try block so the cursor is released even when a step above threw.
        if (query_cursor != null && !query_cursor.isClosed()) {
            Log.v(TAG, " ACTION_DOWNLOAD_COMPLETE: Closing query cursor");
            query_cursor.close();
        }
    }

    /**
     * Synchronized on the shared instance, so concurrent lookups run one at a time. The caller
     * owns the returned cursor and must close it.
     */
    private synchronized Cursor getListFromDownloadManager(Context context, DownloadManager.Query query) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.query(query);
    }
}
