/*
 * Launch screen that first makes sure GPS location is on and location permission is granted, then
 * picks the first fragment from the stored login state. onCreate calls checkLocationSettings,
 * which either sends the user to the system settings or goes on to requestLocationAccess. A
 * granted permission, found there or in onRequestPermissionsResult, is what triggers
 * initGoogleLogin in the base class, so the Google client stays null until then. handleLaunch
 * shows the login fragment when no user is stored; otherwise it registers an unregistered user
 * when online and shows either the default device's control fragment or the device list. A denied
 * permission leads to a confirmation dialog that either asks again or closes the activity.
 */
package com.belbemex.afferent.sandpuppy.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.utils.DeviceDataSyncUtil;
import com.belbemex.afferent.sandpuppy.utils.NetworkConnectionDetector;
import com.belbemex.afferent.sandpuppy.utils.RegistrationUtil;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.DialogUtils;

public class SandPuppyAppActivity extends SandPuppyBaseActivity {

    /**
     * Request code for the runtime location permission request. It comes back only through
     * onRequestPermissionsResult, so sharing the value 1000 with GOOGLE_SIGN_IN in the base class
     * does not mix it up with activity results.
     */
    private static final int LOCATION_PERMISSION_TAG = 1000;

    /**
     * Set to true once both location permissions are already held, or once a request result grants
     * the first one; requestLocationAccess skips the system request when it is true.
     */
    private boolean mLocationPermissionGranted = false;

    /**
     * Shown after a denial. Confirming repeats the permission check and request, and cancelling
     * closes the activity, so the app cannot go on without location access.
     */
    private DialogUtils.ConfirmationDialogListener dialogListener = new DialogUtils.ConfirmationDialogListener() {
        @Override
        public void OnConfirmed() {
            requestLocationAccess();
        }

        @Override
        public void OnCancelled() {
            finish();
        }
    };

    private RegistrationUtil.OnRegistrationListener regListener = new RegistrationUtil.OnRegistrationListener() {
        @Override
        public void onRegistered(String authKey) {
            SandPuppyUserUtils.setAuthKey(authKey);
            SandPuppyUserUtils.setUserRegistered();
            SandPuppyUtils.showToastMsg(SandPuppyAppActivity.this, "User successully " +
                    "registered");
        }

        @Override
        public void onError(String error) {
        }
    };

    private DialogUtils.OkDialogListener locationSettingsListener = new DialogUtils.OkDialogListener() {
        @Override
        public void OnOk() {
            // Opens the system location source settings and then finishes this activity; the user
            // comes back through a fresh launch, whose onCreate runs checkLocationSettings again.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sand_puppy_app);
        // Runs before handleLaunch but does not block it, so the first fragment is added while the
        // location dialog or permission request may still be pending. setContentView must come
        // first because fragments go into its fragment_container.
        checkLocationSettings();
        handleLaunch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void handleLaunch() {
        SandPuppyUser user = SandPuppyUserUtils.getLoggedUser();
        if (user == null) {
            addLoginFragment();
        } else {
            SandPuppyDevice device = SandPuppyUserUtils.getDefaultDevice();
            // The fragment chosen below does not depend on whether registration was started here.
            // Example: an unregistered user with a default device and a connection gets
            // registration plus data sync, and then the control fragment.
            if (shouldRegisterUser(user)) {
                registerUserAndSyncData(user);
            }
            if (device == null) {
                addDeviceListFragment();
            } else {
                // A stored default device opens its control fragment with forConnection false.
                addSpDeviceControlFragment(device, false);
            }
        }
    }

    private void showDeviceControlFragmentWithoutConnection() {
        // Shows the control screen for the device returned by getTestSandPuppyDevice, with
        // forConnection false as in handleLaunch.
        addSpDeviceControlFragment(SandPuppyDevice.getTestSandPuppyDevice(), false);
    }

    private void registerUserAndSyncData(SandPuppyUser user) {
        // Registration reports back through regListener; the stored-data sync is started at the
        // same time and does not wait for it.
        new RegistrationUtil(this, regListener).registerWithId(user.getId());
        new DeviceDataSyncUtil(this).trySyncingStoredData();
    }

    /**
     *
     * @param user  SandPuppyUser
     *
     * @return                                              false    if user has already been registered
     *                                                              or if
     *                                                              there is no network connectivity
     */
    private boolean shouldRegisterUser(SandPuppyUser user) {
        if (user.isRegistered()) return false;
        // Example: an unregistered user who is offline gets false, so registration waits for a
        // later launch that has connectivity.
        return NetworkConnectionDetector.isConnectingToInternet(this);
    }

    /**
     * handle location settings
     * if the location setting is enabled, location access is requested,
     * otherwise a dialog leading to the location settings is shown
     */
    private void checkLocationSettings() {
        if (isLocationSettingsEnabled())
            requestLocationAccess();
        else
            DialogUtils.showInformationDialog(this, getString(R.string.location_settings_error)
                    , locationSettingsListener);
    }

    /*
    *  Seeking permission to access coarse and fine location
    *  for getting location information from google services
    * */
    private void requestLocationAccess() {
        int coarsePermission =
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Both permissions must be granted; if either one is missing, the request below asks for
        // both again.
        if (coarsePermission == PackageManager.PERMISSION_GRANTED
                && finePermission == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            initGoogleLogin();
        }

        if (!mLocationPermissionGranted) {
            ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_TAG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_TAG:
                // Only the first entry, coarse location, is checked. An empty result array, which
                // is delivered when the request is interrupted, falls into the denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    initGoogleLogin();
                } else {
                    mLocationPermissionGranted = false;
                    showPermissionDialog();
                }
                break;
        }
    }

    private void showPermissionDialog() {
        DialogUtils.showConfirmationDialog(this,
                getString(R.string.permission_error), dialogListener);
    }
}
