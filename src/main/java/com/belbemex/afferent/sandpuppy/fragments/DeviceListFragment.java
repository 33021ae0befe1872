/*
 * Lets the user pick a Bluetooth device to control, from two lists: devices stored for the user in
 * the Realm store, and devices found by a scan. Once the view exists, both lists are built, a
 * BluetoothConnector is created, and a scan with a one-minute timeout starts after the Bluetooth
 * check reports activation. Scan results arrive through bleConnectionListener. Each gets a stored
 * nickname when its address matches a stored device, then is added to DeviceListAdapter and shown
 * through a post to the list view. Tapping a scanned device named "FitBelt" opens a nickname
 * dialog whose result goes to addDeviceControlDevice with true; other taps, including on stored
 * devices, go there with false. mSelectedDevice carries the tapped device from the click to the
 * dialog, and stopScanning runs on pause.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.activities.SandPuppyBaseActivity;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.utils.BluetoothConnector;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.FontUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.ListViewUtility;
import com.belbemex.afferent.sandpuppy.utils.ui.SandPuppyButton;
import com.belbemex.afferent.sandpuppy.utils.ui.SpTextView;

import io.realm.RealmList;

import java.util.ArrayList;

public class DeviceListFragment extends SandPuppyBaseFragment {

    private DeviceListAdapter mDeviceListAdapter;
    private ListView mDeviceListview;
    private ListView mPairedDevicesList;
    /**
     * Starts empty, so getReadableName matches nothing until initPairedDeviceUI replaces the list
     * with the stored devices; PairedDeviceAdapter reads this field live rather than keeping its
     * own copy.
     */
    private RealmList<SandPuppyDevice> mPairedDevices = new RealmList<SandPuppyDevice>();


    private Button mScanStartStopBtn;
    private ProgressBar mScanningProgressBar;
    private BluetoothConnector mBleConnector;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and the
     * timeout runs on that thread.
     */
    private Handler mScanTimeoutHandler = new Handler();
    /**
     * Kept as one instance so that removeCallbacks in stopScanning finds the exact runnable posted
     * by addScanningTimeout.
     */
    private Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScanning();
        }
    };
    /**
     * Set by a scan-list tap and later renamed and flagged in place by
     * addDeviceAndShowControlFragment after the dialog closes.
     */
    private SandPuppyDevice mSelectedDevice;

    // region listeners

    /**
     * listener to handle listview item click
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes DeviceListAdapter's list directly, in the order devices were
            // first added.
            mSelectedDevice = mDeviceListAdapter.getDevice(position);
            // Any current connection is dropped before either branch, so a tap always ends the old
            // connection first.
            if (getConnectedDevice() != null) {
                disconnectDevice();
            }

            // The name may already be a stored nickname from getReadableName. For example, a
            // device that advertises "FitBelt" but whose address is stored as "Kitchen" is listed
            // as "Kitchen" and skips the dialog.
            if ("FitBelt".equalsIgnoreCase(mSelectedDevice.getDeviceName())) {
                handleNewDeviceSelection();
            } else {
                addDeviceControlDevice(mSelectedDevice, false);
            }

        }
    };


    /**
     * Binds stored devices to rows, highlighting the one whose address matches the current
     * connection.
     */
    private class PairedDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPairedDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mPairedDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not tell rows apart; pairedItemClickListener finds
            // the device by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SandPuppyDevice device = mPairedDevices.get(position);
            ViewHolder holder = null;
            // A new row is inflated and its text view cached in a ViewHolder; a recycled row
            // reuses the cached view and skips findViewById.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.paired_device_item, parent, false);
                holder = new ViewHolder();
                holder.deviceName = (SpTextView) convertView.findViewById(R.id.paired_devices_tv);
                convertView.setTag(holder);
            } else

            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.deviceName.setText(device.getDeviceName());

            /**
             * change color of connected device
             */
            SandPuppyDevice connectedDevice = getConnectedDevice();
            if (connectedDevice != null) {
                // Addresses are compared ignoring case: the connected device's row turns orange
                // and every other row turns white.
                if (connectedDevice.getDeviceAddress().equalsIgnoreCase(device.getDeviceAddress())) {
                    holder.deviceName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));
                } else
                    holder.deviceName.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            return convertView;

        }

    }

        /**
     * listener to handle click on paired devices
     */

    private AdapterView.OnItemClickListener pairedItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // getItemAtPosition returns PairedDeviceAdapter.getItem, which is the mPairedDevices
            // entry at that position.
            SandPuppyDevice device = (SandPuppyDevice) parent.getItemAtPosition(position);
            // Stopping first cancels the pending timeout and resets the scan UI. The disconnect
            // then runs whether or not a device is connected, unlike the scan-list tap, which
            // checks first.
            stopScanning();
            disconnectDevice();
            addDeviceControlDevice(device, false);
        }
    };

    /**
     * listener to handle scan button click
     */

    private View.OnClickListener startStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is hidden and the spinner shown while the scan runs; stopScanning swaps
            // them back.
            mScanStartStopBtn.setVisibility(View.GONE);
            mScanningProgressBar.setVisibility(View.VISIBLE);
            connectBleDevice();
        }
    };

    private BluetoothConnector.BluetoothConnectionListener bleConnectionListener = new BluetoothConnector.BluetoothConnectionListener() {
        @Override
        public void OnDeviceFound(final BluetoothDevice device) {
            if (device != null) {

                final SandPuppyDevice sandPuppyDevice = new SandPuppyDevice();
                // BluetoothDevice.getName can be null; getReadableName keeps that null unless a
                // stored device has the same address.
                sandPuppyDevice.setDeviceName(getReadableName(device.getAddress() , device.getName()));
                sandPuppyDevice.setDeviceAddress(device.getAddress());
                // Duplicates are filtered with ArrayList.contains, which calls
                // SandPuppyDevice.equals. Because a new object is built on every callback, a
                // device reported twice is dropped only if that equals compares contents.
                mDeviceListAdapter.addDevice(sandPuppyDevice);
                // The refresh and resize run through the list view's post, so they execute on the
                // UI thread whatever thread delivers the callback.
                mDeviceListview.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceListAdapter.notifyDataSetChanged();
                        // Resizes the list to fit its rows after each newly added device.
                        ListViewUtility.setListViewHeightBasedOnChildren(mDeviceListview);
                    }
                });

            }
        }

        @Override
        public void OnBluetoothNotFound() {
            SandPuppyUtils.showToastMsg(getActivity(), "Please enable Bluetooth Check again");
        }

        @Override
        public void OnError(String message) {
            SandPuppyUtils.showToastMsg(getActivity(), "Error Occured" + message);
        }

        @Override
        public void OnScanningStopped() {
            // Only the label changes here; the button stays hidden and the spinner visible until
            // stopScanning runs.
            mScanStartStopBtn.setText(getString(R.string.start_scan));
        }
    };


    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    @Override
    public void onPause() {
        // Ends the scan and cancels the timeout before the fragment leaves the foreground.
        stopScanning();
        super.onPause();
    }

    @Override
    public void onResume() {
        setFragmentTag(SandPuppyBaseActivity.DEVICE_LIST_FRAGMENT_TAG);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScanStartStopBtn = (Button) view.findViewById(R.id.scan_start_stop_btn);
        // The button first reads stop_scan while the spinner shows, since a scan is expected to
        // start; stopScanning later relabels it "Scan Again".
        mScanStartStopBtn.setText(getString(R.string.stop_scan));
        mScanStartStopBtn.setOnClickListener(startStopClickListener);
        mScanningProgressBar = (ProgressBar) view.findViewById(R.id.device_scan_progressbar);
        mScanningProgressBar.setVisibility(View.VISIBLE);

        // Both init methods call getView(), which is non-null here because onCreateView has
        // returned. setSizeForListViews must come after them because it reads both list fields.
        initNewDevicesListView();
        initPairedDeviceUI();
        setSizeForListViews();
        // connectBleDevice and stopScanning return early while this field is still null.
        mBleConnector = new BluetoothConnector(getActivity(), bleConnectionListener);
        // The scan starts only when the check reports Bluetooth activated; otherwise the spinner
        // stays and nothing is scanned.
        checkBluetooth(new SandPuppyBaseActivity.OnBluetoothCheckListener() {
            @Override
            public void OnBluetoothActivated() {
                connectBleDevice();
            }
        });
    }

    /**
     * Ends a scan after 60 * 1000 = 60000 ms, one minute. stopScanning removes the pending timeout,
     * so it never ends a later scan or runs after the fragment has paused.
     */
    private void addScanningTimeout() {
        int delay = 60 * 1000;
        mScanTimeoutHandler.postDelayed(mScanTimeout, delay);
    }

    private void initNewDevicesListView() {
        // getView() is the root inflated in onCreateView; calling this before that would fail.
        mDeviceListview = (ListView) getView().findViewById(R.id.devicescan_listview);
        mDeviceListAdapter = new DeviceListAdapter();
        mDeviceListview.setAdapter(mDeviceListAdapter);
        mDeviceListview.setOnItemClickListener(listItemClickListener);
    }

    /**
     * init the paired device ui
     */

    private void initPairedDeviceUI() {
        /**
         * get stored devices of user by realm db
         */

        mPairedDevices = SandPuppyUserUtils.getStoredSandPuppyDevices();
        // The list field is assigned before the empty check, so setSizeForListViews still receives
        // a non-null view when nothing is stored.
        View view = getView();
        mPairedDevicesList = (ListView) view.findViewById(R.id.paired_devices_grid);
        // With no stored devices, the paired section stays hidden and its list gets no adapter or
        // click listener.
        if (mPairedDevices.isEmpty()) {
            return;
        }

        LinearLayout pairedDeviceLayout = (LinearLayout) view.findViewById(R.id.paired_devices_layout);
        pairedDeviceLayout.setVisibility(View.VISIBLE);

        PairedDeviceAdapter adapter = new PairedDeviceAdapter();
        mPairedDevicesList.setAdapter(adapter);
        mPairedDevicesList.setOnItemClickListener(pairedItemClickListener);
    }

    /**
     * Holds scan results for the current screen; entries stay until the fragment's view is
     * rebuilt.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private ArrayList<SandPuppyDevice> mLeDevices;
        private LayoutInflater mInflator;

        public DeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<>();
            // The inflater comes from the activity, so the adapter must be built while the
            // fragment is attached.
            mInflator = getActivity().getLayoutInflater();
        }

        public void addDevice(SandPuppyDevice device) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
            }
        }

        public SandPuppyDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id equals the position, matching how getDevice is indexed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled rows are reused, but both text views are looked up again on every call.
            if (view == null) {

                view = mInflator.inflate(R.layout.listitem_device, viewGroup, false);
            }

            SandPuppyDevice device = mLeDevices.get(i);
            final String deviceName = device.getDeviceName();
            String address = device.getDeviceAddress();
            SpTextView deviceNameTV = (SpTextView) view.findViewById(R.id.device_name);
            SpTextView deviceAddressTV = (SpTextView) view.findViewById(R.id.device_address);
            deviceNameTV.setText(deviceName);
            deviceAddressTV.setText(address);
            return view;
        }
    }

    private void setSizeForListViews() {
        ListViewUtility.setListViewHeightBasedOnChildren(mPairedDevicesList);
        ListViewUtility.setListViewHeightBasedOnChildren(mDeviceListview);
    }

    private void createNewDeviceDialog() {


        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_device);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Called after setContentView so the dialog spans the screen width and is only as tall as
        // its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText deviceNickName = (EditText) dialog.findViewById(R.id.devicenickname_edit_text);
        final CheckBox defaultDevice = (CheckBox) dialog.findViewById(R.id.default_device_cb);
        SandPuppyButton addDevice = (SandPuppyButton) dialog.findViewById(R.id.add_device_btn);


        deviceNickName.setTypeface(FontUtils.getMyriadRegular(getActivity().getAssets()));
        defaultDevice.setTypeface(FontUtils.getMyriadRegular(getActivity().getAssets()));


        addDevice.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTransparent));
        addDevice.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the name is checked, so a rejected nickname shows
                // its toast with the dialog already gone.
                dialog.dismiss();
                addDeviceAndShowControlFragment(deviceNickName.getText().toString(), defaultDevice.isChecked());
            }
        });

        dialog.show();
    }

    private void addDeviceAndShowControlFragment(String name, boolean isDefaultDevice) {

        // check if device nick name is absent in the database
        if (!SandPuppyUserUtils.isDeviceNamePresent(name)) {
            // The name is passed on exactly as typed, empty text included. The scan-list entry
            // itself is mutated, so a later redraw of that row shows the new nickname.
            mSelectedDevice.setDefaultDevice(isDefaultDevice);
            mSelectedDevice.setDeviceName(name);
            addDeviceControlDevice(mSelectedDevice, true);
        } else
            SandPuppyUtils.showToastMsg(getActivity(), "You already have a device with similar name");
    }

    private void connectBleDevice() {
        // Guards calls made before onViewCreated creates the connector.
        if (mBleConnector == null)
            return;
        mBleConnector.connectBleDevice();
        // A timeout is posted for each scan start; stopScanning clears every pending one.
        addScanningTimeout();
    }

    private void stopScanning() {
        if (mBleConnector == null)
            return;

        // When the connector is null nothing below runs, so the button and spinner keep their
        // current state.
        mBleConnector.stopScanning();
        mScanTimeoutHandler.removeCallbacks(mScanTimeout);
        mScanningProgressBar.setVisibility(View.GONE);
        // A literal label here, while the other labels come from string resources.
        mScanStartStopBtn.setText("Scan Again");
        mScanStartStopBtn.setVisibility(View.VISIBLE);
    }

    private void handleNewDeviceSelection() {
        if (mSelectedDevice == null)
            return;

        // Rechecks the name so this method stays correct even when called from somewhere other
        // than the scan-list tap.
        if ("FitBelt".equalsIgnoreCase(mSelectedDevice.getDeviceName())) {
            // device is fitbelt
            stopScanning();
            createNewDeviceDialog();
        } else {
            SandPuppyUtils.showToastMsg(getActivity(), "this is not FitBelt Device");
        }
    }

    private String getReadableName(String deviceAddress , String previousName) {
        String deviceName = previousName;
        // Scans every stored device without stopping early, so if two stored entries share an
        // address, the later entry's name wins; with no match, previousName is returned unchanged.
        for (SandPuppyDevice device : mPairedDevices) {
            // Case-sensitive match on the address, whereas PairedDeviceAdapter compares addresses
            // ignoring case.
            if (deviceAddress.equals(device.getDeviceAddress()))
                deviceName = device.getDeviceName();

        }
        return deviceName;
    }

    /**
     * Caches a row's text view so recycled rows avoid repeated findViewById calls.
     */
    static class ViewHolder{
        SpTextView deviceName;

    }

    private SandPuppyDevice getConnectedDevice() {
        // Callers treat a null result as meaning no device is connected.
        return SandPuppyBtReadWrite.with().getConnectedDevice();
    }

    private void disconnectDevice() {
        // Stopping the BLE service is how this screen disconnects.
        SandPuppyBtReadWrite.with().stopBleService();
    }

}
