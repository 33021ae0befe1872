/*
 * Turns server responses for login, registration and social login into a saved user and saved
 * devices, then moves the hosting activity to the next screen. setUserData stores profile fields
 * that the social registration path and the not-registered login branch later read, so it must be
 * called before those run. handleLoginResponse parses the JSON, saves the user and each device,
 * stops the progress bar, then postPerformLogin chooses between the device list screen and the
 * device control screen. handleSocialLoginResponse sends responses with user details to the login
 * parser and otherwise registers a new user from the stored fields.
 */
package com.belbemex.afferent.sandpuppy.utils.webservices;

import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.activities.SandPuppyBaseActivity;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.utils.Constants;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;

import io.realm.RealmList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginResponseUtil {

    /**
     * Activity that every handler drives for progress messages, toasts and fragment changes; set
     * once in the constructor.
     */
    private SandPuppyBaseActivity mBaseActivity;
    private String mEmail;
    private String mName;
    private String mGender;
    private String mBirthday;

    public RegisterLoginResponseUtil(SandPuppyBaseActivity baseActivity){
        mBaseActivity=baseActivity;
    }

    public void setUserData(String email,String name,String gender,String birthday){
        mEmail=email;
        mName=name;
        mGender=gender;
        mBirthday=birthday;
    }

    /**
     * After the login is complete and user is present
     * we need to perform certain task
     *
     * @param user SandPuppyUser
     */

    private void postPerformLogin(SandPuppyUser user) {
        // A missing device_list leaves this null, an empty one sets an empty list.
        if (user.getUserSandPuppyDevices() == null || user.getUserSandPuppyDevices().isEmpty()) {
            // With no devices attached, the user is sent to the device list screen instead of
            // device control.
            mBaseActivity.addDeviceListFragment();
        }
        else{
            SandPuppyDevice defaultDevice = SandPuppyUserUtils.getDefaultDevice();
            mBaseActivity.addSpDeviceControlFragment(defaultDevice,false);
        }
    }
    public void handleLoginResponse(String s) throws JSONException {
        JSONObject obj             = new JSONObject(s);
        // optInt falls back to 0 when status is missing; a code matching neither branch below only
        // stops the progress bar and opens no screen.
        int        statusCode        = obj.optInt("status");
        // getString throws JSONException when msg is missing, so such a response fails before
        // anything is saved.
        String     statusMsg         = obj.getString("msg");
        SandPuppyUser user              = null;
        if (statusCode == Constants.RESPONSE_SUCCESS_CODE) {
            mBaseActivity.updateProgressMsg(mBaseActivity.getString(R.string.login_done));
            String     userAuthKey       = obj.optString("auth");
            JSONObject userDetailsObject = obj.optJSONObject("user_details");
            JSONArray  deviceArray       = obj.optJSONArray("device_list");
            // Parse and save user Data
            if (userDetailsObject != null) {
                user = SandPuppyUser.createSandPuppyUser(userDetailsObject);
                user.setAuthKey(userAuthKey);
                SandPuppyUserUtils.createUser(user);
            }
            // Parse and save device List
            if (deviceArray != null) {
                mBaseActivity.updateProgressMsg(mBaseActivity.getString(R.string.setting_up_your_device));
                RealmList<SandPuppyDevice> deviceList = new RealmList<>();
                // Entries that are not objects are skipped; a device object missing any read key
                // throws JSONException out of the method, leaving devices inserted so far saved
                // and stopProgressBar not reached.
                for (int i = 0; i < deviceArray.length(); i++) {
                    JSONObject deviceObject = deviceArray.optJSONObject(i);
                    SandPuppyDevice device  = new SandPuppyDevice();
                    if (deviceObject != null) {
                        device.setId(deviceObject.getString("device_id"));
                        device.setDeviceName(deviceObject.getString("device_name"));
                        device.setDeviceAddress(deviceObject.getString("device_address"));
                        device.setDeviceUniqueId(deviceObject.getString("unique_device_id"));
                        boolean defaultDevice = SandPuppyUtils.getBooleanFromJson(deviceObject.getString("default_device"));
                        boolean faultyDevice  = SandPuppyUtils.getBooleanFromJson(deviceObject.getString("device_faulty"));
                        device.setDefaultDevice(defaultDevice);
                        device.setFaultyDevice(faultyDevice);
                        SandPuppyUserUtils.insertDevice(device);
                        deviceList.add(device);
                    }
                }
                // Without user_details the devices are still inserted but attached to no user, and
                // no navigation follows.
                if (user != null) {
                    user.setUserSandPuppyDevices(deviceList);
                }
            }
        } else if (statusCode == Constants.RESPONSE_ERROR_CODE) {
            // user needs to register
            // start the registration Screen
            SandPuppyUtils.showToastMsg(mBaseActivity, "You are not registered with SandPuppy" + " , lets " +
                    "register first");
            // mEmail comes from setUserData; if that was never called, null is passed.
            mBaseActivity.addRegistrationFragment(mEmail);
        }
        mBaseActivity.stopProgressBar();
        // Runs only when user_details was parsed, so an error status or a response without user
        // details never reaches device navigation.
        if (user != null) {
            postPerformLogin(user);
        }
    }

    public void handleRegistrationResponse(String name, String email,String mobileNumber, String birthday,
                                             String latitude,
                                           String longitude, String gender,
                                           String authKey) {
        SandPuppyUser user = SandPuppyUser.createSandPuppyUser(name, email, mobileNumber, birthday,
                latitude, longitude, gender);
        // The registered flag and the server auth key are set before createUser so the stored
        // record carries both.
        user.setRegistered(true);
        user.setAuthKey(authKey);
        SandPuppyUserUtils.createUser(user);
        // Unlike login, this always opens the device list screen without checking for devices.
        mBaseActivity.addDeviceListFragment();
    }

    public void handleSocialLoginResponse(String s) throws JSONException{
        JSONObject obj = new JSONObject(s);
        // user_details marks an existing account; the same string is parsed again inside
        // handleLoginResponse.
        if (obj.has("user_details")) {
            this.handleLoginResponse(s);
        }
        else{
            // getString throws JSONException if auth is absent, so no user is created in that
            // case.
            String authKey=obj.getString("auth");
            // Registers with the name, email, birthday and gender given to setUserData, plus an
            // empty mobile number and location.
            handleRegistrationResponse(mName,mEmail,"",mBirthday,"","",mGender,authKey);
        }
    }
}
