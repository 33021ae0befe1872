/*
 * Wraps the system Bluetooth adapter to find Bluetooth LE devices and reports each scan result to
 * the caller's listener. The constructor fetches the adapter only when the phone has both the
 * classic and the LE Bluetooth features. connectBleDevice starts a scan and stopScanning ends it;
 * both go through scanForBleDevices and the same callback object.
 */
package com.belbemex.afferent.sandpuppy.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BluetoothConnector {

    private Context mAppContext;
    private BluetoothConnectionListener mConnectionListener;
    private BluetoothAdapter mBleAdapter;

    public BluetoothConnector(Context context ,  BluetoothConnectionListener listener){
        this.mAppContext = context;
        this.mConnectionListener = listener;
        // When either feature is missing the adapter stays null, which isBluetoothEnabled and
        // enableBluetooth check for.
        if(IsBlueToothAvailable()){
            createBluetoothAdapter();
        }
    }

    public interface BluetoothConnectionListener {
        void OnDeviceFound(BluetoothDevice device);

        void OnScanningStopped();

        void OnBluetoothNotFound();

        void OnError(String msg);
    }

    public boolean isBluetoothEnabled() {
        if(!IsBlueToothAvailable()) return false;
        if (mBleAdapter == null) return false;

        return mBleAdapter.isEnabled();
    }

    /**
     * Checks package features only and says nothing about whether Bluetooth is switched on.
     */
    public boolean IsBlueToothAvailable() {
        if (mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
                && mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        }
        return false;
    }

    private void createBluetoothAdapter() {
        final BluetoothManager bluetoothManager = (BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
            mBleAdapter = bluetoothManager.getAdapter();
    }

    public void enableBluetooth() {
        if (mBleAdapter != null) {
            // enable() only asks the system to turn Bluetooth on and returns before it is on.
            // isBluetoothEnabled can therefore still be false right after this call.
            mBleAdapter.enable();
        }
    }

    public void connectBleDevice(){
        // When Bluetooth is off, no scan starts and the listener gets no call.
        if (!mBleAdapter.isEnabled()) return;
        scanForBleDevices(true);
    }

    public void stopScanning() {
        scanForBleDevices(false);
    }

    public void scanForBleDevices(boolean enabled) {
        scanWithOldApi(enabled);
    }

    //requires min sdk=18
    private void scanWithOldApi(boolean enabled) {
        if (enabled) {
            mBleAdapter.startLeScan(leScanCallback);
        } else {
            // stopLeScan must receive the same callback instance that started the scan, which is
            // why the callback is held in one field.
            mBleAdapter.stopLeScan(leScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                    // Nothing filters repeats here, so the listener may get the same device
                    // several times during one scan.
                    mConnectionListener.OnDeviceFound(device);
                }
            };

}
