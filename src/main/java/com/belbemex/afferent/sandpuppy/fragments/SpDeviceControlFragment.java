/*
 * Drives the control screen for one heated, vibrating device. It rebuilds the device from the
 * fragment arguments, then starts or reuses the Bluetooth link through the shared
 * SandPuppyBtReadWrite instance once Bluetooth is on, and reacts to its callbacks through
 * spDataListener. Config data sets the sliders, the auto flag and the mute level. Live data drives
 * the battery and charging views, and fault, shutdown and log-download events open dialogs, a web
 * request or an SMS draft. User input goes the other way: slider releases, the auto label, mute
 * and the settings dialog update the selection fields, copy them into SandPuppyBtReadWrite and
 * write a characteristic. Battery, mute and the chosen panel are saved in onPause and read back in
 * onResume and initUi.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.activities.SandPuppyBaseActivity;
import com.belbemex.afferent.sandpuppy.models.ConfigDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceFaultData;
import com.belbemex.afferent.sandpuppy.models.UserSettings;
import com.belbemex.afferent.sandpuppy.utils.AddDeviceUtil;
import com.belbemex.afferent.sandpuppy.utils.BleConstants;
import com.belbemex.afferent.sandpuppy.utils.Constants;
import com.belbemex.afferent.sandpuppy.utils.NetworkConnectionDetector;
import com.belbemex.afferent.sandpuppy.utils.ReadableFaultsData;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite.VibrationType;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;
import com.belbemex.afferent.sandpuppy.utils.WebServiceHelper;
import com.belbemex.afferent.sandpuppy.utils.ui.CircleProgressBar;
import com.belbemex.afferent.sandpuppy.utils.ui.DialogUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.FontUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.SandPuppyButton;
import com.belbemex.afferent.sandpuppy.utils.ui.SpSeekBar;
import com.belbemex.afferent.sandpuppy.utils.ui.SpTextView;

import io.realm.RealmList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles taps from both the main layout and
 * the settings dialog, telling them apart by view id.
 */
public class SpDeviceControlFragment extends SandPuppyBaseFragment implements View.OnClickListener {

    private SpSeekBar mHeatSeekBar;
    private SpSeekBar mVibSeekBar;
    private RadioGroup mHeatRadioGroup;
    private RadioGroup mVibPatternRadioGroup;
    private RelativeLayout mHeatSelectionLayout;
    private RelativeLayout mVibSelectionLayout;
    private ImageButton mSettingsAction;
    private ImageButton mMuteImageview;
    private RadioGroup mVibNormalOffRadioGroup;
    private RadioButton mOffRb;
    private RadioButton mNormalRb;
    private LinearLayout mHeatSeekBarLayout;
    private LinearLayout mVibSeekBarLayout;
    /**
     * Backgrounds of the two tab layouts, recolored to mark which panel is active; both activate
     * methods return early if either is null.
     */
    private GradientDrawable mVibDrawable;
    private GradientDrawable mHeatDrawable;
    private SpTextView mSelectedHeatTextView;
    private SpTextView mSelectedVibrationTextView;
    private CircleProgressBar mBatteryIndicator;
    private SpTextView mAutoModeAction;
    private CircleProgressBar mLogDataProgressBar;
    private ProgressBar mChargingProgressBar;
    private SpTextView mDeviceNameChargingTextview;


    /**
     * Vibration range: initSeekBars gives the vibration slider a raw max of VIB_MAX - VIB_MIN = 10
     * and a step interval of VIB_INCREMENT_STEPS.
     */
    private static final int VIB_MIN=0;
    private static final int VIB_MAX=10;
    private static final int VIB_INCREMENT_STEPS=10;
    /**
     * Heat range and step: initSeekBars gives the heat slider a minimum of 38 and a raw max of (60
     * - 38) / 2 = 11. HEAT_MIN also means heating off: writeConfigData sends ZERO_HEAT_LEVEL for
     * it and the label shows the ZERO_HEAT_LEVEL reading.
     */
    private static final int HEAT_MIN=38;
    private static final int HEAT_MAX=60;
    private static final int HEAT_INCREMENT_STEPS=2;

    /**
     * Current selections, kept in step with the selected levels held by SandPuppyBtReadWrite. They
     * are set by slider changes, by auto mode and by incoming config data.
     */
    int mSelectedHeatLevel = 0;
    int mSelectedVibrationLevel=0;
    /**
     * Comes from the STORE_DEVICE argument; when true, readDeviceIdAndStoreDevice hands the device
     * to AddDeviceUtil once its id has been read.
     */
    boolean mShouldStoreDevice = false;
    /**
     * Buzzer level from config data: 1 shows the active mute icon and 0 the inactive one. It is -1
     * until the first config read, and it is passed unchanged to every characteristic write in
     * this class.
     */
    int mMuteLevel = -1;
    /**
     * While true, the auto label takes no taps; a slider release or a vibration pattern change
     * clears it.
     */
    boolean mIsAutoModeSelected = false;
    /**
     * Set by onProgressChanged only when the latest progress event actually changed that slider's
     * level; showSwitchOffMsgs reads them so that it toasts only on a real move to off.
     */
    boolean mIsHeatLevelChanged = false;
    boolean mIsVibrationLevelChanged = false;

    /**
     * Filled from the fragment arguments in initDevice; its unique id is added when the device id
     * is read.
     */
    SandPuppyDevice mDevice = new SandPuppyDevice();
    RealmList<SandPuppyDeviceData> mLogDataList = new RealmList<>();
    /**
     * Latest live reading, replaced whole by updateUIFromLiveData. The default instance lets
     * onResume and onPause read a battery percentage before any live data arrives.
     */
    SandPuppyDeviceData mCurrentLiveData = new SandPuppyDeviceData();
    private SandPuppyButton mDevicesBtn;

    //dialogs

    // Settings dialog
    private Dialog mSettingsDialog;
    /**
     * Views of the settings dialog, bound again each time createSettingsDialog builds a new
     * dialog; the onClick branches that use them assume the dialog already exists.
     */
    private SandPuppyButton mHeatUnitsBtn;
    private SandPuppyButton  mVibPatternBtn;
    private RadioButton mFahrenheitRb;
    private RadioButton mNormalSettingsRb;
    private RadioButton mTriangleRb;
    private RadioButton mSineRb;
    private RadioButton mSquareRb;
    private RadioButton mCelsiusRb;
    /**
     * Wait dialog for the log download; createLogDataWaitDialog builds nothing new while this
     * field is non-null.
     */
    private Dialog mLogDataWaitDialog;
    private Dialog mFaultsDialog;
    /**
     * A non-null value stops a second fault or dead-battery dialog from opening.
     * deadStateDialogListener clears mDeadStateDialog; nothing here clears mFaultsDialog.
     */
    private Dialog mDeadStateDialog;

