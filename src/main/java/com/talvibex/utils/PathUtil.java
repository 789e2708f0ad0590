/*
 * Resolves an image Uri to a local file path in up to three steps. A file Uri gives its own path.
 * A content Uri is first looked up for a data column that names an existing file, and failing that
 * its bytes are streamed into the app cache. getFile wraps whatever path results in a File.
 */
package com.talvibex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a local file. A content Uri without a file path behind it is
 * copied into the cache folder.
 */
public class PathUtil {

    /**
     * Returns null for a Uri that names no local file or content, such as an http address.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content, such as http, gives null without querying the
        // resolver.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index < 0 ? null : cursor.getString(index);
                // An empty path, or one whose file does not exist, falls through to the copy
                // below.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // A failed query is only logged; the cache copy is still tried.
            e.printStackTrace();
        }
        return copyToCache(context, uri);
    }

    public static File getFile(Context context, Uri uri) {
        // Expects a Uri that getPath resolves, since a null path makes the File constructor throw
        // NullPointerException.
        return new File(getPath(context, uri));
    }

    private static String copyToCache(Context context, Uri uri) {
        // The name is a fixed prefix plus the Uri's last segment, so two Uris ending in the same
        // segment write the same cache file and the later copy overwrites the earlier.
        File file = new File(context.getCacheDir(), "picked_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // The output file was already created when the stream was opened, so a null input
            // stream leaves an empty file behind.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream, writing only the bytes
            // read on each pass.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
