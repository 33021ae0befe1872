/*
 * A stand-in for the FitBelt's hardware under Robolectric's Bluetooth shadows, not a device driver.
 * It answers the app's GATT calls from its own state, in the byte layouts the app's parsers read.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.belbemex.afferent.sandpuppy.utils.BleConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Put in range by its constructor; advertise() lets a running LE scan find it. Whoever runs it may
 * change the public state at any time; the app sees it at its next read, or through notifyFault()
 * and notifyShutDown(). Config writes land in heat, vibration, buzzer and auto. Like hardware, it
 * calls the app back on the main looper, never inside the app's own call.
 */
public class FitBelt {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Config: byte 3 is the auto flag, BleConstants.AUTO_HEAT_LEVEL when on. */
    public int heat = 44;
    public int vibration = 40;
    public int buzzer = 0;
    public int auto = 0;

    /** Live data. Battery status 0 charging, 1 healthy, 2 alert, 3 dead. */
    public int batteryStatus = 1;
    public int batteryLevel = 80;
    public int motorCurrent = 12;
    public int fabricCurrent = 340;
    public int temperature = 41;
    public int batteryCapacity = 2200;
    public int batteryVoltage = 3900;
    public int timeToEmpty = 150;
    public int sessionId = 7;

    /** Counts of heating element, motor, temperature sensor, battery and other faults. */
    public int[] faults = new int[5];
    /** Shut-down notice: minute (0 none, 60 now) and charger (1 connected, 2 disconnected). */
    public int shutDownMinute = 0;
    public int charger = 0;

    public byte[] deviceId = {(byte) 0xFB, 0x00, 0x00, 0x01};
    /** Ten-byte records, see logRecord(); each read of the log gives the next, going round. */
    public final List<byte[]> logRecords = new ArrayList<>();

