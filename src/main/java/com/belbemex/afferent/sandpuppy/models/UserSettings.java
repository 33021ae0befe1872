/*
 * Stores a user's temperature unit as an int, 0 for Celsius and 1 for Fahrenheit, plus whether
 * location use is allowed. It is held as a Realm child of SandPuppyUser.
 */
package com.belbemex.afferent.sandpuppy.models;

import com.belbemex.afferent.sandpuppy.utils.Constants;

import io.realm.RealmObject;

public class UserSettings extends RealmObject{

    int temperatureSetting;
    boolean locationAllowed;

    public UserSettings(){
        temperatureSetting = 0;
        locationAllowed = true;
    }

    public static UserSettings createUserSettings(String temperatureUnit , boolean locationAllowed){
        UserSettings settings = new UserSettings();
        settings.setTemperatureSetting(0);
        // The match is exact and case-sensitive: "Fahrenheit" gives 1, while "fahrenheit" or null
        // leaves 0.
        if(Constants.FAHRENHEIT.equals(temperatureUnit)){
            settings.setTemperatureSetting(1);
        }
        settings.setLocationAllowed(locationAllowed);
        return settings;
    }

    public int getTemperatureSetting() {
        return temperatureSetting;
    }

    public void setTemperatureSetting(int temperatureSetting) {
        this.temperatureSetting = temperatureSetting;
    }

    public boolean isLocationAllowed() {
        return locationAllowed;
    }

    public void setLocationAllowed(boolean locationAllowed) {
        this.locationAllowed = locationAllowed;
    }


    public String getHeatUnitStr(){
        // Any value other than 1 reads as Celsius, so a stored 2 would display as Celsius.
        return (getTemperatureSetting() == 1) ? Constants.FAHRENHEIT : Constants.CELSIUS;
    }
}