    /**
     * Listen for device data here
     */
    private SandPuppyBtReadWrite.OnSandPuppyDataListener spDataListener = new SandPuppyBtReadWrite.OnSandPuppyDataListener() {
        @Override
        public void onDeviceIdRead(String deviceId) {
            readDeviceIdAndStoreDevice(deviceId);
        }

        @Override
        public void onConfigDataRead(ConfigDeviceData configDeviceData) {
            updateConfigData(configDeviceData);
        }

        @Override
        public void onDeviceDisconnected() {
        }

        @Override
        public void onLiveDataRead(SandPuppyDeviceData liveData) {
            updateUIFromLiveData(liveData);
        }

        @Override
        public void onFaultReceived(SandPuppyDeviceFaultData faultData) {
            handleFaultData(faultData);
        }

        @Override
        public void onShutDownNotificationReceived(int minuteNum) {
            handleShutDownData(minuteNum);
        }

        // On a connection timeout the spinner from connectToDevice is stopped and the user is sent
        // back to the device list to pick again.
        @Override
        public void onTimeOutOccurred() {
            SandPuppyUtils.showToastMsg(getActivity(),"Unable to connect device try selecting again");
            stopProgressBar();
            addDeviceListFragment();
        }

        @Override
        public void onChargerConnectionChanged(SandPuppyBtReadWrite.ChargerStatus chargerStatus) {
            handleChargerStatus(chargerStatus);
        }

        @Override
        public void onLogDataStateUpdated(SandPuppyBtReadWrite.LogDataReadStatus readState,float percentageRead) {
            handleLogDataStatus(readState,percentageRead);
        }
    };

    /**
     * Starts the BLE service with spDataListener only when no device is connected; that spinner is
     * stopped by updateConfigData or onTimeOutOccurred. When already connected, the existing link
     * is kept, spDataListener is not passed again here, and the spinner is simply stopped.
     */
    private void connectToDevice() {
        boolean isConnected = SandPuppyBtReadWrite.with().isDeviceConnected();
        if (!isConnected) {
            SandPuppyBtReadWrite.with().startBleService(getActivity(),spDataListener,mDevice);
            showProgressBar(getString(R.string.connecting_device));
        } else {
            stopProgressBar();
        }
    }

    /**
     * SeekBar change events are handled here
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The color is worked out from the slider's current actual progress before the branch,
            // so the thumb fill matches the new level.
            int color = getColorAsPerSelection(seekBar.getId());
            // Both flags are cleared on every progress event, so after a drag they describe only
            // the last event. Dragging heat from 40 down to 38 leaves mIsHeatLevelChanged true,
            // while releasing a thumb that never moved leaves it false.
            mIsHeatLevelChanged = false;
            mIsVibrationLevelChanged  = false;
            if (seekBar.getId() == R.id.heat_seekbar ) {
                if(mSelectedHeatLevel != mHeatSeekBar.getActualProgress()){
                    mIsHeatLevelChanged = true;
                }
                mSelectedHeatLevel = mHeatSeekBar.getActualProgress();
                SandPuppyBtReadWrite.with().setSelectedHeatLevel(mSelectedHeatLevel);
                LayerDrawable thumbDrawable = (LayerDrawable) mHeatSeekBar.getThumb();
                GradientDrawable gradientDrawable = (GradientDrawable) thumbDrawable.findDrawableByLayerId(R.id.heat_seekbar_gradient);
                gradientDrawable.setColor(color);
                updateHeatSeekBarTextView();
                // Runs after the fill color is set, so the heat-off look can override that color
                // at the minimum.
                handleHeatOff();
            } else if (seekBar.getId() == R.id.vib_seekbar) {
                if(mSelectedVibrationLevel!= mVibSeekBar.getActualProgress()){
                    mIsVibrationLevelChanged = true;
                }
                mSelectedVibrationLevel = mVibSeekBar.getActualProgress();
                // updateVibSeekBarTextView takes its text from SandPuppyBtReadWrite rather than
                // from this field, so the level must be set there before the label is refreshed.
                SandPuppyBtReadWrite.with().setSelectedVibrationLevel(mSelectedVibrationLevel);
                LayerDrawable thumbDrawable = (LayerDrawable) mVibSeekBar.getThumb();
                GradientDrawable gradientDrawable = (GradientDrawable) thumbDrawable.findDrawableByLayerId(R.id.vib_seekbar_gradient);
                gradientDrawable.setColor(color);
                updateVibSeekBarTextView();
                handleVibrationOff();
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A finished drag always ends auto mode and makes the auto label tappable again, then
            // sends heat, vibration and mute together in one write.
            mIsAutoModeSelected = false;
            updateAutoButton();
            writeConfigData();
            showSwitchOffMsgs();
        }
    };

    /**
     * Toasts only when a slider was actually moved onto its off value in the last progress event,
     * so releasing a thumb that was already at off shows nothing.
     */
    private void showSwitchOffMsgs() {
        if(mSelectedHeatLevel == HEAT_MIN && mIsHeatLevelChanged ){
            SandPuppyUtils.showToastMsg(getActivity(),"Heating is switched off");
        }
        if(mSelectedVibrationLevel == 0 && mIsVibrationLevelChanged){
            SandPuppyUtils.showToastMsg(getActivity(),"Vibration is switched off");
        }
    }

    /**
     * Maps a slider's actual progress to one of three theme colors and falls back to white for an
     * unknown id or a value outside the bands. Heat bands are 38–50 for the start color, 51–54 for
     * the center and above 54 for the end, so 52 gives the center color. Vibration uses the bands
     * 0–30, 31–80 and 81–100 of its actual progress.
     */
    private int getColorAsPerSelection(int id) {
        int color = Color.WHITE;
        if(id == R.id.heat_seekbar){
           int selectedHeat = mHeatSeekBar.getActualProgress();
            if(selectedHeat >= HEAT_MIN && selectedHeat <= 50){
                color = ContextCompat.getColor(getActivity(),R.color.colorHeatSeekBarStart);
            }else if(selectedHeat > 50 && selectedHeat <= 54){
                color = ContextCompat.getColor(getActivity(),R.color.colorHeatSeekBarCenter);
            }else if(selectedHeat > 54){
                color = ContextCompat.getColor(getActivity(),R.color.colorHeatSeekBarEnd);
            }
        } else if(id == R.id.vib_seekbar){
            int selectedVib = mVibSeekBar.getActualProgress();
            if(selectedVib >= 0 && selectedVib <= 30){
                color = ContextCompat.getColor(getActivity(),R.color.colorVibSeekBarStart);
            }else if(selectedVib > 30 && selectedVib <= 80){
                 color = ContextCompat.getColor(getActivity(),R.color.colorVibSeekBarCenter);
            }else if(selectedVib > 80 && selectedVib <= 100){
                 color = ContextCompat.getColor(getActivity(),R.color.colorVibSeekBarEnd);
            }
        }
        return color;
    }

