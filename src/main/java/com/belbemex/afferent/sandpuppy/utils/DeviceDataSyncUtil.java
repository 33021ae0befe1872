package com.belbemex.afferent.sandpuppy.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;

import io.realm.RealmList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up listeners to sync the live and log data from the device to the backend
 */
public class DeviceDataSyncUtil {

    private Context mContext;
    /**
     * The readings of this util's upload, as sent. A failed live or log upload hands them to
     * updateDataOnDevice; a successful upload of stored data deletes them.
     */
    private RealmList<SandPuppyDeviceData> mDataToBeSynced = new RealmList<>();
    private CurrentState mCurrentSyncState;

    public DeviceDataSyncUtil(Context context) {
        this.mContext = context;
    }

    //Upload the device-data to server
    public void syncLiveData(SandPuppyDeviceData deviceData, String deviceId) {
        this.mCurrentSyncState = CurrentState.DATA;
        RealmList<SandPuppyDeviceData> deviceDataList = new RealmList<>();
        deviceDataList.add(deviceData);
        sendDeviceDataToBackend(deviceDataList, deviceId);
    }

    public void syncLogData(RealmList<SandPuppyDeviceData> deviceDataList, String deviceId) {
        this.mCurrentSyncState = CurrentState.LOGDATA;
        sendDeviceDataToBackend(deviceDataList, deviceId);
    }

    private void sendDeviceDataToBackend(RealmList<SandPuppyDeviceData> deviceDataList, String deviceId) {
        mDataToBeSynced.addAll(deviceDataList);
        WebServiceHelper helper = new WebServiceHelper(mContext);
        helper.addDeviceData(deviceDataList, deviceId, responseListener, errorListener);
    }


    /**
     * Try to upload any existing non synced data to the backend
     */
    public void trySyncingStoredData() {
        SandPuppyUser user = SandPuppyUserUtils.getLoggedUser();
        if (user == null) return;

        RealmList<SandPuppyDevice> localDevices = user.getUserSandPuppyDevices();
        //try to upload their old data
        for (int index = 0; index < localDevices.size(); index++) {
            SandPuppyDevice device = localDevices.get(index);
            // One util per device, so each answer deletes only the readings it uploaded.
            DeviceDataSyncUtil deviceSync = new DeviceDataSyncUtil(mContext);
            deviceSync.mCurrentSyncState = CurrentState.OLDDATA;
            deviceSync.sendDeviceDataToBackend(device.getDeviceDataList(), device.getId());
        }
    }

    private void handleErrorWhileSyncingData() {
        // Stored data that failed to upload is still stored.
        if (mCurrentSyncState != CurrentState.OLDDATA) {
            for (SandPuppyDeviceData deviceData : mDataToBeSynced) {
                SandPuppyUserUtils.updateDataOnDevice(deviceData);
            }
        }
    }

    private void handleSuccessDataSyncing() {
        // Uploaded stored data is deleted so it is not sent again.
        if (mCurrentSyncState == CurrentState.OLDDATA) {
            RealmDbHelper.with().deleteDeviceData(mDataToBeSynced);
        }
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt gives 0 when status is missing or not a number, so such responses count
                // as failures too.
                if (jsonObject.optInt("status") == 0) {  //its an error
                    handleErrorWhileSyncingData();
                } else {
                    handleSuccessDataSyncing();
                }
            } catch (JSONException e) {
                handleErrorWhileSyncingData();
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null) {
                handleErrorWhileSyncingData();
            }
        }
    };

    private enum CurrentState {DATA, LOGDATA, OLDDATA}
}
