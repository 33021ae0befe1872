/*
 * Realm-persisted record of one known device: name, Bluetooth address, id fields, default flag,
 * latest fault data, a list of data samples, and connected and faulty flags. Equality is decided
 * only by deviceAddress. getDefaultDeviceStr turns the default flag into "1" or "0".
 * getTestSandPuppyDevice builds a sample instance.
 */
package com.belbemex.afferent.sandpuppy.models;

import io.realm.RealmList;
import io.realm.RealmObject;

public class SandPuppyDevice extends RealmObject {
    String id;
    String deviceName;
    String deviceAddress;
    String deviceUniqueId;
    boolean defaultDevice;
    SandPuppyDeviceFaultData deviceFaultData;
    RealmList<SandPuppyDeviceData> deviceDataList;
    boolean connected;
    boolean faultyDevice;

    public SandPuppyDevice() {
        // Only connected is set explicitly; the other fields keep Java defaults, so strings, fault
        // data and the data list start as null.
        this.connected = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public boolean isDefaultDevice() {
        return defaultDevice;
    }

    public void setDefaultDevice(boolean defaultDevice) {
        this.defaultDevice = defaultDevice;
    }

    public RealmList<SandPuppyDeviceData> getDeviceDataList() {
        return deviceDataList;
    }


    public void setDeviceDataList(RealmList<SandPuppyDeviceData> deviceDataList) {
        this.deviceDataList = deviceDataList;
    }

    /**
     * deviceDataList must have been set first, because the constructor does not create it.
     */
    public void addDeviceData(SandPuppyDeviceData deviceData) {
        this.deviceDataList.add(deviceData);
    }

    public boolean isFaultyDevice() {
        return faultyDevice;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setFaultyDevice(boolean faultyDevice) {
        this.faultyDevice = faultyDevice;
    }

    public SandPuppyDeviceFaultData getDeviceFaultData() {
        return deviceFaultData;
    }

    public void setDeviceFaultData(SandPuppyDeviceFaultData deviceFaultData) {
        this.deviceFaultData = deviceFaultData;
    }

    /**
     * Gives "1" when the device is the default and "0" otherwise.
     */
    public String getDefaultDeviceStr() {
        String value = "0";
        if(isDefaultDevice()) {
            value = "1";
        }
        return value;
    }

    // Devices are considered equal when their Bluetooth addresses match.
    @Override
    public boolean equals(Object obj) {
        // obj must be a SandPuppyDevice and this device's address must be set, because the cast
        // and the call below both rely on that.
        SandPuppyDevice sandPuppyDevice = (SandPuppyDevice) obj;
        if(this.getDeviceAddress().equals(sandPuppyDevice.getDeviceAddress())) {
            return true;
        }
        return false;
    }

    /**
     * Builds an unsaved sample device with a fixed name, address and id, marked as default; its
     * data list and fault data stay null.
     */
    public static SandPuppyDevice getTestSandPuppyDevice() {
        SandPuppyDevice sandPuppyDevice = new SandPuppyDevice();
        sandPuppyDevice.setDeviceName("TestDevice");
        sandPuppyDevice.setDeviceAddress("TestDeviceAddress");
        sandPuppyDevice.setDefaultDevice(true);
        sandPuppyDevice.setId("Id");
        return sandPuppyDevice;
    }
}