    /**
     * Packs the device fields and the store flag into arguments, which initDevice reads back in
     * onCreate. A fragment created without these arguments has null from getArguments there.
     */
    public static SpDeviceControlFragment getInstance(SandPuppyDevice device,boolean shouldStoreDevice) {
        SpDeviceControlFragment deviceControlFragment = new SpDeviceControlFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.DEVICE_ADDRESS, device.getDeviceAddress());
        bundle.putString(Constants.DEVICE_NAME, device.getDeviceName());
        bundle.putBoolean(Constants.IS_DEFAULT_DEVICE, device.isDefaultDevice());
        bundle.putString(Constants.DEVICE_ID, device.getId());
        bundle.putBoolean(Constants.STORE_DEVICE,shouldStoreDevice);
        deviceControlFragment.setArguments(bundle);
        return deviceControlFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDevice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sp_device_control, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the Bluetooth check, because connecting and the callbacks that
        // follow update those views.
        initUi();
        checkBluetooth(new SandPuppyBaseActivity.OnBluetoothCheckListener() {
            @Override
            public void OnBluetoothActivated() {
                // Connects only after the base activity's check reports Bluetooth as active.
                connectToDevice();
            }
        });
    }

    @Override
    public void onResume() {
        // Puts back the battery and mute values that onPause stored, so the screen shows them
        // before new live or config data arrives. A charger that is already reported as connected
        // brings the charging view back.
        setFragmentTag(SandPuppyBaseActivity.DEVICE_CONTROL_FRAGMENT_TAG);
        mBatteryIndicator.setProgress(getDeviceChargingValue());
        updateMuteIcons(getDeviceMuteLevel());
        mCurrentLiveData.setBatteryPercentage(getDeviceChargingValue());
        if(SandPuppyBtReadWrite.with().getChargerStatus() == SandPuppyBtReadWrite.ChargerStatus.CONNECTED) {
            handleChargerStatus(SandPuppyBtReadWrite.ChargerStatus.CONNECTED);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saves the state that onResume and initUi read back; layout 0 means the heat panel was
        // showing and 1 the vibration panel.
        setDeviceChargingValue(mCurrentLiveData.getBatteryPercentage());
        setDeviceMuteLevel(mMuteLevel);
        if(mHeatSeekBarLayout.getVisibility() == View.VISIBLE){
            SandPuppyUserUtils.setCurrentLayout(0);
        }else {
            SandPuppyUserUtils.setCurrentLayout(1);
        }
        super.onPause();
    }

    /**
     * Sends each tap to its handler by view id. Several settings branches call
     * mSettingsDialog.dismiss(); their ids exist only inside that dialog, so the dialog has been
     * created by the time they run.
     */
    @Override
    public void onClick(View v) {
       if(v.getId() == R.id.temp_selector_layout){
           activateHeatLayout();

       }else if(v.getId() == R.id.vib_selector_layout){
           activateVibLayout();

       }else if(v.getId() == mAutoModeAction.getId()){
           handleAutoMode();

       }else if(v.getId() == mSettingsAction.getId()){
           createSettingsDialog();

       }else if(v.getId() == R.id.mute_action){
           handleMuteClick();

       }else if(v.getId() == R.id.off_radio || v.getId() == R.id.normal_radio){
           handleOffNormalRadioClick(v.getId());

       } else if(v.getId() == R.id.update_userinfo_action){
          mSettingsDialog.dismiss();
          addUpdateUserInfoFragment();

       }else if(v.getId() == R.id.add_device_action) {
           mSettingsDialog.dismiss();
           addDeviceListFragment();

       }else if(v.getId() == R.id.devices_btn){
           addDeviceListFragment();

       }else if(v.getId() == R.id.change_heat_units_action){
           // Opens or closes the unit choices inside the dialog without closing it; the pattern
           // button further down works the same way.
           if(mHeatRadioGroup.getVisibility() == View.GONE){
               mHeatRadioGroup.setVisibility(View.VISIBLE);
           }else {
               mHeatRadioGroup.setVisibility(View.GONE);
           }

       }else if(v.getId() == R.id.change_vib_pattern_action){
           if(mVibPatternRadioGroup.getVisibility() == View.GONE){
               mVibPatternRadioGroup.setVisibility(View.VISIBLE);
           }else {
               mVibPatternRadioGroup.setVisibility(View.GONE);
           }

       }else if(v.getId() == R.id.logout_action) {
           mSettingsDialog.dismiss();
           DialogUtils.showConfirmationDialog(getActivity(),"Signing out will lead to loss of all your data settings and usage stats",logoutListener);

       }else if(v.getId() == R.id.celcius_radio || v.getId() == R.id.fahrenheit_radio ) {
           // The new unit is saved before the heat label is rebuilt, because getReadableHeatLevel
           // reads the stored setting.
           updateHeatUnitsChange();
           updateHeatSeekBarTextView();
           mSettingsDialog.dismiss();

       }else if(v.getId() == R.id.normal_settings_radio){
           handleVibrationChange(SandPuppyBtReadWrite.VibrationType.NORMAL);

       }else if(v.getId() == R.id.sine_radio){
           handleVibrationChange(SandPuppyBtReadWrite.VibrationType.SINE);

       }else if(v.getId() == R.id.square_radio){
           handleVibrationChange(SandPuppyBtReadWrite.VibrationType.SQUARE);

       }else if(v.getId() == R.id.triangle_radio){
           handleVibrationChange(SandPuppyBtReadWrite.VibrationType.TRIANGLE);

       }
    }

    /**
     * Copies the getInstance arguments into mDevice. Missing flags default to true, so a device
     * counts as default and is stored unless the arguments say otherwise.
     */
    private void initDevice() {
        Bundle args = getArguments();
        mDevice.setDeviceAddress(args.getString(Constants.DEVICE_ADDRESS));
        mDevice.setDeviceName(args.getString(Constants.DEVICE_NAME));
        mDevice.setDefaultDevice(args.getBoolean(Constants.IS_DEFAULT_DEVICE, true));
        mDevice.setId(args.getString(Constants.DEVICE_ID));
        mShouldStoreDevice = args.getBoolean(Constants.STORE_DEVICE,true); // by default device will be stored
    }

    /**
     * Binds views, wires listeners, sets up the sliders and reopens the panel saved in onPause: a
     * stored layout of 0 opens heat, and any other value opens vibration.
     */
    private void initUi() {
        View rootView = getView();
        mHeatSeekBar = (SpSeekBar) rootView.findViewById(R.id.heat_seekbar);
        mVibSeekBar = (SpSeekBar) rootView.findViewById(R.id.vib_seekbar);
        mHeatSelectionLayout = (RelativeLayout) rootView.findViewById(R.id.temp_selector_layout);
        mVibSelectionLayout = (RelativeLayout) rootView.findViewById(R.id.vib_selector_layout);
        mHeatDrawable = (GradientDrawable) mHeatSelectionLayout.getBackground();
        mVibDrawable = (GradientDrawable) mVibSelectionLayout.getBackground();
        mSettingsAction = (ImageButton) rootView.findViewById(R.id.settings_action);
        mMuteImageview = (ImageButton) rootView.findViewById(R.id.mute_action);
        mVibNormalOffRadioGroup = (RadioGroup) rootView.findViewById(R.id.normal_off_radio_group);
        mOffRb = (RadioButton) rootView.findViewById(R.id.off_radio);
        mNormalRb = (RadioButton) rootView.findViewById(R.id.normal_radio);
        mHeatSeekBarLayout = (LinearLayout) rootView.findViewById(R.id.heat_seekbar_layout);
        mVibSeekBarLayout = (LinearLayout) rootView.findViewById(R.id.vib_seekbar_layout);
        mSelectedHeatTextView = (SpTextView) rootView.findViewById(R.id.selected_heat_level_tv);
        mSelectedVibrationTextView = (SpTextView) rootView.findViewById(R.id.selected_vib_level_tv);
        mBatteryIndicator = (CircleProgressBar) rootView.findViewById(R.id.battery_percentage);
        mBatteryIndicator.setColor(ContextCompat.getColor(getActivity(), R.color.colorHeatSeekBarEnd));
        mChargingProgressBar = (ProgressBar) rootView.findViewById(R.id.charging_progressbar);
        mDeviceNameChargingTextview = (SpTextView) rootView.findViewById(R.id.device_name_charging_tv);

        mDevicesBtn = (SandPuppyButton) rootView.findViewById(R.id.devices_btn);
        mDevicesBtn.setOnClickListener(this);

        mAutoModeAction = (SpTextView) rootView.findViewById(R.id.auto_mode_tv);
        mAutoModeAction.setOnClickListener(this);
        // Runs before any config data arrives, so the label starts gray and tappable.
        updateAutoButton();

        mHeatSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        mVibSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        mHeatSelectionLayout.setOnClickListener(this);
        mVibSelectionLayout.setOnClickListener(this);
        mSettingsAction.setOnClickListener(this);
        mOffRb.setOnClickListener(this);
        mNormalRb.setOnClickListener(this);
        mMuteImageview.setOnClickListener(this);

        // Slider ranges are set before a panel is activated, because activating a panel renders
        // labels from slider state.
        initSeekBars();

        if(SandPuppyUserUtils.getCurrentLayout() == 0){
            activateHeatLayout();
        } else {
            activateVibLayout();
        }

    }

    /**
     * Shows the heat panel, hides both vibration controls, colors the heat tab orange and the
     * vibration tab transparent, then refreshes the heat label.
     */
    private void activateHeatLayout() {
        if (mHeatDrawable == null || mVibDrawable == null)
            return;
        View rootView = getView();
        ImageView tempImageview = (ImageView) rootView.findViewById(R.id.temp_selector_imgview);
        ImageView vibImageview = (ImageView) rootView.findViewById(R.id.vib_selector_imgview);
        tempImageview.setImageResource(R.mipmap.ic_temp);
        vibImageview.setImageResource(R.mipmap.ic_vibrationhighlighted);
        mHeatSeekBarLayout.setVisibility(View.VISIBLE);
        mVibSeekBarLayout.setVisibility(View.GONE);
        mVibNormalOffRadioGroup.setVisibility(View.GONE);
        mHeatDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));
        mVibDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.colorTransparent));
        updateHeatSeekBarTextView();
    }

    /**
     * Heat gets minimum 38, raw max (60 - 38) / 2 = 11 and step 2. Vibration gets VIBRATION mode,
     * raw max 10 and step 10.
     */
    private void initSeekBars() {
        mHeatSeekBar.setSeekBarMin(HEAT_MIN);
        mHeatSeekBar.setMax((HEAT_MAX - HEAT_MIN) / HEAT_INCREMENT_STEPS);
        mHeatSeekBar.setStepsInterval(HEAT_INCREMENT_STEPS);
        mVibSeekBar.setMode(SpSeekBar.Mode.VIBRATION);
        mVibSeekBar.setMax(VIB_MAX - VIB_MIN);
        mVibSeekBar.setStepsInterval(VIB_INCREMENT_STEPS);
    }

    /**
     * Builds a new full-screen settings dialog on each settings tap and binds again the dialog
     * fields that onClick uses. A touch that reaches the dialog's own onTouchEvent, rather than
     * one of its views, dismisses it. The unit and pattern radios are checked from stored state
     * before the dialog is shown.
     */
    private void createSettingsDialog() {

        mSettingsDialog = new Dialog(getActivity()){
            @Override
            public boolean onTouchEvent(MotionEvent event) {
               dismiss();
                return super.onTouchEvent(event);
            }
        };

        mSettingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSettingsDialog.setContentView(R.layout.dialog_settings);
        mSettingsDialog.setCancelable(true);
        mSettingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorTranslucentBlack)));
        mSettingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SpTextView deviceNameTextview = (SpTextView) mSettingsDialog.findViewById(R.id.device_name_tv);
        SandPuppyButton updateUserinfoBtn = (SandPuppyButton) mSettingsDialog.findViewById(R.id.update_userinfo_action);
        SandPuppyButton addDeviceBtn = (SandPuppyButton) mSettingsDialog.findViewById(R.id.add_device_action);
        SandPuppyButton logoutBtn = (SandPuppyButton) mSettingsDialog.findViewById(R.id.logout_action);
         mHeatUnitsBtn = (SandPuppyButton) mSettingsDialog.findViewById(R.id.change_heat_units_action);
         mHeatRadioGroup = (RadioGroup) mSettingsDialog.findViewById(R.id.heat_units_rb);
         mVibPatternBtn = (SandPuppyButton) mSettingsDialog.findViewById(R.id.change_vib_pattern_action);
        mVibPatternRadioGroup = (RadioGroup)  mSettingsDialog.findViewById(R.id.vib_pattern_rb_group);

        mCelsiusRb = (RadioButton)  mSettingsDialog.findViewById(R.id.celcius_radio);
        mCelsiusRb.setTypeface(FontUtils.getMyriadRegular(getActivity().getAssets()));

        mFahrenheitRb = (RadioButton)  mSettingsDialog.findViewById(R.id.fahrenheit_radio);
        mFahrenheitRb.setTypeface(FontUtils.getMyriadRegular(getActivity().getAssets()));

        mNormalSettingsRb = (RadioButton)  mSettingsDialog.findViewById(R.id.normal_settings_radio);
        mNormalSettingsRb.setTypeface(FontUtils.getMyriadRegular(getActivity().getAssets()));

        mSineRb = (RadioButton)  mSettingsDialog.findViewById(R.id.sine_radio);
        mSineRb.setTypeface(FontUtils.getMyriadRegular(getActivity().getAssets()));

        mSquareRb = (RadioButton)  mSettingsDialog.findViewById(R.id.square_radio);
        mSquareRb.setTypeface(FontUtils.getMyriadRegular(getActivity().getAssets()));

        mTriangleRb = (RadioButton)  mSettingsDialog.findViewById(R.id.triangle_radio);
        mTriangleRb.setTypeface(FontUtils.getMyriadRegular(getActivity().getAssets()));

        deviceNameTextview.setText(mDevice.getDeviceName());
        updateUserinfoBtn.setOnClickListener(this);
        addDeviceBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        mHeatUnitsBtn.setOnClickListener(this);
        mVibPatternBtn.setOnClickListener(this);
        mCelsiusRb.setOnClickListener(this);
        mFahrenheitRb.setOnClickListener(this);
        mNormalSettingsRb.setOnClickListener(this);
        mSineRb.setOnClickListener(this);
        mSquareRb.setOnClickListener(this);
        mTriangleRb.setOnClickListener(this);

        updateUnitsRadio();
        updateVibrationRadio();
        mSettingsDialog.show();
    }

    /**
     * With no stored settings, Celsius is checked; a stored value other than 0 or 1 leaves both
     * radios unchecked.
     */
    private void updateUnitsRadio() {
        UserSettings userSettings = SandPuppyUserUtils.getUserSettings();
        if(userSettings == null){
            mCelsiusRb.setChecked(true);
        }else {
            int tempSetting = userSettings.getTemperatureSetting();
            if(tempSetting == 0){
                mCelsiusRb.setChecked(true);
            } else if(tempSetting == 1){
                mFahrenheitRb.setChecked(true);
            }
        }
    }

    /**
     * Saves a new UserSettings that carries only the temperature setting: 0 when Celsius is
     * checked, 1 when Fahrenheit is.
     */
    private void updateHeatUnitsChange() {
        UserSettings userSettings = new UserSettings();
        if(mCelsiusRb.isChecked()){
            userSettings.setTemperatureSetting(0);
        }else if(mFahrenheitRb.isChecked()){
            userSettings.setTemperatureSetting(1);
        }
        SandPuppyUserUtils.updateUserSettings(userSettings);
    }

    /**
     * Checks the radio that matches the vibration type held by SandPuppyBtReadWrite; any other
     * type leaves all four radios unchecked.
     */
    private void updateVibrationRadio() {
       VibrationType vibType = SandPuppyBtReadWrite.with().getSelectedVibrationType();
        if(vibType == VibrationType.NORMAL){
            mNormalSettingsRb.setChecked(true);
        } else if(vibType == VibrationType.SINE){
            mSineRb.setChecked(true);
        }else if(vibType == VibrationType.SQUARE){
            mSquareRb.setChecked(true);
        }else if(vibType == VibrationType.TRIANGLE){
            mTriangleRb.setChecked(true);
        }
    }

    /**
     * Sends the chosen pattern to the device, ends auto mode and switches to the vibration panel.
     * That panel then shows the off/normal radios for a pattern, or the slider for NORMAL.
     */
    private void handleVibrationChange(VibrationType type) {
      SandPuppyBtReadWrite.with().writeVibration(type);
        mIsAutoModeSelected = false;
        updateAutoButton();
        activateVibLayout();
        mSettingsDialog.dismiss();
    }

    private void activateVibLayout() {
        if (mHeatDrawable == null || mVibDrawable == null)
            return;
        View rootView = getView();
        ImageView tempImageview = (ImageView) rootView.findViewById(R.id.temp_selector_imgview);
        ImageView vibImageview = (ImageView) rootView.findViewById(R.id.vib_selector_imgview);
        tempImageview.setImageResource(R.mipmap.ic_temphighlighted);
        vibImageview.setImageResource(R.mipmap.ic_vibration);
        mHeatSeekBarLayout.setVisibility(View.GONE);
        showHideVibSeekBar();
        mHeatDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.colorTransparent));
        mVibDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.colorPurple));
        updateVibSeekBarTextView();
    }

    /**
     * For NORMAL the slider panel is shown; for a pattern type the off/normal radio group takes
     * its place.
     */
    private void showHideVibSeekBar() {

        if(SandPuppyBtReadWrite.with().getSelectedVibrationType() == VibrationType.NORMAL){
            mVibSeekBarLayout.setVisibility(View.VISIBLE);
            // updateConfigData hides the bar itself while a pattern is active.
            mVibSeekBar.setVisibility(View.VISIBLE);
            mVibNormalOffRadioGroup.setVisibility(View.GONE);
        } else {
            mVibNormalOffRadioGroup.setVisibility(View.VISIBLE);
            mVibSeekBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves pattern mode by writing NORMAL vibration. OFF first sets the level to VIB_MIN, both
     * here and in SandPuppyBtReadWrite, while NORMAL keeps the current level. The label is
     * refreshed last so it shows the resulting level.
     */
    private void handleOffNormalRadioClick(int id) {
        setOffNormalRadioInvisible();
        if(id == R.id.off_radio){
            mSelectedVibrationLevel = VIB_MIN;
            mVibSeekBar.setActualProgress(mSelectedVibrationLevel);
            SandPuppyBtReadWrite.with().setSelectedVibrationLevel(mSelectedVibrationLevel);
        }
        SandPuppyBtReadWrite.with().writeVibration(VibrationType.NORMAL);
        updateVibSeekBarTextView();
    }

    /**
     * Does nothing unless the radio group is showing. Otherwise it hides and unchecks the radios
     * and brings back the slider, including the bar that updateConfigData may have hidden.
     */
    private void setOffNormalRadioInvisible() {
        if(mVibNormalOffRadioGroup.getVisibility() != View.VISIBLE){
            return;
        }
        mVibNormalOffRadioGroup.setVisibility(View.GONE);
        mVibNormalOffRadioGroup.clearCheck();
        mVibSeekBarLayout.setVisibility(View.VISIBLE);
        mVibSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when auto mode is off. It writes the auto heat and vibration levels with the
     * current mute level, moves both sliders and the shared selection to them, and removes any
     * pattern radios. The label update after the block always runs.
     */
    private void handleAutoMode() {
        if (!mIsAutoModeSelected) {
            mIsAutoModeSelected = true;
            // Unlike writeConfigData, this call passes AUTO_HEAT_LEVEL as the fourth argument
            // instead of 0.
            SandPuppyBtReadWrite.with().writeCharacteristic(BleConstants.AUTO_HEAT_LEVEL, BleConstants.AUTO_VIB_LEVEL,mMuteLevel,BleConstants.AUTO_HEAT_LEVEL);
            mHeatSeekBar.setActualProgress(BleConstants.AUTO_HEAT_LEVEL);
            mVibSeekBar.setActualProgress(BleConstants.AUTO_VIB_LEVEL);
            mSelectedHeatLevel = BleConstants.AUTO_HEAT_LEVEL;
            mSelectedVibrationLevel = BleConstants.AUTO_VIB_LEVEL;
            SandPuppyBtReadWrite.with().setSelectedHeatLevel(mSelectedHeatLevel);
            SandPuppyBtReadWrite.with().setSelectedVibrationLevel(mSelectedVibrationLevel);
            setOffNormalRadioInvisible();
            updateVibSeekBarTextView();
        }
        updateAutoButton();
    }

    /**
     * At HEAT_MIN or ZERO_HEAT_LEVEL the thumb gets the off icon, a transparent fill and a 3-pixel
     * ring. Otherwise it gets the heat icon and a zero-width stroke, which keeps the fill color
     * set by onProgressChanged.
     */
    private void handleHeatOff() {
        LayerDrawable thumbDrawable = (LayerDrawable) mHeatSeekBar.getThumb();
        GradientDrawable gradientDrawable = (GradientDrawable) thumbDrawable.findDrawableByLayerId(R.id.heat_seekbar_gradient);
        if(mSelectedHeatLevel == HEAT_MIN || mSelectedHeatLevel == BleConstants.ZERO_HEAT_LEVEL){
           thumbDrawable.setDrawableByLayerId(R.id.heat_thumb_imgview,ContextCompat.getDrawable(getActivity(),R.drawable.ic_heat_off));
            gradientDrawable.setColor(ContextCompat.getColor(getActivity(),R.color.colorTransparent));
            gradientDrawable.setStroke(3,ContextCompat.getColor(getActivity(),R.color.colorHeatSeekBarStart));
        }else {
            thumbDrawable.setDrawableByLayerId(R.id.heat_thumb_imgview,ContextCompat.getDrawable(getActivity(),R.drawable.ic_heat_seekbar));
            gradientDrawable.setStroke(0,ContextCompat.getColor(getActivity(),R.color.colorHeatSeekBarStart));
        }
    }

    /**
     * Applies the same rule to vibration, with level 0 as off.
     */
    private void handleVibrationOff() {
        LayerDrawable thumbDrawable = (LayerDrawable) mVibSeekBar.getThumb();
        GradientDrawable gradientDrawable = (GradientDrawable) thumbDrawable.findDrawableByLayerId(R.id.vib_seekbar_gradient);
        if(mSelectedVibrationLevel == 0){
            thumbDrawable.setDrawableByLayerId(R.id.vib_thumb_imgview,ContextCompat.getDrawable(getActivity(),R.drawable.ic_action_vibrate_off));
            gradientDrawable.setColor(ContextCompat.getColor(getActivity(),R.color.colorTransparent));
            gradientDrawable.setStroke(3,ContextCompat.getColor(getActivity(),R.color.colorVibSeekBarStart));
        }else {
            thumbDrawable.setDrawableByLayerId(R.id.vib_thumb_imgview,ContextCompat.getDrawable(getActivity(),R.drawable.ic_vib_seekbar));
            gradientDrawable.setStroke(0,ContextCompat.getColor(getActivity(),R.color.colorVibSeekBarStart));
        }
    }

    /**
     * Stores on mDevice the unique id derived from the raw id string, then registers the device
     * through AddDeviceUtil only when the STORE_DEVICE argument allowed it.
     */
    public void readDeviceIdAndStoreDevice(String deviceIdString) {
        mDevice.setDeviceUniqueId(SandPuppyUtils.getUniqueIdFromDeviceId(deviceIdString));
        if (mShouldStoreDevice) {
            AddDeviceUtil addDeviceUtil = new AddDeviceUtil(getActivity());
            addDeviceUtil.handleAddDevice(mDevice);
        }
    }

    /**
     * Applies config data read from the device. In auto mode the auto constants replace whatever
     * levels the data carries. The vibration slider moves only for NORMAL vibration; for a pattern
     * its bar is hidden and its progress is left as it was. The final stopProgressBar closes the
     * connecting spinner started by connectToDevice.
     */
    public void updateConfigData(ConfigDeviceData data) {
        if (data.isAutoMode()) {
            mSelectedHeatLevel = BleConstants.AUTO_HEAT_LEVEL;
            mSelectedVibrationLevel = BleConstants.AUTO_VIB_LEVEL;
            mIsAutoModeSelected = true;
        } else {
            mSelectedHeatLevel = data.getHeatLevel();
            mSelectedVibrationLevel = data.getVibrationLevel();
        }
        mMuteLevel = data.getBuzzerLevel();
        mHeatSeekBar.setActualProgress(mSelectedHeatLevel);
        if(SandPuppyBtReadWrite.with().getSelectedVibrationType() == VibrationType.NORMAL) {
            mVibSeekBar.setActualProgress(mSelectedVibrationLevel);
        }else {
            mVibSeekBar.setVisibility(View.GONE);
        }
        updateMuteIcons(mMuteLevel);
        updateAutoButton();
        stopProgressBar();
    }

    /**
     * Only 1 and 0 change the icon; any other value, such as the initial -1, leaves it as it is.
     */
    public void updateMuteIcons(int muteLevel) {
        if (muteLevel == 1) {
            mMuteImageview.setImageResource(R.drawable.ic_mute_active);
        } else if (muteLevel == 0) {
            mMuteImageview.setImageResource(R.drawable.ic_mute_inactive);
        }
    }

    /**
     * Flips the mute level and its icon, then writes the full config so heat and vibration are
     * sent again with it. While mMuteLevel is still -1, neither branch runs and -1 is written.
     */
    private void handleMuteClick() {
        if (mMuteLevel == 1) {
            mMuteImageview.setImageResource(R.drawable.ic_mute_inactive);
            mMuteLevel = 0;
        } else if (mMuteLevel == 0) {
            mMuteImageview.setImageResource(R.drawable.ic_mute_active);
            mMuteLevel = 1;
        }
        writeConfigData();
    }


    /**
     * In auto mode the label is recolored and its click listener removed, so it cannot be tapped
     * until a slider release or a pattern change clears the flag.
     */
    private void updateAutoButton() {
        if (mIsAutoModeSelected) {
            mAutoModeAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBackground));
            mAutoModeAction.setOnClickListener(null);
        } else {
            mAutoModeAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray));
            mAutoModeAction.setOnClickListener(this);
        }
    }

    /**
     * Draws only while the heat slider is visible. At HEAT_MIN it shows the ZERO_HEAT_LEVEL
     * reading, which matches what writeConfigData sends. The label follows the thumb through
     * getTextX and takes the color of its band.
     */
    private void updateHeatSeekBarTextView() {
        int color = getColorAsPerSelection(mHeatSeekBar.getId());
        if(mHeatSeekBar.getVisibility() == View.VISIBLE) {
            if(mSelectedHeatLevel == HEAT_MIN){
                mSelectedHeatTextView.setText(getReadableHeatLevel(BleConstants.ZERO_HEAT_LEVEL,false));
            } else {
                mSelectedHeatTextView.setText(getReadableHeatLevel(mSelectedHeatLevel,false));
            }
            mSelectedHeatTextView.setX(mHeatSeekBar.getTextX());
            mSelectedHeatTextView.setTextColor(color);
        }
    }


    /**
     * The text is the level kept by SandPuppyBtReadWrite plus a percent sign, so 50 becomes 50%.
     * Unlike the heat label, it updates even while the slider is hidden.
     */
    private void updateVibSeekBarTextView() {
        String vibLevelString = String.format("%s%%", SandPuppyBtReadWrite.with().getSelectedVibLevel());
        mSelectedVibrationTextView.setX(mVibSeekBar.getTextX());
        int color = getColorAsPerSelection(mVibSeekBar.getId());
        mSelectedVibrationTextView.setTextColor(color);
        mSelectedVibrationTextView.setText(vibLevelString);
    }


    /**
     * Ignores fault data that the model reports as not really faulty. A real fault is sent to the
     * web service when online, with errorListener opening an SMS draft if that request fails, and
     * goes straight to an SMS draft when offline. Because mFaultsDialog is never cleared here, the
     * fault is recorded and the support dialog shown only the first time.
     */
    private void handleFaultData(SandPuppyDeviceFaultData faultData) {
        if(!faultData.isDeviceReallyFaulty()) {
            return;
        }
    if (NetworkConnectionDetector.isConnectingToInternet(getActivity())) {
        ReadableFaultsData readableFaultsData = new ReadableFaultsData(getActivity(), faultData);
        WebServiceHelper webServiceHelper = new WebServiceHelper(getActivity());
        webServiceHelper.sendDeviceFaultRequest(mDevice.getId(), readableFaultsData, faultsDataListener, errorListener);
    } else {
        showFaultSmsIntent();
    }
        if(mFaultsDialog == null) {
            SandPuppyUserUtils.setDeviceFaulty(faultData);
            mFaultsDialog = DialogUtils.showFaultsDialog(getActivity(), "Click and our Customer Support \n will Assist you shortly");
        }
    }

    /**
     * Opens an SMS draft to the support number from resources, with the device's unique id in the
     * body. If no app can handle the intent, the exception is caught and only logged.
     */
    private void showFaultSmsIntent() {
        String smsinfo = String.format("smsto:%s", getString(R.string.fault_sms_no));
        String statusInfo = String.format("Device with id %s is faulty", mDevice.getDeviceUniqueId());
        Uri uri = Uri.parse(smsinfo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", statusInfo);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down from 60 using the minute number the device reports, so minute 45 shows 15
     * minutes left. Only minute 60, which leaves 0, stops the BLE service and shows a dialog whose
     * OK leaves through onBackPressed; any other value only shows the countdown.
     */
    private void handleShutDownData(int minuteNumber) {
        int minutesLeft = 60 - minuteNumber;
        String shutDownString = String.format("Your device will \n go off in next %d mnts",minutesLeft);
        String switchOffMessage = String.format("Device %s will switch off, press ok to exit the app",mDevice.getDeviceName());
        if(minutesLeft == 0){
            SandPuppyBtReadWrite.with().stopBleService();
            DialogUtils.showInformationDialog(getActivity(),switchOffMessage,okDialogListener);
        }else {
            DialogUtils.showInformationDialog(getActivity(), shutDownString,null);
        }
    }

    /**
     * Is called from Bluetooth callbacks and from onResume, so it returns when the fragment has no
     * view. CONNECTED swaps the controls for the charging view showing name and percent, such as
     * Name:80%. DISCONNECTED swaps them back, and any other status changes nothing.
     */
    private void handleChargerStatus(SandPuppyBtReadWrite.ChargerStatus chargerStatus) {

        if(getView() == null){
            return;
        }
        RelativeLayout chargingLayout = (RelativeLayout) getView().findViewById(R.id.charging_layout);
        RelativeLayout deviceContentLayout = (RelativeLayout) getView().findViewById(R.id.device_content_layout);
        if(chargerStatus == SandPuppyBtReadWrite.ChargerStatus.CONNECTED){
            deviceContentLayout.setVisibility(View.GONE);
            chargingLayout.setVisibility(View.VISIBLE);
            String deviceChargingString = String.format("%s:%s%%", mDevice.getDeviceName(), mCurrentLiveData.getBatteryPercentage());
            mDeviceNameChargingTextview.setText(deviceChargingString);
            mChargingProgressBar.setProgress(mCurrentLiveData.getBatteryPercentage());
        }else if(chargerStatus == SandPuppyBtReadWrite.ChargerStatus.DISCONNECTED){
            deviceContentLayout.setVisibility(View.VISIBLE);
            chargingLayout.setVisibility(View.GONE);
        }
    }

    private String getReadableBatteryPercentage(int batteryPercente) {
        return String.format("%d%%", batteryPercente);
    }

    /**
     * Converts using the stored unit setting and defaults to Celsius (0) when no settings are
     * stored.
     */
    private String getReadableHeatLevel(int heatlevel, boolean includeUnit) {
        UserSettings userSettings = SandPuppyUserUtils.getUserSettings();
        int tempSetting = 0 ; // default is celcius , 1 means farhenheit
        if(userSettings != null){
            tempSetting = userSettings.getTemperatureSetting();
        }
        return SandPuppyUtils.convertToTempUnits(heatlevel, tempSetting, includeUnit);
    }

    /**
     * Asks SandPuppyBtReadWrite for the level of the current vibration type, so writes use that
     * value rather than mSelectedVibrationLevel.
     */
    private int getVibrationLevelToWrite() {
        VibrationType type = SandPuppyBtReadWrite.with().getSelectedVibrationType();
        return SandPuppyBtReadWrite.with().getVibrationLevel(type);
    }

    /**
     * Keeps the reading for the battery display, for onPause and for the charging text; a battery
     * status of 0 is handled as a connected charger.
     */
    public void updateUIFromLiveData(SandPuppyDeviceData liveData) {
        mCurrentLiveData = liveData;
        updateLiveHeatAndBattery(mCurrentLiveData);
        if(mCurrentLiveData.getBatteryStatus() == 0) {
            handleChargerStatus(SandPuppyBtReadWrite.ChargerStatus.CONNECTED);
        }
    }

    /**
     * STARTED opens the wait dialog, and READING updates its progress, which needs the
     * mLogDataProgressBar that STARTED created. Any other state dismisses the dialog if one
     * exists.
     */
    private void handleLogDataStatus(SandPuppyBtReadWrite.LogDataReadStatus readState, float percentageRead) {
        if(readState == SandPuppyBtReadWrite.LogDataReadStatus.STARTED){
            createLogDataWaitDialog();
        }else if(readState == SandPuppyBtReadWrite.LogDataReadStatus.READING){
            mLogDataProgressBar.setProgressWithoutColor(percentageRead);
        }else {
            if(mLogDataWaitDialog != null){
                mLogDataWaitDialog.dismiss();
            }
        }
    }

    /**
     * Builds the full-screen, non-cancelable wait dialog once, so the user cannot close it while
     * log data is being read; progress starts at 1.
     */
    private void createLogDataWaitDialog() {
        if(mLogDataWaitDialog != null){
            return;
        }
        mLogDataWaitDialog = new Dialog(getActivity());
        mLogDataWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLogDataWaitDialog.setContentView(R.layout.dialog_wait_logdata);
        mLogDataWaitDialog.setCancelable(false);
        mLogDataWaitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorTranslucentBlack)));
        mLogDataWaitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLogDataProgressBar = (CircleProgressBar) mLogDataWaitDialog.findViewById(R.id.log_data_percentage);
        mLogDataProgressBar.setProgressWithoutColor(1);
        mLogDataWaitDialog.show();
    }

    /**
     * Null readings are ignored. Battery status 3 opens the low-battery dialog, and only once
     * until its OK clears mDeadStateDialog.
     */
    private void updateLiveHeatAndBattery(SandPuppyDeviceData liveData) {
        if(liveData == null){
            return;
        }
        mBatteryIndicator.setProgress(liveData.getBatteryPercentage());
        if(liveData.getBatteryStatus() == 3){
            if(mDeadStateDialog == null) {
                mDeadStateDialog = DialogUtils.showInformationDialog(getActivity(), "Battery is low , " +
                        "heating or vibration cannot be used , please charge your fitbelt",deadStateDialogListener );

            }
        }
    }

    /**
     * Sends heat, vibration and mute in one write with 0 as the fourth argument. HEAT_MIN is sent
     * as ZERO_HEAT_LEVEL, so a slider at 38 turns heating off while 40 is sent as 40.
     */
    private void writeConfigData() {
        int vibValue = getVibrationLevelToWrite();
        if(mSelectedHeatLevel == HEAT_MIN){
            SandPuppyBtReadWrite.with().writeCharacteristic(BleConstants.ZERO_HEAT_LEVEL, vibValue,mMuteLevel,0);
        }else {
            SandPuppyBtReadWrite.with().writeCharacteristic(mSelectedHeatLevel, vibValue,mMuteLevel,0);
        }
    }

    /**
     * Only confirming calls doLogout; cancelling does nothing.
     */
    private DialogUtils.ConfirmationDialogListener logoutListener = new DialogUtils.ConfirmationDialogListener() {
        @Override
        public void OnConfirmed() {
            doLogout();
        }

        @Override
        public void OnCancelled() {

        }
    };

    private DialogUtils.OkDialogListener okDialogListener = new DialogUtils.OkDialogListener() {
        @Override
        public void OnOk() {
            getActivity().onBackPressed();
        }
    };


    /**
     * Clearing the field lets a later status-3 reading show the low-battery dialog again.
     */
    private DialogUtils.OkDialogListener deadStateDialogListener = new DialogUtils.OkDialogListener() {
        @Override
        public void OnOk() {
            mDeadStateDialog = null;
        }
    };

    private Response.Listener<String> faultsDataListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A status of 0 saves mCurrentLiveData through updateDataOnDevice, and so does a response with
     * no status, because optInt defaults to 0. Malformed JSON is ignored.
     */
    private Response.Listener<String> liveDataListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status", 0);
                if (status == 0) {
                  SandPuppyUserUtils.updateDataOnDevice(mCurrentLiveData);
                }
            } catch (JSONException e) {

            }
        }
    };

    private Response.Listener<String> storedDataListenter = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.optInt("status", 0);
            } catch (JSONException e) {

            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The fault report did not reach the web service, so the SMS draft is opened instead,
            // unless this screen has been left meanwhile.
            if (isAdded()) {
                showFaultSmsIntent();
            }
        }
    };

}
