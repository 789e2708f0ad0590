package com.talvibex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class IntentUtil {

    /**
     * Opens the share chooser for the file at filepath, titled with title, and with subject as
     * the message subject.
     */
    public static void shareFileIntent(Context context, String filepath, String subject, String title) {
        File file = new File(filepath);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type != null ? type : "*/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        share.putExtra(Intent.EXTRA_SUBJECT, subject);

        Intent chooser = Intent.createChooser(share, title);
        // The caller may be a broadcast receiver's context rather than an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
