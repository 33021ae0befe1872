/*
 * Keeps the app's local Realm store in step with the signed-in user, their settings, their paired
 * devices, the readings from those devices and the last fault report. Every method goes through
 * one lazily created helper holding one default Realm instance. The stored user and the device
 * flagged as default act as anchors: most writes first look one of them up and quietly do nothing
 * when it is missing. Each change runs inside executeTransaction on that same instance, which
 * commits synchronously before the method returns.
 */
package com.belbemex.afferent.sandpuppy.utils;

import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceFaultData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.models.UserSettings;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class RealmDbHelper {

    /**
     * Built on the first call to with() and reused after that, so every caller shares mRealm.
     */
    private static RealmDbHelper mInstance;
    /**
     * A Realm instance can only be used on the thread that opened it, so all calls here must come
     * from the thread that first called with().
     */
    private Realm mRealm;

    private RealmDbHelper() {
        mRealm = Realm.getDefaultInstance();
    }

    /**
     * Creates the helper on first use and returns that same object on every later call.
     */
    public static RealmDbHelper with() {
        if (mInstance == null) {
            mInstance = new RealmDbHelper();
        }
        return mInstance;
    }

    /**
     * Copies the plain user into a new managed record and creates a fresh settings record linked
     * to it, all in one transaction. spUser must carry non-null settings, because they are read
     * inside the transaction.
     */
    public void createUser(final SandPuppyUser spUser) {
        final UserSettings spUserSettings = spUser.getSettings();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SandPuppyUser spUserRealm = realm.createObject(SandPuppyUser.class);
                spUserRealm.setId(spUser.getId());
                spUserRealm.setName(spUser.getName());
                spUserRealm.setEmail(spUser.getEmail());
                spUserRealm.setMobileNumber(spUser.getMobileNumber());
                spUserRealm.setAge(spUser.getAge());
                spUserRealm.setGender(spUser.getGender());
                spUserRealm.setAuthKey(spUser.getAuthKey());
                spUserRealm.setRegistered(spUser.isRegistered());
                spUserRealm.setLatitude(spUser.getLatitude());
                spUserRealm.setLongitude(spUser.getLongitude());

                UserSettings spUserSettingsRealm = realm.createObject(UserSettings.class);
                spUserSettingsRealm.setLocationAllowed(spUserSettings.isLocationAllowed());
                spUserSettingsRealm.setTemperatureSetting(spUserSettings.getTemperatureSetting());
                spUserRealm.setSettings(spUserSettingsRealm);
            }
        });
    }

    /**
     * Only name, email, mobile number, age and gender are overwritten. The auth key, registration
     * flag, location and settings keep their stored values. A user must already be stored, because
     * the result of getLoggedUser is used without a check.
     */
    public void updateUser(final SandPuppyUser newUser) {
        final SandPuppyUser oldUser = getLoggedUser();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                oldUser.setName(newUser.getName());
                oldUser.setEmail(newUser.getEmail());
                oldUser.setMobileNumber(newUser.getMobileNumber());
                oldUser.setAge(newUser.getAge());
                oldUser.setGender(newUser.getGender());
            }
        });
    }

    /**
     * The existing settings record is changed in place rather than replaced, so the link from the
     * user stays the same.
     */
    public void updateUserSettings(final UserSettings newSettings) {
        final SandPuppyUser loggedUser = getLoggedUser();
        if (loggedUser == null) {
            return;
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSettings oldSettings = loggedUser.getSettings();
                oldSettings.setLocationAllowed(newSettings.isLocationAllowed());
                oldSettings.setTemperatureSetting(newSettings.getTemperatureSetting());
            }
        });
    }

    public void setUserAuthKey(final String authKey) {
        final SandPuppyUser loggedUser = getLoggedUser();
        if (loggedUser == null) {
            return;
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                loggedUser.setAuthKey(authKey);
            }
        });
    }

    public void setUserRegistered() {
        final SandPuppyUser loggedUser = getLoggedUser();
        if (loggedUser == null) {
            return;
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                loggedUser.setRegistered(true);
            }
        });
    }

    /**
     * Treats the first stored user record as the signed-in one, and returns null when nothing is
     * stored.
     */
    public SandPuppyUser getLoggedUser() {
        return mRealm.where(SandPuppyUser.class).findFirst();
    }

    /**
     * Looks up the first device whose defaultDevice field is true; returns null if none is.
     */
    public SandPuppyDevice getDefaultDevice() {
        return mRealm.where(SandPuppyDevice.class).equalTo("defaultDevice", true).findFirst();
    }

    /**
     * Does nothing when no user is stored. When the new device is marked default, a first
     * transaction clears the flag on every stored device, so getDefaultDevice then finds the new
     * one. That first transaction commits before the second one creates the device and appends it
     * to the user's device list.
     */
    public void insertDevice(final SandPuppyDevice spDevice) {
        final SandPuppyUser loggedUser = getLoggedUser();
        if (loggedUser == null) {
            return;
        }
        if (spDevice.isDefaultDevice()) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (SandPuppyDevice sdev : getStoredDevices()) {
                        sdev.setDefaultDevice(false);
                    }
                }
            });
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SandPuppyDevice spDeviceRealm = realm.createObject(SandPuppyDevice.class);

                spDeviceRealm.setId(spDevice.getId());
                spDeviceRealm.setDeviceName(spDevice.getDeviceName());
                spDeviceRealm.setDeviceAddress(spDevice.getDeviceAddress());
                spDeviceRealm.setDeviceUniqueId(spDevice.getDeviceUniqueId());
                spDeviceRealm.setDefaultDevice(spDevice.isDefaultDevice());
                spDeviceRealm.setConnected(spDevice.isConnected());

                loggedUser.addSandPuppyDevice(spDeviceRealm);
            }
        });
    }

    /**
     * A null id or an id with no matching device leaves the store unchanged.
     */
    public void updateDeviceWithConnectedStatus(String deviceUniqueId, final boolean connectedState) {
        if (deviceUniqueId == null) {
            return;
        }
        final SandPuppyDevice device = mRealm.where(SandPuppyDevice.class).equalTo("deviceUniqueId", deviceUniqueId).findFirst();
        if (device == null) {
            return;
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                device.setConnected(connectedState);
            }
        });
    }

    /**
     * Writes the id onto whichever device is currently default.
     */
    public void updateDeviceWithUniqueId(final String deviceUniqueId) {
        final SandPuppyDevice defaultDevice = getDefaultDevice();
        if (defaultDevice == null) {
            return;
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                defaultDevice.setDeviceUniqueId(deviceUniqueId);
            }
        });
    }

    /**
     * copyToRealm makes a managed copy of the reading, and that copy is what gets appended.
     * Without a default device the reading is dropped.
     */
    public void insertDataToDevice(final SandPuppyDeviceData deviceData) {
        final SandPuppyDevice defaultDevice = getDefaultDevice();
        if (defaultDevice == null) {
            return;
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                defaultDevice.addDeviceData(realm.copyToRealm(deviceData));
            }
        });
    }

    /**
     * A case-insensitive scan over all devices, so "AA:BB" matches a stored "aa:bb".
     */
    public boolean isDevicePresentWithAddress(String deviceAddress) {
        RealmResults<SandPuppyDevice> devices = mRealm.where(SandPuppyDevice.class).findAll();
        for (SandPuppyDevice dev : devices) {
            if (dev.getDeviceAddress().equalsIgnoreCase(deviceAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as the address check, comparing names without regard to case.
     */
    public boolean isDevicePresentWithName(String deviceName) {
        RealmResults<SandPuppyDevice> devices = mRealm.where(SandPuppyDevice.class).findAll();
        for (SandPuppyDevice dev : devices) {
            if (dev.getDeviceName().equalsIgnoreCase(deviceName)) {
                return true;
            }
        }
        return false;
    }

    public long getDevicesCount() {
        return mRealm.where(SandPuppyDevice.class).count();
    }

    /**
     * The returned list is a standalone list filled with the managed devices. It will not pick up
     * later inserts or deletes, but changing a device in it still needs a transaction.
     */
    public RealmList<SandPuppyDevice> getStoredDevices() {
        RealmResults<SandPuppyDevice> result = mRealm.where(SandPuppyDevice.class).findAll();
        RealmList<SandPuppyDevice> devices = new RealmList<>();
        devices.addAll(result);
        return devices;
    }

    /**
     * Returns null when no user is stored.
     */
    public UserSettings getUserSettings() {
        if (getLoggedUser() == null) {
            return null;
        }
        return getLoggedUser().getSettings();
    }

    /**
     * Each call creates a new fault record, links it to the default device and marks that device
     * faulty in the same transaction.
     */
    public void updateDeviceWithFaultData(final SandPuppyDeviceFaultData faultData) {
        final SandPuppyDevice defaultDevice = getDefaultDevice();
        if (defaultDevice == null) {
            return;
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SandPuppyDeviceFaultData faultDataRealm = realm.createObject(SandPuppyDeviceFaultData.class);
                faultDataRealm.setHeatingElementFaults(faultData.getHeatingElementFaults());
                faultDataRealm.setMotorFaults(faultData.getMotorFaults());
                faultDataRealm.setTempSensorFaults(faultData.getTempSensorFaults());
                faultDataRealm.setOtherFaults(faultData.getOtherFaults());
                defaultDevice.setFaultyDevice(true);
                defaultDevice.setDeviceFaultData(faultDataRealm);
            }
        });
    }

    /**
     * Null when there is no default device or no fault record has been linked to it.
     */
    public SandPuppyDeviceFaultData getDeviceFaultData() {
        SandPuppyDevice defaultDevice = getDefaultDevice();
        if (defaultDevice != null) {
            return defaultDevice.getDeviceFaultData();
        }
        return null;
    }

    /**
     * Users and devices are deleted in one transaction, so either both go or neither does.
     */
    public void logoutUser() {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(SandPuppyUser.class).findAll().deleteAllFromRealm();
                realm.where(SandPuppyDevice.class).findAll().deleteAllFromRealm();
            }
        });
    }

    public void deleteDeviceData(final RealmList<SandPuppyDeviceData> deviceDataList) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // An earlier upload of the same readings may have deleted them already.
                for (SandPuppyDeviceData deviceData : deviceDataList) {
                    // Deleting a managed reading also removes it from any device list that linked
                    // it.
                    if (deviceData.isValid()) {
                        deviceData.deleteFromRealm();
                    }
                }
            }
        });
    }

    /**
     * Returns whatever reading the unsorted query yields first, or null when no readings are
     * stored.
     */
    public SandPuppyDeviceData getLatestStoredData() {
        return mRealm.where(SandPuppyDeviceData.class).findFirst();
    }

    public void updateCurrentLayout(final int layout) {
        final SandPuppyUser loggedUser = getLoggedUser();
        if (loggedUser == null) {
            return;
        }
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                loggedUser.setCurrentLayout(layout);
            }
        });
    }

    /**
     * Falls back to 0 when no user is stored.
     */
    public int getCurrentLayout() {
        SandPuppyUser loggedUser = getLoggedUser();
        if (loggedUser != null) {
            return loggedUser.getCurrentLayout();
        }
        return 0;
    }
}
