/*
 * Builds each backend call as a list of form fields and hands it to the private post method, which
 * turns the fields into a POST on the application-wide Volley queue. The public methods differ
 * only in URL and fields. Login sends an email and a login flag, registration and user updates
 * copy fields from a user record, device calls send device fields or a JSON batch of readings, and
 * fault reports send four fault texts. The context passed in must belong to SandPuppyApplication,
 * which supplies the queue. Answers and errors go straight to the caller's listeners, and the
 * helper keeps no state besides the queue.
 */
package com.belbemex.afferent.sandpuppy.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;

import io.realm.RealmList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the backend requests as form POSTs through the application's Volley queue. Each answer
 * goes to the given listeners on the main thread. Null values are sent as "".
 */
public class WebServiceHelper {

    /**
     * Field names used by several requests; the other field names are written inline in each call.
     */
    private static final String AUTH_KEY = "auth";
    private static final String EMAIL_KEY = "email";
    private static final String NAME_KEY = "name";
    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * Shared with every other helper instance, since the application hands out a single queue.
     */
    private RequestQueue mQueue;

    public WebServiceHelper(Context context) {
        // Throws ClassCastException if the application context is not a SandPuppyApplication.
        mQueue = ((SandPuppyApplication) context.getApplicationContext()).getRequestQueue();
    }

    public void loginUser(String email, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // The login flag is always sent as "1" here, in both login calls.
        post(NetworkConstants.LOGIN_API_URL, listener, errorListener,
                EMAIL_KEY, email, NetworkConstants.LOGIN_KEY, "1");
    }

    /**
     * The backend logs in a known email and registers an unknown one.
     */
    public void socialLoginUser(String email, String name, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        post(NetworkConstants.SOCIAL_LOGIN_API_URL, listener, errorListener,
                EMAIL_KEY, email, NAME_KEY, name, NetworkConstants.LOGIN_KEY, "1");
    }

    public void register(SandPuppyUser user, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // user.getSettings() must not be null, because its heat unit text is sent as
        // user_temp_settings.
        post(NetworkConstants.REGISTER_API_URL, listener, errorListener,
                NetworkConstants.UNIQUE_ID_KEY, user.getId(),
                NAME_KEY, user.getName(),
                EMAIL_KEY, user.getEmail(),
                "phone_number", user.getMobileNumber(),
                "age", user.getAge(),
                "gender", user.getGender(),
                "latitude", user.getLatitude(),
                "longitude", user.getLongitude(),
                "user_temp_settings", user.getSettings().getHeatUnitStr());
    }

    /**
     * Registers an anonymous user known only by the id made on this phone.
     */
    public void registerWithoutUserInfo(String uniqueId, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // Only the unique id goes in the form; the other user fields are left out entirely rather
        // than sent as empty.
        post(NetworkConstants.REGISTER_API_URL, listener, errorListener,
                NetworkConstants.UNIQUE_ID_KEY, uniqueId);
    }

    public void addDeviceToUser(SandPuppyDevice device, String authKey,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // default_device is the device's flag as text from getDefaultDeviceStr; null names or
        // addresses become empty fields.
        post(NetworkConstants.ADD_DEVICE_API_URL, listener, errorListener,
                AUTH_KEY, authKey,
                "device_name", device.getDeviceName(),
                "device_address", device.getDeviceAddress(),
                "unique_device_id", device.getDeviceUniqueId(),
                "default_device", device.getDefaultDeviceStr());
    }

    /**
     * The readings are copied into the request now, as a JSON array in "device_data", so the
     * caller may clear its list right after.
     */
    public void addDeviceData(RealmList<SandPuppyDeviceData> dataList, String deviceId,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Stays the empty array "[]" when dataList is null or empty, and the request is still
        // sent.
        JSONArray readings = new JSONArray();
        if (dataList != null) {
            for (SandPuppyDeviceData data : dataList) {
                // Each reading becomes one JSON object. A reading with session 4242 and heat level
                // 41 yields an object containing "session_id":4242 and "heat_level":41 alongside
                // the other keys, in no fixed order.
                Map<String, Object> reading = new HashMap<>();
                reading.put("session_id", data.getSessionId());
                reading.put("battery_status", data.getBatteryStatus());
                reading.put("battery_percentage", data.getBatteryPercentage());
                reading.put("fabric_current", data.getFabricCurrent());
                reading.put("motor_current", data.getMotorCurrent());
                reading.put("heat_level", data.getHeatLevel());
                reading.put("vibration_level", data.getVibrationLevel());
                reading.put("live_temperature", data.getLiveTemperature());
                reading.put("battery_capacity", data.getBatteryCapacity());
                reading.put("battery_voltage", data.getBatteryVoltage());
                reading.put("time_to_empty", data.getTimeToEmpty());
                readings.put(new JSONObject(reading));
            }
        }
        // The whole batch travels as the text of one form field.
        post(NetworkConstants.ADD_DEVICE_DATA_API_URL, listener, errorListener,
                DEVICE_ID_KEY, deviceId, "device_data", readings.toString());
    }

    /**
     * The auth key and id are the stored user's; the other fields are the edited values.
     */
    public void updateUserInfo(SandPuppyUser user, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // Unlike register, this request does not send latitude and longitude.
        post(NetworkConstants.UPDATE_USER_API_URL, listener, errorListener,
                AUTH_KEY, user.getAuthKey(),
                NetworkConstants.UNIQUE_ID_KEY, user.getId(),
                NAME_KEY, user.getName(),
                EMAIL_KEY, user.getEmail(),
                "phone_number", user.getMobileNumber(),
                "age", user.getAge(),
                "gender", user.getGender(),
                "user_temp_settings", user.getSettings().getHeatUnitStr());
    }

    /**
     * Sends the readable text of each fault kind.
     */
    public void sendDeviceFaultRequest(String deviceId, ReadableFaultsData faults,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A null fault text becomes an empty field in post.
        post(NetworkConstants.FAULT_API_URL, listener, errorListener,
                DEVICE_ID_KEY, deviceId,
                "heat_fault", faults.getHeatFaultData(),
                "motor_fault", faults.getMotorsFault(),
                "temp_sensor_fault", faults.getTempSensorFault(),
                "other_fault", faults.getOtherFaults());
    }

    /**
     * keysAndValues alternates field names and values.
     */
    private void post(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String... keysAndValues) {
        // Built once here and captured by the request, so getParams returns the same map every
        // time Volley asks for it.
        final Map<String, String> params = new HashMap<>();
        // Reads the arguments two at a time: ("email", null, "login", "1") gives {email="",
        // login="1"}. A repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String value = keysAndValues[i + 1];
            params.put(keysAndValues[i], value != null ? value : "");
        }
        // Volley sends the getParams map as a URL-encoded form body, and the listener receives the
        // response body as a String.
        mQueue.add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
