/*
 * Base for the app's fragments that forwards navigation, progress, Bluetooth, device, login and
 * location calls to the hosting SandPuppyBaseActivity. The only state it keeps is a lazily created
 * RegisterLoginResponseUtil. Every delegate goes through getBaseActivity, so each requires the
 * fragment to be attached to a SandPuppyBaseActivity.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import android.location.Location;
import android.support.v4.app.Fragment;

import com.belbemex.afferent.sandpuppy.activities.SandPuppyBaseActivity;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.utils.webservices.RegisterLoginResponseUtil;
import com.google.android.gms.common.api.GoogleApiClient;

public class SandPuppyBaseFragment extends Fragment {

    private RegisterLoginResponseUtil mRegistrationLoginUtil;

    /**
     * checkTitleView runs before super.onResume; subclasses that set their tag before calling this
     * method have the tag in place when it runs.
     */
    @Override
    public void onResume() {
        getBaseActivity().checkTitleView();
        super.onResume();
    }

    /**
     * Throws ClassCastException if the host is some other activity type, and getActivity() returns
     * null while the fragment is detached.
     */
    private SandPuppyBaseActivity getBaseActivity() {
        return ((SandPuppyBaseActivity) getActivity());
    }

    public void addDeviceControlDevice(SandPuppyDevice sandPuppyDevice, boolean isDeviceAlreadyPaired) {
        getBaseActivity().addSpDeviceControlFragment(sandPuppyDevice, isDeviceAlreadyPaired);
    }

    public void addDeviceListFragment() {
        getBaseActivity().addDeviceListFragment();
    }

    public void addUpdateUserInfoFragment() {
        getBaseActivity().addUpdateUserInfoFragment();
    }

    public void showProgressBar(String progressMsg) {
        getBaseActivity().showProgressBar(progressMsg);
    }

    public void stopProgressBar() {
        getBaseActivity().stopProgressBar();
    }

    public void updateProgressMsg(String progressMsg) {
        getBaseActivity().updateProgressMsg(progressMsg);
    }

    public void checkBluetooth(SandPuppyBaseActivity.OnBluetoothCheckListener listener) {
        getBaseActivity().checkBluetooth(listener);
    }

    public void setFragmentTag(String tag) {
        getBaseActivity().setCurrentFragmentTag(tag);
    }

    public void doLogout() {
        getBaseActivity().doLogout();
    }

    public void handleSkip() {
        getBaseActivity().handleSkip();
    }

    public void handleSocialLogin(int id) {
        getBaseActivity().handleSocialLogin(id);
    }

    public void setDeviceChargingValue(int value) {
        getBaseActivity().setDeviceChargingValue(value);
    }

    public int getDeviceChargingValue() {
        return getBaseActivity().getDeviceChargingValue();
    }

    public void setDeviceMuteLevel(int level) {
        getBaseActivity().setDeviceMuteLevel(level);
    }

    public int getDeviceMuteLevel() {
        return getBaseActivity().getDeviceMuteLevel();
    }

    /**
     * Created on first use and then reused for this fragment's lifetime, bound to the activity
     * attached at that first call.
     */
    public RegisterLoginResponseUtil getRegistrationLoginUtil() {
        if(mRegistrationLoginUtil == null) {
            mRegistrationLoginUtil = new RegisterLoginResponseUtil(getBaseActivity());
        }
        return mRegistrationLoginUtil;
    }

    public GoogleApiClient getGoogleApiClient() {
        return getBaseActivity().getGoogleApiClient();
    }

    /**
     * May return null; RegistrationFragment checks for that before reading coordinates.
     */
    public Location getCurrentLocation() {
        return getBaseActivity().getCurrentLocation();
    }
}
