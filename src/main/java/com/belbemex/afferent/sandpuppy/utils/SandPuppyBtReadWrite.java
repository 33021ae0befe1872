/*
 * Runs one BLE session with a SandPuppy device through a bound SandPuppyBleService and a broadcast
 * receiver that reacts to the service's GATT intents. startBleService binds the service, registers
 * the receiver and arms a 10-second connection timeout; once bound, the service connects. After
 * service discovery the receiver enables notifications on the shut-down and then the fault
 * characteristic, then chains reads: device id, config, live data and a batch of 95 log reads.
 * Parsed results go to the OnSandPuppyDataListener, and live and log data also go to the database.
 * A finished log batch schedules an alarm to read live data again, and state lives in the one
 * instance returned by with().
 */
package com.belbemex.afferent.sandpuppy.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.models.ConfigDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyCharacteristics;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceFaultData;

import io.realm.RealmList;

import java.util.List;

/**
 * This class is responsible for communication
 * with the SandPuppy Device.
 * 
 * It mainly has different methods for reading
 * data from different characteristics and writing into
 * SandPuppyConfig characteristic.
 * 
 * Also it has callback methods to notify
 * any changes in data readings.
 */
public class SandPuppyBtReadWrite {

    /**
     * Callbacks come from the receiver's onReceive and from the service connection, which Android
     * runs on the main thread; the single listener is the one passed to the latest startBleService
     * call.
     */
    public interface OnSandPuppyDataListener {
        void onDeviceIdRead(String deviceId);

        void onConfigDataRead(ConfigDeviceData configData);

        void onLiveDataRead(SandPuppyDeviceData liveData);

        void onFaultReceived(SandPuppyDeviceFaultData faultData);

        /**
         * readPercentage is 1.0 at STARTED and grows by 100/95 for each log record received;
         * COMPLETED carries the same value as the last READING, which is 100.
         */
        void onLogDataStateUpdated(LogDataReadStatus readStatus, float readPercentage);

        void onDeviceDisconnected();

        void onTimeOutOccurred();

        void onShutDownNotificationReceived(int error);

        void onChargerConnectionChanged(ChargerStatus chargerStatus);
    }

    /**
     * Static, so the connection flag outlives any one instance. It is set true only by the
     * GATT_CONNECTED broadcast and read by the timeout runnable and isDeviceConnected().
     */
    private static boolean IS_BLE_DEVICE_CONNECTED = false;

    /**
     * Created lazily by with() and kept for the life of the process; each startBleService call
     * replaces its context, listener and device.
     */
    private static SandPuppyBtReadWrite mSpBtReadWriteInstance = null;

    /** For Bluetooth connection and data communication */
    Context mContext;
    /**
     * Set by init and set to null by the timeout runnable; the receiver and the data handlers
     * dereference it, so it must be non-null while broadcasts arrive.
     */
    SandPuppyDevice mConnectedDevice;

