/*
 * Serves test pictures to the app through a content provider. picture() renders a bitmap to a PNG
 * in a temporary folder and returns a content URI under AUTHORITY. openFile maps that URI's last
 * segment back to the file and opens it read only. damaged() overwrites such a file with bytes
 * that cannot be decoded. The folder is static and created on first use, so every URI made during
 * a run resolves against the same folder; the query, insert, delete and update operations return
 * null or 0.
 */
package com.talvibex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/** The gallery a picker would hand pictures from: PNG files served under content URIs. */
public class TestImages extends ContentProvider {

    /**
     * The content URIs built below use this authority, and picture() registers the provider under
     * it.
     */
    static final String AUTHORITY = "com.talvibex.test.images";
    private static File folder;

    /** A picture of the given size; noisy pixels keep the PNG file large. */
    static Uri picture(String name, int width, int height, boolean noisy) throws IOException {
        if (folder == null) {
            folder = java.nio.file.Files.createTempDirectory("pictures").toFile();
        }
        // Registers this class under AUTHORITY so that the returned URI can be opened through a
        // content resolver.
        Robolectric.setupContentProvider(TestImages.class, AUTHORITY);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        // The fixed seed 1 gives the same noisy pixels on every run. The 0xFF000000 mask keeps
        // each random colour opaque, and the other pixels all share one opaque colour, which
        // compresses to a small file.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = noisy ? 0xFF000000 | random.nextInt(0xFFFFFF) : 0xFF795548;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // PNG compression is lossless, so the quality value 100 has no effect on the file
            // size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    /** A large file that is no picture, as a damaged one would be; decoding it gives null, as on a device. */
    static Uri damaged(String name) throws IOException {
        // This is a global Robolectric setting, so later decodes in the same test also reject
        // invalid data.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Writing a 1×1 picture first creates the folder and registers the provider, and the file
        // is then replaced by 3×1024×1024 = 3,145,728 bytes of 7.
        Uri uri = picture(name, 1, 1, false);
        byte[] bytes = new byte[3 * 1024 * 1024];
        java.util.Arrays.fill(bytes, (byte) 7);
        java.nio.file.Files.write(new File(folder, name).toPath(), bytes);
        return uri;
    }

    static long size(Uri uri) {
        // Only works for URIs made by this class, because the file is looked up in its folder by
        // the last path segment.
        return new File(folder, uri.getLastPathSegment()).length();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the file read only whatever mode is asked for; a name with no file behind it
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/png, including the damaged .jpg file.
        return "image/png";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
