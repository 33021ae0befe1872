package com.belbemex.afferent.sandpuppy.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Patterns;
import android.widget.Toast;

import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers for messages, form input, temperature units and BLE packet bytes.
 */
public class SandPuppyUtils {

    /**
     * Does nothing without a context, e.g. when a fragment is no longer attached.
     */
    public static void showToastMsg(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmailOk(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Date picker values, month zero-based, as dd/MM/yyyy (the date part of Constants.TIME_FORMAT).
     */
    public static String getSelectedDate(int year, int month, int day) {
        return String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year);
    }

    /**
     * The level is in Celsius. Setting 1 shows it in Fahrenheit, rounded; any other setting in
     * Celsius.
     */
    public static String convertToTempUnits(int level, int setting, boolean includeUnit) {
        boolean fahrenheit = setting == 1;
        long value = fahrenheit ? Math.round(level * 9 / 5.0 + 32) : level;
        String unit = includeUnit ? (fahrenheit ? "\u00B0F" : "\u00B0C") : "";
        return value + unit;
    }

    /**
     * One packet byte as an unsigned value, 0 to 255.
     */
    public static int convertHexStringToInt(byte[] data) {
        return data[0] & 0xFF;
    }

    /**
     * Bytes in packet order, the first one most significant: {0x01, 0x2C} gives 300.
     */
    public static int getIntFromHexString(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * The bytes as uppercase hex, two digits each: {0x0A, 0xFF} gives "0AFF". Null stays null.
     */
    public static String getStringFromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The id as stored on the device record: the hex text of getStringFromBytes, trimmed and in
     * uppercase.
     */
    public static String getUniqueIdFromDeviceId(String deviceId) {
        return deviceId == null ? null : deviceId.trim().toUpperCase(Locale.US);
    }

    /**
     * The backend sends flags as "1"/"0"; "true" is accepted too.
     */
    public static boolean getBooleanFromJson(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static UUID uuidFromString(String uuid) {
        return UUID.fromString(uuid);
    }

    /**
     * The actions SandPuppyBtReadWrite's receiver handles.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sandpuppy.ACTION_GATT_CONNECTED");
        filter.addAction("com.sandpuppy.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.sandpuppy.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.sandpuppy.ACTION_DATA_AVAILABLE");
        filter.addAction("com.sandpuppy.DESCRIPTOR_WRITTEN");
        return filter;
    }
}
