package com.belbemex.afferent.sandpuppy.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setups connection to get the authkey and then adds device to the backend and the local database
 */

public class AddDeviceUtil{

    private Context mContext;
    private SandPuppyDevice mDeviceToBeAdded;

    public AddDeviceUtil(Context context){
        this.mContext = context;
    }

    /**
     * The device is kept in a field so the async listeners can store it later. A second call
     * before a callback replaces it. Offline, the device is stored locally at once with a null id.
     */
    public void handleAddDevice(SandPuppyDevice device){
        this.mDeviceToBeAdded = device;
        boolean deviceCanConnectToInternet = NetworkConnectionDetector.isConnectingToInternet(this.mContext);
        if(deviceCanConnectToInternet){
            addDeviceInBackend();
        }else{
            addDevice(null);
        }
    }

    /**
     * stores the device in the local database with the id from the backend,
     * or with no id if none was received
     */
    private void addDevice(String deviceId){
        mDeviceToBeAdded.setId(deviceId);
        SandPuppyUserUtils.insertDevice(mDeviceToBeAdded);
    }

    private void addDeviceWithoutBackend(){
        SandPuppyUserUtils.insertDevice(mDeviceToBeAdded);
    }

    private void addDeviceInBackend(){

        // check if user is present in the local database
        // if not then register the user to the backend
        // and try adding the device again
        if(SandPuppyUserUtils.getLoggedUser() == null){
            // With no local user, a user is created with a random id and registered with that same
            // id. Both registration outcomes call addDeviceInBackend again, which then finds the
            // user and sends the add-device request.
            String userId = UUID.randomUUID().toString();
            SandPuppyUserUtils.createUser(userId);
            RegistrationUtil regUtil = new RegistrationUtil(this.mContext, regListener);
            regUtil.registerWithId(userId);
        }else{
            String userAuthKey = SandPuppyUserUtils.getAuthKey();
            WebServiceHelper helper =  new WebServiceHelper(this.mContext);
            helper.addDeviceToUser(mDeviceToBeAdded , userAuthKey , addDeviceListener , errorListener);
        }
    }

    private RegistrationUtil.OnRegistrationListener regListener = new RegistrationUtil.OnRegistrationListener() {

        @Override
        public void onRegistered(String authKey) {
            // The key must be stored before the retry, because the retry reads it back through
            // getAuthKey.
            SandPuppyUserUtils.setAuthKey(authKey);
            SandPuppyUserUtils.setUserRegistered();
            addDeviceInBackend();
        }

        @Override
        public void onError(String error) {
            //even if registration fails try adding the device
            addDeviceInBackend();
        }
    };

    /**
     * Listen to the response from the backend when device is added
     */
    private Response.Listener<String> addDeviceListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                // Only a "Device added" message, in any letter case, stores the device with the
                // backend id; any other message stores nothing. An unparseable body stores it with
                // a null id.
                JSONObject json = new JSONObject(response);
                String msg = json.optString("msg");
                if (msg.equalsIgnoreCase("Device added")) {
                    String deviceId = json.optString("device_id");
                    addDevice(deviceId);
                }
            } catch (JSONException e) {
                addDevice(null);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    };

    /**
     * If there is error in getting a response from the backend
     * just saves the device to the local database
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Any network failure falls back to storing the device locally with a null id.
            addDevice(null);
        }
    };
}
