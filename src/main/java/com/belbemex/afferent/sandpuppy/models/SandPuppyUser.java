/*
 * Holds a user record as a Realm object: profile strings, the default device, an auth key, a
 * device list, a layout number, a registered flag and a UserSettings child. Two static factories
 * build users. One reads a server JSON object and the other takes values entered locally, and each
 * attaches its own settings. getSettings supplies default settings when none are set. toString
 * writes the profile as comma-separated key=value pairs.
 */
package com.belbemex.afferent.sandpuppy.models;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.UUID;

import org.json.JSONObject;

public class SandPuppyUser extends RealmObject {

    String id;
    String name;
    String email;
    String mobileNumber;
    String gender;
    /**
     * Age, latitude and longitude are kept as strings, exactly as they are passed in or read from
     * JSON, with no numeric parsing.
     */
    String age;
    String latitude;
    String longitude;
    String defaultDeviceName;
    String defaultDeviceId;
    String authKey;
    RealmList<SandPuppyDevice> devices;
    int currentLayout;
    boolean registered;

    UserSettings settings;

    /**
     * New users start on layout 0 and unregistered. The JSON factory leaves registered false,
     * while the local factory sets it true.
     */
    public SandPuppyUser() {
        currentLayout = 0;
        registered = false;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    /**
     * Maps server keys to fields, so mobile_phone_id becomes the id and phone_number the mobile
     * number. optString returns a default instead of throwing when a key is missing. Latitude,
     * longitude and the auth key are not set here, and registered stays false.
     */
    public static SandPuppyUser createSandPuppyUser(JSONObject jsonObject) {
        SandPuppyUser user = new SandPuppyUser();
        user.setId(jsonObject.optString("mobile_phone_id"));
        user.setName(jsonObject.optString("name"));
        user.setEmail(jsonObject.optString("email"));
        user.setMobileNumber(jsonObject.optString("phone_number"));
        user.setGender(jsonObject.optString("gender"));
        user.setAge(jsonObject.optString("age"));
        // Settings come from user_temp_settings with location allowed. For example, "Fahrenheit"
        // gives temperature setting 1, and any other text or a missing key gives 0.
        String temperatureUnit = jsonObject.optString("user_temp_settings");
        user.setSettings(UserSettings.createUserSettings(temperatureUnit, true));
        return user;
    }

    /**
     * Builds a local user whose id is a fresh random UUID. It is marked registered and gets
     * Celsius (0) with location not allowed, unlike the UserSettings constructor default, which
     * allows location.
     */
    public static SandPuppyUser createSandPuppyUser(String name, String email, String mob_num
            , String age, String latitude, String longitude, String gender) {

        SandPuppyUser user = new SandPuppyUser();
        user.setId(UUID.randomUUID().toString());
        user.setName(name);
        user.setEmail(email);
        user.setMobileNumber(mob_num);
        user.setAge(age);
        user.setLatitude(latitude);
        user.setLongitude(longitude);
        user.setRegistered(true);
        user.setGender(gender);
        UserSettings settings = new UserSettings();
        //Celsius
        settings.setTemperatureSetting(0);
        settings.setLocationAllowed(false);
        user.setSettings(settings);
        return user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public RealmList<SandPuppyDevice> getUserSandPuppyDevices() {
        return devices;
    }

    public void setUserSandPuppyDevices(RealmList<SandPuppyDevice> userSandPuppyDevices) {
        this.devices = userSandPuppyDevices;
    }

    public void addSandPuppyDevice(SandPuppyDevice device) {
        this.devices.add(device);
    }

    public String getDefaultDeviceName() {
        return defaultDeviceName;
    }

    public void setDefaultDeviceName(String defaultDeviceName) {
        this.defaultDeviceName = defaultDeviceName;
    }

    public String getDefaultDeviceId() {
        return defaultDeviceId;
    }

    public void setDefaultDeviceId(String defaultDeviceId) {
        this.defaultDeviceId = defaultDeviceId;
    }

    public UserSettings getSettings() {
        // When no settings object is attached, a default one (Celsius, location allowed) is
        // created and kept. Callers therefore never get null here.
        if (settings == null) settings = new UserSettings();
        return settings;
    }

    public void setSettings(UserSettings settings) {
        this.settings = settings;
    }

    public void setCurrentLayout(int currentLayout) {
        this.currentLayout = currentLayout;
    }

    public int getCurrentLayout() {
        return currentLayout;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // The id and phone keys match those the JSON factory reads, so the id and phone number use
        // the same names in both directions.
        return String.format("mobile_phone_id=%s,name=%s,email=%s,phone_number=%s," +
                        "location=%s,age=%s,gender=%s,user_heat=%s,login=1",
                getId(), getName(), getEmail(), getMobileNumber(), "Ahmedabad",
                getAge(), getGender(), "Celsius");
    }
}
