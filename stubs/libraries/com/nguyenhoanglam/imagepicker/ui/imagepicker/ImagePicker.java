/*
 * start() copies the preset images, the cap and the limit message into static fields, so getImages
 * applies whatever the most recent start() set. Once the cap is reached, getImages shows the
 * message once and drops the remaining picks. An image's id is the URI's trailing number, or else
 * the hash of the URI string.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

/**
 * Stand-in for the image picker library, which no registry here serves. It picks through the
 * system's picker (ACTION_GET_CONTENT for images) and hands back the images passed in through
 * setSelectedImages followed by the newly picked ones, at most maxSize in all. The folder, title
 * and indicator settings belong to the library's own gallery screen, which the system picker
 * replaces.
 */
public class ImagePicker {

    private static ArrayList<Image> pendingSelected = new ArrayList<>();
    private static int pendingMaxSize = Integer.MAX_VALUE;
    private static String pendingLimitMessage;
    private static Context pendingContext;

    private final Activity activity;
    private boolean multipleMode;
    private int maxSize = Integer.MAX_VALUE;
    private String limitMessage;
    private ArrayList<Image> selectedImages = new ArrayList<>();
    private int requestCode;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker setFolderTitle(String folderTitle) {
        return this;
    }

    public ImagePicker setRootDirectoryName(String rootDirectoryName) {
        return this;
    }

    public ImagePicker setDirectoryName(String directoryName) {
        return this;
    }

    public ImagePicker setShowNumberIndicator(boolean showNumberIndicator) {
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        this.multipleMode = multipleMode;
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ImagePicker setLimitMessage(String limitMessage) {
        this.limitMessage = limitMessage;
        return this;
    }

    public ImagePicker setSelectedImages(ArrayList<Image> selectedImages) {
        this.selectedImages = selectedImages;
        return this;
    }

    public ImagePicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        pendingSelected = new ArrayList<>(selectedImages);
        pendingMaxSize = maxSize;
        pendingLimitMessage = limitMessage;
        pendingContext = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleMode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean shouldHandleResult(int requestCode, int resultCode, Intent data, int expectedRequestCode) {
        return requestCode == expectedRequestCode && resultCode == Activity.RESULT_OK && data != null;
    }

    public static ArrayList<Image> getImages(Intent data) {
        ArrayList<Uri> picked = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                picked.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }

        ArrayList<Image> images = new ArrayList<>(pendingSelected);
        for (Uri uri : picked) {
            if (images.size() >= pendingMaxSize) {
                if (pendingLimitMessage != null && pendingContext != null) {
                    Toast.makeText(pendingContext, pendingLimitMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            images.add(new Image(idOf(uri), uri.getLastPathSegment(), uri, uri.toString(), 0, ""));
        }
        return images;
    }

    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return uri.toString().hashCode();
        }
    }
}
