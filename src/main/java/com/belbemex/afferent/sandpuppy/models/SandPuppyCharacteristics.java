/*
 * Holds the GATT characteristics found for one device, each stored through its own setter,
 * together with a characteristicFound flag. Every setter sets the flag to true whatever value it
 * is given, null included. The flag therefore means at least one setter has run, not that all six
 * characteristics are present. Callers that need a particular characteristic must null-check its
 * getter. No method resets the flag.
 */
package com.belbemex.afferent.sandpuppy.models;

import android.bluetooth.BluetoothGattCharacteristic;

public class SandPuppyCharacteristics {
    private BluetoothGattCharacteristic mDeviceIdChar;
    private BluetoothGattCharacteristic mConfigDataChar;
    private BluetoothGattCharacteristic mLiveDataChar;
    private BluetoothGattCharacteristic mFaultDataChar;
    private BluetoothGattCharacteristic mLogDataChar;
    private BluetoothGattCharacteristic mShutDownChar;

    /**
     * Starts false by Java default and can only change to true.
     */
    private boolean characteristicFound;

    /**
     * True as soon as any single setter has been called, for example after setDeviceIdChar alone.
     */
    public boolean isCharacteristicFound() {
        return characteristicFound;
    }

    public BluetoothGattCharacteristic getDeviceIdChar() {
        return mDeviceIdChar;
    }

    public void setDeviceIdChar(BluetoothGattCharacteristic mDeviceIdChar) {
        this.characteristicFound = true;
        this.mDeviceIdChar = mDeviceIdChar;
    }

    public BluetoothGattCharacteristic getConfigDataChar() {
        return mConfigDataChar;
    }

    public void setConfigDataChar(BluetoothGattCharacteristic mConfigDataChar) {
        this.characteristicFound = true;
        this.mConfigDataChar = mConfigDataChar;
    }

    public BluetoothGattCharacteristic getLiveDataChar() {
        return mLiveDataChar;
    }

    public void setLiveDataChar(BluetoothGattCharacteristic mLiveDataChar) {
        this.characteristicFound = true;
        this.mLiveDataChar = mLiveDataChar;
    }

    public BluetoothGattCharacteristic getFaultDataChar() {
        return mFaultDataChar;
    }

    public void setFaultDataChar(BluetoothGattCharacteristic mFaultDataChar) {
        this.characteristicFound = true;
        this.mFaultDataChar = mFaultDataChar;
    }

    public BluetoothGattCharacteristic getLogDataChar() {
        return mLogDataChar;
    }

    public void setLogDataChar(BluetoothGattCharacteristic mLogDataChar) {
        this.characteristicFound = true;
        this.mLogDataChar = mLogDataChar;
    }

    public BluetoothGattCharacteristic getShutDownChar() {
        return mShutDownChar;
    }

    /**
     * Like the other setters, this marks the set as found even when the argument is null.
     */
    public void setShutDownChar(BluetoothGattCharacteristic mShutDownChar) {
        this.characteristicFound = true;
        this.mShutDownChar = mShutDownChar;
    }

}
