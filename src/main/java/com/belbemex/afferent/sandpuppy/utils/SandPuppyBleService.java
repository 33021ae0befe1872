/*
 * Wraps one GATT connection for a client bound in the same process. initialize finds the adapter
 * and connect opens the link, and every event from the GATT callback reaches clients as a
 * broadcast rather than a direct call. A successful connect leads to ACTION_GATT_CONNECTED and
 * then to service discovery. After that the client can read, write or enable notifications on
 * characteristics, and broadcastData tags each value it receives by characteristic UUID. The
 * single mBluetoothGatt is replaced on each connect and cleared when the last client unbinds;
 * while it is null, read and notify calls do nothing, writes return false and the service list is
 * null.
 */
package com.belbemex.afferent.sandpuppy.utils;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT connection to one SandPuppy device and reports what happens on it as
 * "com.sandpuppy.*" broadcasts, which SandPuppyBtReadWrite listens for.
 */
public class SandPuppyBleService extends Service {

    /**
     * Standard Bluetooth UUID of the Client Characteristic Configuration descriptor; writing this
     * descriptor turns notifications on or off on the device side.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Lets a client bound through onBind call the service's public methods directly on the
     * returned instance.
     */
    public class LocalBinder extends Binder {
        public SandPuppyBleService getService() {
            return SandPuppyBleService.this;
        }
    }

    /**
     * One binder for the service's whole life, so every bind returns this same object.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null before connect and after close; each GATT operation below checks it first.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Callbacks come on a binder thread on a real phone. sendBroadcast may be called from any
     * thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status argument is not checked, so the connected and disconnected broadcasts go
            // out whatever its value.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent("com.sandpuppy.ACTION_GATT_CONNECTED"));
                // Discovery starts only once the link is up, and getSupportedGattServices has
                // nothing useful to return until onServicesDiscovered has run.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent("com.sandpuppy.ACTION_GATT_DISCONNECTED"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // No broadcast is sent when discovery fails.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast(new Intent("com.sandpuppy.ACTION_GATT_SERVICES_DISCOVERED"));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastData(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so each one is forwarded; only characteristics that
            // broadcastData recognises produce a broadcast.
            broadcastData(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Sent whatever the write status, so a receiver learns only that the descriptor write
            // finished.
            sendBroadcast(new Intent("com.sandpuppy.DESCRIPTOR_WRITTEN"));
        }
    };

    /**
     * EXTRA_DATA tells the kind (0 device id, 1 config, 2 live, 3 fault, 4 log, 5 shut down) and
     * the bytes go under the extra the receiver reads for that kind.
     */
    private void broadcastData(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        int kind;
        // Device id, config and live data all use the CONFIG_DATA extra, and only the kind tells
        // them apart: a live-data notification gives EXTRA_DATA 2 with its bytes under
        // com.sandpuppy.CONFIG_DATA.
        String dataExtra = "com.sandpuppy.CONFIG_DATA";
        if (BleConstants.DEVICE_ID_CHAR.equals(uuid)) {
            kind = 0;
        } else if (BleConstants.CONFIG_DATA_CHAR.equals(uuid)) {
            kind = 1;
        } else if (BleConstants.LIVE_DATA_CHAR.equals(uuid)) {
            kind = 2;
        } else if (BleConstants.FAULT_DATA_CHAR.equals(uuid)) {
            kind = 3;
            dataExtra = "com.sandpuppy.FAULT_DATA";
        } else if (BleConstants.LOG_DATA_CHAR.equals(uuid)) {
            kind = 4;
            dataExtra = "com.sandpuppy.LOG_DATA";
        } else if (BleConstants.SHUT_DOWN_CHAR.equals(uuid)) {
            kind = 5;
            dataExtra = "com.sandpuppy.SHUT_DOWN_DATA";
        } else {
            // A characteristic that is not listed is dropped without a broadcast.
            return;
        }

        Intent intent = new Intent("com.sandpuppy.ACTION_DATA_AVAILABLE");
        intent.putExtra("com.sandpuppy.EXTRA_DATA", kind);
        // The bytes are the characteristic's value as last read or notified.
        intent.putExtra(dataExtra, characteristic.getValue());
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The connection ends when the last client unbinds, so a later client must call connect
        // again.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Returns false when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // If there is no BluetoothManager, the adapter keeps its earlier value, which is null on
        // the first call.
        return mBluetoothAdapter != null;
    }

    /**
     * Results arrive through the GATT callback as broadcasts.
     */
    public void connect(String address) {
        // initialize must have succeeded first, because the adapter is used directly. autoConnect
        // is false, so the stack tries a direct connection now instead of waiting for the device
        // to appear.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
    }

    private void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        // Cleared so that later calls become no-ops instead of using a closed GATT.
        mBluetoothGatt = null;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null rather than an empty list when there is no connection.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null) {
            // The value arrives later through onCharacteristicRead as an ACTION_DATA_AVAILABLE
            // broadcast.
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Also writes the characteristic's client configuration descriptor, which is what makes the
     * device notify. Its onDescriptorWrite sends DESCRIPTOR_WRITTEN.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        // This only enables delivery of notifications on the phone; the descriptor write below is
        // what makes the device send them.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // A characteristic without this descriptor gets only the local change and no
        // DESCRIPTOR_WRITTEN broadcast.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Writes the value already set on the characteristic. Returns whether the write started.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            return false;
        }
        // False when there is no connection or when the stack refuses to start the write.
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }
}