    public final BluetoothDevice device;
    private final BluetoothGattService mService =
            new BluetoothGattService(UUID.nameUUIDFromBytes("FitBelt".getBytes()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<UUID> mNotifying = new HashSet<>();
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    private int mLogIndex;

    public FitBelt(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("FitBelt");
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);

        for (UUID uuid : Arrays.asList(BleConstants.DEVICE_ID_CHAR, BleConstants.CONFIG_DATA_CHAR,
                BleConstants.LIVE_DATA_CHAR, BleConstants.FAULT_DATA_CHAR, BleConstants.LOG_DATA_CHAR,
                BleConstants.SHUT_DOWN_CHAR)) {
            int properties = BluetoothGattCharacteristic.PROPERTY_READ;
            if (uuid.equals(BleConstants.CONFIG_DATA_CHAR)) {
                properties |= BluetoothGattCharacteristic.PROPERTY_WRITE;
            } else if (isNotifying(uuid)) {
                properties |= BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            }
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (isNotifying(uuid)) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            // The shadow answers no read of a characteristic whose value is null.
            characteristic.setValue(new byte[0]);
            mService.addCharacteristic(characteristic);
        }

        for (int i = 0; i < 95; i++) {
            logRecords.add(logRecord(90 - i / 2, 44, 40, 12, 340, 30 + i / 8, sessionId));
        }
    }

    /**
     * Field order of the app's log parser; the last three fields take two bytes, high byte first.
     */
    public static byte[] logRecord(int batteryLevel, int heat, int vibration, int motorCurrent,
                                   int fabricCurrent, int temperature, int sessionId) {
        return bytes(batteryLevel, heat, vibration, motorCurrent, fabricCurrent >> 8, fabricCurrent,
                temperature >> 8, temperature, sessionId >> 8, sessionId);
    }

    /** Heard by every LE scan running now, as an advertisement carrying the name. */
    public void advertise() {
        final byte[] scanRecord = {8, 9, 'F', 'i', 't', 'B', 'e', 'l', 't'};
        mMainHandler.post(() -> {
            for (BluetoothAdapter.LeScanCallback callback :
                    new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                callback.onLeScan(device, -60, scanRecord);
            }
        });
    }

    /** Sends the fault counts; false when the app has not turned their notices on. */
    public boolean notifyFault() {
        return push(BleConstants.FAULT_DATA_CHAR);
    }

    /** Sets and sends the shut-down state; false when the app has not turned its notices on. */
    public boolean notifyShutDown(int minute, int chargerState) {
        shutDownMinute = minute;
        charger = chargerState;
        return push(BleConstants.SHUT_DOWN_CHAR);
    }

    private static boolean isNotifying(UUID uuid) {
        return uuid.equals(BleConstants.FAULT_DATA_CHAR) || uuid.equals(BleConstants.SHUT_DOWN_CHAR);
    }

    private boolean push(UUID uuid) {
        if (mGatt == null || shadowOf(mGatt).isClosed() || !mNotifying.contains(uuid)) {
            return false;
        }
        final BluetoothGattCharacteristic characteristic = mService.getCharacteristic(uuid);
        final byte[] value = answer(uuid);
        final BluetoothGatt gatt = mGatt;
        final BluetoothGattCallback appCallback = mAppCallback;
        mMainHandler.post(() -> {
            characteristic.setValue(value);
            appCallback.onCharacteristicChanged(gatt, characteristic, value);
        });
        return true;
    }

    private byte[] answer(UUID uuid) {
        if (uuid.equals(BleConstants.DEVICE_ID_CHAR)) {
            return deviceId.clone();
        } else if (uuid.equals(BleConstants.CONFIG_DATA_CHAR)) {
            return bytes(heat, vibration, buzzer, auto);
        } else if (uuid.equals(BleConstants.LIVE_DATA_CHAR)) {
            return bytes(batteryStatus, batteryLevel, motorCurrent, fabricCurrent >> 8, fabricCurrent,
                    temperature >> 8, temperature, batteryCapacity >> 8, batteryCapacity,
                    batteryVoltage >> 8, batteryVoltage, timeToEmpty >> 8, timeToEmpty, sessionId >> 8, sessionId);
        } else if (uuid.equals(BleConstants.FAULT_DATA_CHAR)) {
            return bytes(faults[0], faults[1], faults[2], faults[3], faults[4]);
        } else if (uuid.equals(BleConstants.LOG_DATA_CHAR)) {
            return logRecords.get(mLogIndex++ % logRecords.size()).clone();
        }
        return bytes(shutDownMinute, charger);
    }

    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return data;
    }

    /** Runs inside the app's connectGatt, once the shadow holds the app's callback. */
    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        mGatt = gatt;
        mAppCallback = shadowGatt.getGattCallback();
        mNotifying.clear();
        shadowGatt.setGattCallback(new Radio(mAppCallback));
        shadowGatt.addDiscoverableService(mService);
        shadowGatt.allowCharacteristicNotification(mService.getCharacteristic(BleConstants.FAULT_DATA_CHAR));
        shadowGatt.allowCharacteristicNotification(mService.getCharacteristic(BleConstants.SHUT_DOWN_CHAR));
        shadowGatt.notifyConnection(device.getAddress());
    }

    /**
     * Sits between the shadow, which calls back inside the app's call, and the app's callback,
     * which is called later on the main looper.
     */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback mApp;

        Radio(BluetoothGattCallback app) {
            mApp = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mMainHandler.post(() -> mApp.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mMainHandler.post(() -> mApp.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = answer(characteristic.getUuid());
            mMainHandler.post(() -> {
                characteristic.setValue(value);
                mApp.onCharacteristicRead(gatt, characteristic, value, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (value.length >= 4) {
                heat = value[0] & 0xff;
                vibration = value[1] & 0xff;
                buzzer = value[2] & 0xff;
                auto = value[3] & 0xff;
            }
            mMainHandler.post(() -> mApp.onCharacteristicWrite(gatt, characteristic, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                mNotifying.add(uuid);
            } else {
                mNotifying.remove(uuid);
            }
            mMainHandler.post(() -> mApp.onDescriptorWrite(gatt, descriptor, status));
        }
    }
}
