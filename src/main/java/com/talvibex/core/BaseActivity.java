/*
 * Base for screens. onCreate builds a NetworkUtil, a SessionManager on the application context,
 * and a PermissionManager, then requests storage, camera and fine location permissions at once.
 * The permission result comes back through onRequestPermissionsResult, which hands it to the
 * manager, and the manager reports through onPermissionCallback here. Subclasses get a shared
 * progress dialog with show and hide helpers, and can read the token and view flags. Subclasses
 * must call super.onCreate first, because these fields stay null until it runs.
 */
package com.talvibex.core;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.talvibex.common.CustomProgressBar;
import com.talvibex.common.SessionManager;
import com.talvibex.helper.PermissionManager;
import com.talvibex.utils.NetworkUtil;

public class BaseActivity extends AppCompatActivity implements PermissionManager.PermissionCallback {

    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set to this in onCreate. getBaseActivity returns it, and the progress helpers build the
     * dialog with it.
     */
    private Activity activity;
    protected CustomProgressBar progressBar;
    protected NetworkUtil networkUtil;
    protected PermissionManager permissionManager;
    protected SessionManager sessionManager;

    //List of permissions in app
    private String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        networkUtil = new NetworkUtil();
        // The application context means the SessionManager's constructor never receives this
        // activity.
        sessionManager = new SessionManager(getApplicationContext());

        //call permission
        permissionManager = new PermissionManager(activity, permission, this);
        // The request runs on every onCreate, including recreation. The code 1000 is what the
        // manager later matches results against.
        permissionManager.requestPermissions(1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected Activity getBaseActivity() {
        return activity;
    }

    protected String getDeviceUUID() {
        try {
            String deviceUUID = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // This is android.util.Log, so unlike com.talvibex.common.Log it actually writes the
            // value.
            Log.e(TAG, "deviceUUID : " + deviceUUID);
            return deviceUUID;

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns "", so callers always get a non-null string from this path.
            return "";
        }
    }

    protected void showProgressBar() {
        try {
            // An existing dialog is reused. A new one is created only while the activity is not
            // finishing.
            if (progressBar != null) {
                progressBar.show();
            } else if (activity != null && !activity.isFinishing()) {
                progressBar = new CustomProgressBar(activity);
                progressBar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideProgressBar() {
        try {
            try {
                if (progressBar != null) {
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                }
            } catch (Exception e) {
                // dismiss failures are ignored
            } finally {
                // The reference is cleared even if dismiss throws, so the next showProgressBar
                // builds a fresh dialog.
                progressBar = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager ignores results whose request code differs from the one it sent.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionCallback(int permissionResult) {
        Log.d(TAG, "onPermissionCallback: permissionResult >>>>>>>>>>>>>>> " + permissionResult);
    }

    protected String getToken() {
       // Returns "" when no token has been stored.
       return sessionManager.getKey(SessionManager.ACCESS_TOKEN, "");
    }

    protected boolean isOwnerLogin() {
       return sessionManager.getKey(SessionManager.OWNER_VIEW, false);
    }

    protected boolean isUserLogin() {
       return sessionManager.getKey(SessionManager.USER_VIEW, false);
    }

}
