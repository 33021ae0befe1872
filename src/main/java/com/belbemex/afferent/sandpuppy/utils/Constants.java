/*
 * Holds shared string keys, temperature unit names, gender strings, response codes and a date
 * format used across the app.
 */
package com.belbemex.afferent.sandpuppy.utils;

public class Constants {

    public static String DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static String DEVICE_ID = "DEVICE_ID";
    public static String DEVICE_NAME = "DEVICE_NAME";
    public static String IS_DEFAULT_DEVICE = "DEFAULT_DEVICE";
    public static String STORE_DEVICE = "STORE_DEVICE";

    public static String EMAIL = "email";

    //Temperature Setting
    public static String CELSIUS = "Celsius";
    /**
     * UserSettings compares against FAHRENHEIT exactly and returns these names from
     * getHeatUnitStr. Changing either text therefore changes both parsing and display.
     */
    public static String FAHRENHEIT = "Fahrenheit";

    public static String MALE = "male";
    public static String FEMALE = "female";

    public static int RESPONSE_SUCCESS_CODE = 1;
    public static int RESPONSE_ERROR_CODE = 0;

    /**
     * HH is the 24-hour clock, so 01:00 and 13:00 stay apart.
     */
    public static String TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

}
