/*
 * Checks how ContactUsActivity and PermissionManager ask for runtime permissions. On start the
 * screen requests the two storage permissions, camera and fine location under code 1000. A result
 * that includes a denial reports PERMISSIONS_DENIED to the callback. A request made after that
 * lists only the permissions not yet granted, and a result once every permission is granted
 * reports PERMISSIONS_GRANTED.
 */
package com.talvibex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.talvibex.activity.user.ContactUsActivity;
import com.talvibex.helper.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * Last code the callback received; -1 means it has not run yet.
     */
    private int result = -1;

    @Test
    public void screensAskForTheirPermissionsAndLaterOnlyForMissingOnes() {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1000, asked.requestCode);
        String[] all = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(all, asked.requestedPermissions);

        // Replaces the screen's manager with one whose callback records the outcome, so the
        // screen's onRequestPermissionsResult has to reach this manager.
        screen.permissionManager = new PermissionManager(screen, all, code -> result = code);
        screen.permissionManager.requestPermissions(1000);
        // Granting camera and location in the shadow application makes the next request see them
        // as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        screen.onRequestPermissionsResult(1000, all, denied);
        assertEquals(PermissionManager.PERMISSIONS_DENIED, result);

        screen.permissionManager.requestPermissions(1000);
        // Only the two storage permissions are still missing, so only they are requested again.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 0 is the value of PackageManager.PERMISSION_GRANTED, and by now all four permissions are
        // granted in the shadow application.
        screen.onRequestPermissionsResult(1000, all, new int[]{0, 0});
        assertEquals(PermissionManager.PERMISSIONS_GRANTED, result);
    }
}
