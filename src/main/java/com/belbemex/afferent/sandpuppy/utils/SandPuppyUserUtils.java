/*
 * Static helpers that forward user, device, settings and fault operations to the shared
 * RealmDbHelper instance from with(). insertDevice adds two rules: it creates a user named after
 * the device address if no user is logged in, and it makes the first stored device the default.
 * Most other methods pass their arguments straight through.
 */
package com.belbemex.afferent.sandpuppy.utils;

import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceFaultData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.models.UserSettings;

import io.realm.RealmList;

public class SandPuppyUserUtils {

    /* Devices */
    public static void insertDevice(SandPuppyDevice device) {
        SandPuppyUser user = RealmDbHelper.with().getLoggedUser();
        if(user == null) {
            // user should be logged in if device is getting connected but due to any reason if this is happen
            // to prevent from crash
            createUser(device.getDeviceAddress());
        }

        // first device should be marked as default device
        long count = RealmDbHelper.with().getDevicesCount();
        // The count is taken before the insert, so 0 means this device will be the first one
        // stored.
        if(count == 0) {
            device.setDefaultDevice(true);
        }
        RealmDbHelper.with().insertDevice(device);
    }

    public static SandPuppyDevice getDefaultDevice() {
        return RealmDbHelper.with().getDefaultDevice();
    }

    /**
     * Builds a user whose id is the given name, gives it fresh default UserSettings, stores it and
     * returns it.
     */
    public static SandPuppyUser createUser(String userName) {
        SandPuppyUser user = new SandPuppyUser();
        user.setId(userName);

        UserSettings settings = new UserSettings();
        user.setSettings(settings);


        RealmDbHelper.with().createUser(user);
        return user;
    }

    public static void updateUser(SandPuppyUser user) {
        RealmDbHelper.with().updateUser(user);
    }

    /**
     * Stores a user that is already built, as it is, while createUser(String) builds one itself.
     */
    public static void createUser(SandPuppyUser user) {
        RealmDbHelper.with().createUser(user);
    }

    public static void updateDataOnDevice(SandPuppyDeviceData deviceData) {
        RealmDbHelper.with().insertDataToDevice(deviceData);
    }

    public static RealmList<SandPuppyDevice> getStoredSandPuppyDevices() {
        return RealmDbHelper.with().getStoredDevices();
    }

    public static boolean isDeviceNamePresent(String deviceName) {
        return RealmDbHelper.with().isDevicePresentWithName(deviceName);
    }

    public static void updateUserSettings(UserSettings settings) {
        RealmDbHelper.with().updateUserSettings(settings);
    }

    public static SandPuppyUser getLoggedUser() {
        return RealmDbHelper.with().getLoggedUser();
    }

    public static void setAuthKey(String authKey) {
        RealmDbHelper.with().setUserAuthKey(authKey);
    }

    public static void setUserRegistered() {
        RealmDbHelper.with().setUserRegistered();
    }

    /**
     * Dereferences getLoggedUser() directly, so it needs a logged-in user.
     */
    public static String getAuthKey() {
        return getLoggedUser().getAuthKey();
    }

    public static UserSettings getUserSettings() {
        return RealmDbHelper.with().getUserSettings();
    }

    public static void setDeviceFaulty(SandPuppyDeviceFaultData faultData) {
        RealmDbHelper.with().updateDeviceWithFaultData(faultData);
    }

    public static SandPuppyDeviceFaultData getDeviceFaultData() {
        return RealmDbHelper.with().getDeviceFaultData();
    }

    public static void updateDeviceWithUniqueId(String id) {
        RealmDbHelper.with().updateDeviceWithUniqueId(id);
    }

    public static void logoutUser() {
        RealmDbHelper.with().logoutUser();
    }

    public static SandPuppyDeviceData getLatestData() {
        return RealmDbHelper.with().getLatestStoredData();
    }

    /**
     * The device is identified by its Bluetooth address, not by its database id.
     */
    public static void updateDeviceConnectedState(String deviceAddress, boolean connected) {
        RealmDbHelper.with().updateDeviceWithConnectedStatus(deviceAddress , connected);
    }

    public static void setCurrentLayout(int currLayout) {
        RealmDbHelper.with().updateCurrentLayout(currLayout);
    }

    /**
     * Returns the value last saved through setCurrentLayout, as stored by RealmDbHelper.
     */
    public static int getCurrentLayout() {
        return RealmDbHelper.with().getCurrentLayout();
    }
}
