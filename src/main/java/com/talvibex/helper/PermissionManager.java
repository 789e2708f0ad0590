/*
 * Requests a set of runtime permissions for an activity and reports the outcome to a
 * PermissionCallback as PERMISSIONS_GRANTED or PERMISSIONS_DENIED. requestPermissions must run
 * before results arrive, because onRequestPermissionsResult acts only on the request code it
 * stored. The outcome comes from rechecking current grants, not from grantResults.
 */
package com.talvibex.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionManager {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 2;

    private Activity mActivity;
    private String[] mPermissions;
    private PermissionCallback mCallback;
    private int mRequestCode;

    public PermissionManager(Activity activity, String[] permissions, PermissionCallback callback) {
        this.mActivity = activity;
        this.mPermissions = permissions;
        this.mCallback = callback;
    }

    public boolean isPermissionGranted() {
        ArrayList<String> permissionsNeeded = findNeededPermissions();
        // An empty list of still-needed permissions means every requested permission is granted.
        return (permissionsNeeded.size() <= 0);
    }

    public void requestPermissions(int requestCode) {
        // Below API 23 nothing is requested and mRequestCode stays 0, so only a result with code 0
        // would be acted on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.requestPermissions(mPermissions, requestCode);
            mRequestCode = requestCode;
        }

    }

    /**
     * Process permission check for marshmallow and grant
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with a different code, such as one from another request in the same activity,
        // is ignored.
        if (requestCode == mRequestCode) {
            if (isPermissionGranted()) {
                if (mCallback != null) {
                    mCallback.onPermissionCallback(PERMISSIONS_GRANTED);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onPermissionCallback(PERMISSIONS_DENIED);
                }
            }
        }
    }

    /**
     * Function to find needed permissions
     */
    private ArrayList<String> findNeededPermissions() {
        ArrayList<String> needed = new ArrayList<>();

        for (String permission : mPermissions) {
            if (!hasPermission(permission)) {
                needed.add(permission);
            }
        }
        // mPermissions is narrowed to the ones still missing. For example, if four were requested
        // and only camera was granted, three remain, and a later requestPermissions asks only for
        // those.
        mPermissions = needed.toArray(new String[needed.size()]);

        return needed;
    }

    private boolean hasPermission(String permission) {
        // Below API 23 every permission counts as held, since these runtime checks are skipped.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED);
    }

    public interface PermissionCallback {
        public void onPermissionCallback(int permissionResult);
    }

}