    private ServiceConnection mBleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder, so this works only when the service
            // runs in the same process.
            mBleService = ((SandPuppyBleService.LocalBinder) service).getService();
            // The connection starts only if initialize() succeeds; otherwise nothing further
            // happens here and only the timeout ends the attempt.
            if (mBleService.initialize()) {
                connectDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Android calls this only when the service dies unexpectedly, not on unbindService, so
            // stopBleService does not reach this callback.
            mSpDataListener.onDeviceDisconnected();
        }
    };
    SandPuppyBleService mBleService;
    Intent mBleServiceIntent;

    /**
     * Milliseconds the device has, after startBleService, to send GATT_CONNECTED before the
     * timeout runnable gives up.
     */
    private static long DEVICE_TIME_OUT = 10000;//10 sec;

    Handler mTimeOutHandler;
    Runnable mTimeOutRunnable;

    private BroadcastReceiver mSandPuppyUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A connection cancels the pending timeout so it cannot tear down a live session.
            if (action.equals("com.sandpuppy.ACTION_GATT_CONNECTED")) {
                mConnectedDevice.setConnected(true);
                IS_BLE_DEVICE_CONNECTED = true;
                mTimeOutHandler.removeCallbacks(mTimeOutRunnable);
            }

            // This is a separate if rather than an else-if, but the actions differ, so at most one
            // branch matches.
            if (action.equals("com.sandpuppy.ACTION_GATT_DISCONNECTED")) {
                mConnectedDevice.setConnected(false);
                IS_BLE_DEVICE_CONNECTED = false;
                mSpDataListener.onDeviceDisconnected();
            }
            else if (action.equals("com.sandpuppy.ACTION_GATT_SERVICES_DISCOVERED")) {
                List<BluetoothGattService> gattServices = mBleService.getSupportedGattServices();
                readDeviceCharacteristics(gattServices);
                // Resetting the flag before the first setNotification makes the next
                // DESCRIPTOR_WRITTEN enable the fault notification; setNotification sets the flag
                // true only for the fault characteristic.
                mIsAllNotificationset = false;
                setNotification(mDeviceCharacteristics.getShutDownChar());
            }
            else if (action.equals("com.sandpuppy.ACTION_DATA_AVAILABLE")) {
                // -1 means the extra is missing; values 0 to 5 pick a handler and any other value
                // is ignored.
                int dataExtra = intent.getIntExtra("com.sandpuppy.EXTRA_DATA" , -1);

                if(dataExtra == -1) {
                    return;
                }

                switch (dataExtra) {
                    case 0: // device id
                        readDeviceIdAndStoreDevice(intent);
                        break;

                    case 1: // config data
                        handleConfigData(intent);
                        break;

                    case 2: // live data
                        handleLiveData(intent);
                        break;

                    case 3: // fault data
                        handleFaultData(intent);
                        break;

                    case 4: // log data
                        handleLogData(intent);
                        break;

                    case 5: // shut down data
                        handleShutDownData(intent);
                        break;
                }
            } else if (action.equals("com.sandpuppy.DESCRIPTOR_WRITTEN")) {

                // After the shut-down descriptor write the flag is false, so the fault
                // notification is enabled next; after the fault write it is true, so the device-id
                // read starts the read chain.
                if (mIsAllNotificationset) {
                    readBleData(RequestType.READ_DEVICE_ID);
                } else {
                    // set next notification
                    setNotification(mDeviceCharacteristics.getFaultDataChar());
                }
            }
        }
    };

    /**
     * Replaced by a fresh instance on each service discovery, so characteristics from an earlier
     * connection do not carry over.
     */
    SandPuppyCharacteristics mDeviceCharacteristics = new SandPuppyCharacteristics();

    PendingIntent mAlarmPendingIntent;

    OnSandPuppyDataListener mSpDataListener;

    /**
     * Milliseconds from now until the alarm that reads live data again fires.
     */
    private static long LIVE_DATA_UPDATE = 15 * 1000;//15 sec

    /**
     * Number of log records per batch: the bound of the read loop, the completion test and the
     * divisor of the percentage.
     */
    private static int LOG_DATA_SIZE = 95;

    /**
     * Becomes true once the fault characteristic's notification has been requested, which marks
     * the notification setup as done.
     */
    boolean mIsAllNotificationset = false;

    /**
     * Set true when config data arrives and false in stopBleService.
     */
    boolean mShouldReadLiveData = true;

    VibrationType mSelectedVibrationType = VibrationType.NORMAL;

    /**
     * The last heat, mute and vibration values; writeVibration resends heat and mute with a new
     * vibration byte. Heat comes only from setSelectedHeatLevel, mute from config data or
     * setMuteState.
     */
    int mHeatLevel;
    int mMuteLevel;
    int mVibrationLevel;

    /**
     * Gathers parsed log records until LOG_DATA_SIZE is reached; it is cleared after the sync and
     * in stopBleService.
     */
    RealmList<SandPuppyDeviceData> mLogDataList = new RealmList<>();


    /**
     * Set to CONNECTED by live data with battery status 0 or by shut-down byte 1, and to
     * DISCONNECTED by shut-down byte 2 or by stopBleService.
     */
    ChargerStatus mCurrentChargerStatus = ChargerStatus.DISCONNECTED;

    /**
     * Bounds of the readLogData loop: 0 up to 95 issues 95 reads.
     */
    int mLogStartIndex = 0;
    int mLogStopIndex = LOG_DATA_SIZE;

    private enum RequestType {
        READ_DEVICE_ID,
        READ_CONFIG_DATA,
        READ_LIVE_DATA,
        READ_LOG_DATA,
    }


    public enum LogDataReadStatus {
        STARTED,
        READING,
        COMPLETED,
        ERROR,
    }

    public enum VibrationType {
        NORMAL,
        SINE,
        SQUARE,
        TRIANGLE,
    }

    public enum ChargerStatus {
        CONNECTED,
        DISCONNECTED,
    }


    /**
     * Returns the shared instance and creates it on the first call.
     */
    public static SandPuppyBtReadWrite with() {
        if(mSpBtReadWriteInstance == null) {
            mSpBtReadWriteInstance = new SandPuppyBtReadWrite();
        }
        return mSpBtReadWriteInstance;
    }


    private void init(Context context, OnSandPuppyDataListener deviceDataListener
            , SandPuppyDevice device) {
        mContext = context;
        mSpDataListener = deviceDataListener;
        mConnectedDevice = device;
    }


    /**
     * init runs first so the connect callback has the device, and the receiver is registered
     * before connection events can arrive; if no GATT_CONNECTED comes within 10 s, the timeout
     * tears the session down.
     */
    public void startBleService(Context context, OnSandPuppyDataListener deviceDataListener
            , SandPuppyDevice device) {
        init(context, deviceDataListener, device);

        mBleServiceIntent = new Intent(context, SandPuppyBleService.class);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then calls
        // connectDevice.
        mContext.bindService(mBleServiceIntent, mBleServiceConnection, Context.BIND_AUTO_CREATE);
        mContext.registerReceiver(mSandPuppyUpdateReceiver, SandPuppyUtils.makeGattUpdateIntentFilter());

        addDeviceConnectionTimeOut();
    }

    private void connectDevice() {
        if (mBleService != null) {
            // Connects to the address of the device passed to startBleService.
            mBleService.connect(mConnectedDevice.getDeviceAddress());
        }
    }


    public ChargerStatus getChargerStatus() {
        return mCurrentChargerStatus;
    }

    public void stopBleService() {

        // Nothing to tear down unless startBleService ran since the last stop.
        if(mBleServiceIntent == null) {
            return;
        }

        try {
            // The intent is cleared first, so a repeated call returns early; an exception from any
            // later step skips the steps after it and is only printed.
            mBleServiceIntent = null;
            IS_BLE_DEVICE_CONNECTED = false;
            mCurrentChargerStatus = ChargerStatus.DISCONNECTED;

            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, and the catch below handles it.
            mContext.unregisterReceiver(mSandPuppyUpdateReceiver);

            mContext.unbindService(mBleServiceConnection);

            // Also cancels any scheduled live-data alarm, so LiveDataReceiver is not triggered
            // after stopping.
            mShouldReadLiveData = false;
            mLogDataList.clear();
            stopReadingLiveData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SandPuppyDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    /**
     * Reflects the last GATT connect or disconnect broadcast and is reset by stopBleService.
     */
    public boolean isDeviceConnected() {
        return IS_BLE_DEVICE_CONNECTED;
    }


    //setter functions..............................................

    //for selecting heating temperature level
    public void setSelectedHeatLevel(int selectedTempLevel) {
        mHeatLevel = selectedTempLevel;
    }

    /**
     * Also recomputes mSelectedVibrationType, so a level equal to a waveform constant selects that
     * waveform.
     */
    public void setSelectedVibrationLevel(int level) {
        mVibrationLevel = level;
        processVibrationLevel(mVibrationLevel);
    }

    public void setMuteState(int muteState) {
        mMuteLevel = muteState;
    }

    public VibrationType getSelectedVibrationType() {
        return mSelectedVibrationType;
    }

    /**
     * Returns the numeric level as text for NORMAL and the localized waveform name otherwise; it
     * needs mContext, so startBleService must have run.
     */
    public String getSelectedVibLevel() {
        String vibLevel = String.valueOf(mVibrationLevel);
            if(mSelectedVibrationType == VibrationType.SINE) {
                vibLevel = mContext.getString(R.string.sine);
            } else if (mSelectedVibrationType == VibrationType.TRIANGLE ) {
                vibLevel = mContext.getString(R.string.triangle);
            } else if (mSelectedVibrationType == VibrationType.SQUARE ) {
                vibLevel = mContext.getString(R.string.square);
            }
        return vibLevel;
    }

    //private functions…………………................................

    private void addDeviceConnectionTimeOut() {

        // Acts only if still unconnected when it fires. The device is cleared before
        // stopBleService().
        mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                if(!IS_BLE_DEVICE_CONNECTED) {
                    mConnectedDevice = null;
                    stopBleService();
                    mSpDataListener.onTimeOutOccurred();
                }
            }
        };

        // new Handler() binds to the calling thread's Looper, so startBleService must be called on
        // a thread with a Looper, such as the main thread.
        mTimeOutHandler = new Handler();
        mTimeOutHandler.postDelayed(mTimeOutRunnable, DEVICE_TIME_OUT);
    }


    private void readDeviceIdAndStoreDevice(Intent intent) {
        // The id comes from the CONFIG_DATA extra, the same key that config and live data use;
        // here it is stored only on the in-memory device.
        String deviceId = SandPuppyUtils.getStringFromBytes(intent.getByteArrayExtra("com.sandpuppy.CONFIG_DATA"));
        mConnectedDevice.setDeviceUniqueId(deviceId);
        mSpDataListener.onDeviceIdRead(deviceId);

        //trigger to read config data
        readBleData(RequestType.READ_CONFIG_DATA);
    }


    private void handleConfigData(Intent intent) {
        byte[] rawConfigData = intent.getByteArrayExtra("com.sandpuppy.CONFIG_DATA");
        ConfigDeviceData configData = ConfigDeviceData.createConfigData(rawConfigData);

        mVibrationLevel = configData.getVibrationLevel();
        // Deriving the waveform type from the device's config keeps getSelectedVibLevel in step
        // with the device.
        processVibrationLevel(configData.getVibrationLevel());
        mMuteLevel = configData.getBuzzerLevel();


        mSpDataListener.onConfigDataRead(configData);

        //time to read live data
        mShouldReadLiveData = true;
        // Issues one live-data read and then the whole log batch on the calling thread.
        startLiveDataThread();
    }

    /**
     * Maps a raw vibration byte to a type: a value equal to one of three BleConstants becomes that
     * waveform, and any other value becomes NORMAL.
     */
    private void processVibrationLevel(int level) {
        if (level == BleConstants.SINE_VIBRATION) {
            mSelectedVibrationType = VibrationType.SINE;
        } else if (level == BleConstants.SQUARE_VIBRATION) {
            mSelectedVibrationType = VibrationType.SQUARE;
        } else if (level == BleConstants.TRIANGLE_VIBRATION) {
            mSelectedVibrationType = VibrationType.TRIANGLE;
        } else {
            mSelectedVibrationType = VibrationType.NORMAL;
        }
    }


    private void handleLiveData(Intent intent) {
        byte[] liveRawData = intent.getByteArrayExtra("com.sandpuppy.CONFIG_DATA");
        SandPuppyDeviceData livedeviceData = SandPuppyDeviceData.getLiveDeviceData(liveRawData);

        //update in db
        DeviceDataSyncUtil deviceSync = new DeviceDataSyncUtil(mContext);
        // Saves the live reading under the connected device's database id.
        deviceSync.syncLiveData(livedeviceData, mConnectedDevice.getId());

        mSpDataListener.onLiveDataRead(livedeviceData);

        //updating charging status
        if(livedeviceData.getBatteryStatus() == 0) {
            // Battery status 0 is treated as charger connected; other values leave the status
            // unchanged.
            mCurrentChargerStatus = ChargerStatus.CONNECTED;
        }
    }

    private void handleLogData(Intent intent) {
        byte[] logRawData = intent.getByteArrayExtra("com.sandpuppy.LOG_DATA");
        SandPuppyDeviceData logdeviceData = SandPuppyDeviceData.getLogDeviceData(logRawData);

        mLogDataList.add(logdeviceData);
        int readPerc = mLogDataList.size();

        // Example: after 19 records, 100/95 * 19 = 20.0; after 95, 100.0.
        float readPercentage = (100f/LOG_DATA_SIZE * readPerc);
        mSpDataListener.onLogDataStateUpdated(LogDataReadStatus.READING , readPercentage);

        // The test is for exact equality, and the sync clears the list, so the next batch counts
        // from zero again.
        if(mLogDataList.size() == LOG_DATA_SIZE) {

            //time to update in db
            startSyncingLogData(mLogDataList);
            // startSyncingLogData has already cleared the list, but readPercentage was computed
            // before that, so this reports 100.
            mSpDataListener.onLogDataStateUpdated(LogDataReadStatus.COMPLETED , readPercentage);

            //time to start live data timer
            startAlarmManager();
        }
    }

    private void handleFaultData(Intent intent) {
        byte[] rawfaultData = intent.getByteArrayExtra("com.sandpuppy.FAULT_DATA");
        SandPuppyDeviceFaultData faultData =
                SandPuppyDeviceFaultData.createFaultData(rawfaultData);
        mSpDataListener.onFaultReceived(faultData);
    }

    private void handleShutDownData(Intent intent) {
        byte[] rawBleData = intent.getByteArrayExtra("com.sandpuppy.SHUT_DOWN_DATA");
        // Byte 0 is the shutdown fault code and byte 1 the charger state; the payload needs at
        // least two bytes.
        int faultData = SandPuppyUtils.convertHexStringToInt(new byte[] {rawBleData[0]});
        int chargerInfo = SandPuppyUtils.convertHexStringToInt(new byte[] {rawBleData[1]});

        // A fault code of 0 means no shutdown fault, so no callback is made.
        if(faultData != 0) {
            mSpDataListener.onShutDownNotificationReceived(faultData);
        }

        // 1 means connected and 2 disconnected; other values leave the status unchanged and make
        // no callback.
        if(chargerInfo == 1) {
            //connected
            mCurrentChargerStatus = ChargerStatus.CONNECTED;
            mSpDataListener.onChargerConnectionChanged(mCurrentChargerStatus);
        } else if(chargerInfo == 2) {
            //disconnected
            mCurrentChargerStatus = ChargerStatus.DISCONNECTED;
            mSpDataListener.onChargerConnectionChanged(mCurrentChargerStatus);
        }
    }

    private void readDeviceCharacteristics(List<BluetoothGattService> gattServices) {
        // A null list keeps the characteristics from the previous discovery.
        if (gattServices == null) return;

        mDeviceCharacteristics = new SandPuppyCharacteristics();

        for (BluetoothGattService gattService : gattServices) {
            if (gattService == null) continue;

            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            for (BluetoothGattCharacteristic gattCharacteristic :
                    gattCharacteristics) {
                initCharacteristics(gattCharacteristic);
            }
        }
    }

    private void initCharacteristics(BluetoothGattCharacteristic gattCharacteristic) {
        // Each characteristic is checked against six UUIDs; if several share a UUID, the last one
        // seen wins.
        if (BleConstants.DEVICE_ID_CHAR.equals(gattCharacteristic.getUuid())) {
            mDeviceCharacteristics.setDeviceIdChar(gattCharacteristic);
        }

        if (BleConstants.CONFIG_DATA_CHAR.equals(gattCharacteristic.getUuid())) {
            mDeviceCharacteristics.setConfigDataChar(gattCharacteristic);
        }

        if (BleConstants.LIVE_DATA_CHAR.equals(gattCharacteristic.getUuid())) {
            mDeviceCharacteristics.setLiveDataChar(gattCharacteristic);
        }

        if (BleConstants.FAULT_DATA_CHAR.equals(gattCharacteristic.getUuid())) {
            mDeviceCharacteristics.setFaultDataChar(gattCharacteristic);
        }

        if (BleConstants.LOG_DATA_CHAR.equals(gattCharacteristic.getUuid())) {
            mDeviceCharacteristics.setLogDataChar(gattCharacteristic);
        }

        if (BleConstants.SHUT_DOWN_CHAR.equals(gattCharacteristic.getUuid())) {
            mDeviceCharacteristics.setShutDownChar(gattCharacteristic);
        }
    }

    /**
     * Maps the request to its characteristic; if that characteristic was not discovered,
     * readCharacteristic makes the read a no-op.
     */
    private void readBleData(RequestType requestType) {

        if(requestType == RequestType.READ_DEVICE_ID) {
            readCharacteristic(mDeviceCharacteristics.getDeviceIdChar());
        } else if(requestType == RequestType.READ_CONFIG_DATA) {
            readCharacteristic(mDeviceCharacteristics.getConfigDataChar());
        } else if(requestType == RequestType.READ_LIVE_DATA) {
            readCharacteristic(mDeviceCharacteristics.getLiveDataChar());
        } else if(requestType == RequestType.READ_LOG_DATA) {
            readCharacteristic(mDeviceCharacteristics.getLogDataChar());
        }
    }

    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            mBleService.readCharacteristic(characteristic);
        }
    }

    private void setNotification(BluetoothGattCharacteristic characteristic) {

        if (characteristic != null) {
            // Matching the fault characteristic marks the last notification in the sequence; this
            // requires the fault characteristic to have been found whenever a non-null
            // characteristic is passed.
            if (mDeviceCharacteristics.getFaultDataChar().equals(characteristic)) {
                mIsAllNotificationset = true;
            }

            // The resulting DESCRIPTOR_WRITTEN broadcast drives the next step in the receiver.
            mBleService.setCharacteristicNotification(characteristic, true);
        }
    }

    /**
     * Returns the byte to send for a type: the current level for NORMAL and a waveform constant
     * otherwise; -1 only for a null type.
     */
    public int getVibrationLevel(VibrationType type) {
        int vibrationLevel = -1;

        if(type == VibrationType.NORMAL) {
            vibrationLevel = mVibrationLevel;
        } else if (type == VibrationType.SINE) {
            vibrationLevel = BleConstants.SINE_VIBRATION;
        } else if (type == VibrationType.SQUARE) {
            vibrationLevel = BleConstants.SQUARE_VIBRATION;
        } else if (type == VibrationType.TRIANGLE) {
            vibrationLevel = BleConstants.TRIANGLE_VIBRATION;
        }

        return vibrationLevel;
    }

    public void writeVibration(VibrationType type) {
        int vibLevel = getVibrationLevel(type);
        processVibrationLevel(vibLevel);
        // Sends the stored heat and mute values with the new vibration byte; the reserved byte is
        // 0.
        writeCharacteristic(mHeatLevel , vibLevel , mMuteLevel , 0);
    }

    /**
     * Packs four values into a 4-byte payload; each cast keeps only the low 8 bits, so 300 becomes
     * 44. It returns silently if the config characteristic was not discovered.
     */
    public void writeCharacteristic(int heatLevel, int vibrationLevel, int muteLevel, int reservedData) {
        BluetoothGattCharacteristic configChar = mDeviceCharacteristics.getConfigDataChar();

        if(configChar == null) {
            return;
        }
        byte configDataByte[] = new byte[4];
        configDataByte[0] = (byte) heatLevel;
        configDataByte[1] = (byte) vibrationLevel;
        configDataByte[2] = (byte) muteLevel;
        configDataByte[3] = (byte) reservedData;
        configChar.setValue(configDataByte);

        if(!mBleService.writeCharacteristic(configChar)) {
            Log.e("SpDeviceControlFragment","failed to write");
        }
    }

    private void startSyncingLogData(RealmList<SandPuppyDeviceData> logDataList) {
        DeviceDataSyncUtil deviceSync = new DeviceDataSyncUtil(mContext);
        // Syncs first and clears afterwards, so the list must not be reused after this call
        // returns.
        deviceSync.syncLogData(logDataList , mConnectedDevice.getId());
        mLogDataList.clear();
    }

    private void startLiveDataThread() {
        readBleData(RequestType.READ_LIVE_DATA);
        readLogData();
    }

    public void readLiveData() {
        readBleData(RequestType.READ_LIVE_DATA);
    }

    /**
     * Schedules a one-shot alarm 15 s from now that broadcasts to LiveDataReceiver; the same
     * request code and intent give the same PendingIntent, so a new call replaces the earlier
     * alarm.
     */
    public void startAlarmManager() {
        if(mContext == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, LiveDataReceiver.class);
        mAlarmPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        // setExactAndAllowWhileIdle, available from API 23, can also fire in Doze; older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + LIVE_DATA_UPDATE, mAlarmPendingIntent);
        }
        else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + LIVE_DATA_UPDATE, mAlarmPendingIntent);
        }
    }

    /**
     * Cancels the pending alarm; does nothing if none is scheduled.
     */
    public void stopReadingLiveData() {
        if(mAlarmPendingIntent == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(mAlarmPendingIntent);
        mAlarmPendingIntent = null;
    }

    private void readLogData() {
        // STARTED is reported with 1.0 before any record arrives.
        mSpDataListener.onLogDataStateUpdated(LogDataReadStatus.STARTED , 1.0f);

        // Issues mLogStopIndex - mLogStartIndex (95) read requests in one pass without waiting for
        // replies; handleLogData counts the results as they come in.
        for(int num = mLogStartIndex ; num < mLogStopIndex ; num++) {
            readBleData(RequestType.READ_LOG_DATA);
        }
    }
}
