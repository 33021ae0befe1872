/*
 * Checks how the main activity starts up: its reaction to GPS being off and to denied location
 * permission, which screen it opens for a stored user, and when it registers that user and uploads
 * stored readings. Each test sets state before launch through Robolectric shadows or
 * SandPuppyUserUtils, then launches. It then checks the shown fragment, dialogs, started intents,
 * the Google API client and what reached the backend. The API client stays null until location is
 * usable, so its presence shows that startup got past the location checks.
 */
package com.belbemex.afferent.sandpuppy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.fragments.DeviceListFragment;
import com.belbemex.afferent.sandpuppy.fragments.SpDeviceControlFragment;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyApplication;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.Launcher;

public class SandPuppyAppActivityTest extends AppTestBase {

    /**
     * Both permissions are requested together, so every answer below carries two results.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private void answerPermission(int result) {
        // 1000 is the request code the activity uses, as the denied-location test checks.
        activity.onRequestPermissionsResult(1000, LOCATION, new int[] {result, result});
        idle();
    }

    private void clickDialog(int id) {
        // Clicks a view inside the most recent dialog only.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void gpsOffShowsDialogWhoseOkOpensLocationSettings() {
        // Set before launch so that the activity's startup check already sees GPS off.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        assertTrue(screen().contains(activity.getString(R.string.location_settings_error)));
        // No API client is built while location is off.
        assertNull(activity.getGoogleApiClient());
        clickDialog(R.id.ok_text);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Pressing OK also finishes the activity, besides opening location settings.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedLocationAsksAgainOnRetryAndQuitsOnCancel() {
        // Denied before launch so that the activity has to request the permissions itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        launch();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, first.requestCode);
        assertNull(activity.getGoogleApiClient());

        answerPermission(PackageManager.PERMISSION_DENIED);
        assertTrue(screen().contains(activity.getString(R.string.permission_error)));
        clickDialog(R.id.button_yes);
        // A different request object shows that "yes" asked again instead of leaving the first
        // request in place.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertNotNull(activity.getGoogleApiClient());

        // A second denial shows the dialog again, and only "no" finishes the activity.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertFalse(activity.isFinishing());
        clickDialog(R.id.button_no);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUserWithoutDefaultDeviceOpensDeviceListAndIsNotRegisteredOfflineOrTwice()
            throws Exception {
        // Records the URL of every request queued on the shared Volley queue, so the test can show
        // that none was made.
        List<String> sent = new ArrayList<>();
        ((SandPuppyApplication) RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener((Request<?> request, int event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
                });
        SandPuppyUserUtils.createUser("phone-2");
        // With no network, the first launch must not try to register the stored unregistered user.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        launch();
        assertTrue(currentFragment() instanceof DeviceListFragment);
        assertNotNull(activity.getGoogleApiClient());
        assertEquals(new ArrayList<String>(), sent);

        // Destroyed so that the second launch builds a fresh activity on the same database.
        controller.pause().stop().destroy();
        // Now the user is marked registered and the network is back, so the second launch must
        // still send nothing because registration is already done.
        SandPuppyUserUtils.setUserRegistered();
        ShadowConnectivityManager.reset();
        launch();
        assertTrue(currentFragment() instanceof DeviceListFragment);
        assertEquals(new ArrayList<String>(), sent);
    }

    @Test
    public void unregisteredUserIsRegisteredByIdAndItsOfflineReadingsUploaded() throws Exception {
        // The device is added under another user only to get a real backend device id for the
        // readings upload.
        String otherAuth = registeredUser("other@example.com", false);
        String deviceId = post("addDevice", "auth=" + otherAuth + "&device_name=MyBelt&device_address="
                + Launcher.BELT_ADDRESS + "&unique_device_id=FB000001&default_device=1")
                .getString("device_id");
        SandPuppyUserUtils.createUser("phone-1");
        SandPuppyDevice device = new SandPuppyDevice();
        device.setId(deviceId);
        device.setDeviceName("MyBelt");
        device.setDeviceAddress(Launcher.BELT_ADDRESS);
        device.setDefaultDevice(true);
        // Stored locally as the default device, so launch goes to device control.
        SandPuppyUserUtils.insertDevice(device);
        SandPuppyDeviceData reading = new SandPuppyDeviceData();
        reading.setSessionId(4242);
        reading.setHeatLevel(41);
        // One offline reading, with session 4242 and heat level 41, waits on the device to be
        // uploaded.
        SandPuppyUserUtils.updateDataOnDevice(reading);

        launch();
        assertTrue(currentFragment() instanceof SpDeviceControlFragment);
        // Registration runs through Volley on other threads, so the test polls instead of
        // asserting right away.
        waitFor("registration by id", () -> SandPuppyUserUtils.getLoggedUser().isRegistered());
        Map<String, String> onBackend = null;
        // The backend user is found by phone id, because only the id was sent at registration.
        for (Map<String, String> user : backend.users.values()) {
            if ("phone-1".equals(user.get("mobile_phone_id"))) onBackend = user;
        }
        assertNotNull(onBackend);
        assertEquals(onBackend.get("auth"), SandPuppyUserUtils.getAuthKey());
        assertEquals("User successully registered", toast());
        // The reading must arrive for this device id inside the device_data JSON text, with its
        // session and heat values as numbers.
        waitFor("stored reading uploaded", () -> backend.readings.stream().anyMatch(r ->
                deviceId.equals(r.get("device_id")) && r.get("device_data").contains("\"session_id\":4242")
                        && r.get("device_data").contains("\"heat_level\":41")));
        // After the upload the local readings are deleted, and getLatestData then finds none.
        waitFor("uploaded reading deleted", () -> SandPuppyUserUtils.getDefaultDevice().getDeviceDataList().isEmpty());
        assertNull(SandPuppyUserUtils.getLatestData());
    }
}
