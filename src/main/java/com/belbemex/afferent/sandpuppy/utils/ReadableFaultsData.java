/*
 * Turns the numeric fault codes in a device fault record into labelled, human-readable lines for
 * display. The constructor stores a context and a fault record, and getFaultsString then joins the
 * four category getters into one newline-separated block. Each getter looks up its code in a
 * switch and resolves the matching string resource through the stored context. Codes with no
 * matching case give an empty text, so the label is still printed with nothing after it.
 */
package com.belbemex.afferent.sandpuppy.utils;

import android.content.Context;

import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceFaultData;

public class ReadableFaultsData {
    /**
     * Used only to resolve string resources, so it must not be null when any getter runs.
     */
    Context mContext;
    /**
     * Every getter reads this record, not the argument passed to getFaultsString, and dereferences
     * it without a null check.
     */
    SandPuppyDeviceFaultData mFaultData;

    public ReadableFaultsData(Context context, SandPuppyDeviceFaultData faultData) {
        mContext = context;
        mFaultData = faultData;
    }

    /**
     * The text comes from the record given to the constructor, and the order is always heating,
     * motor, temperature sensor, other. When that record is null the result is an empty string;
     * otherwise, for heating code 2 and the rest 0, the first line reads "Heating Faults = "
     * followed by the heat_fault_2 resource text.
     */
    public String getFaultsString(SandPuppyDeviceFaultData faultData) {
        StringBuilder faultsBuilder = new StringBuilder();
        if (mFaultData != null) {
            faultsBuilder.append("Heating Faults = " + getHeatFaultData());
            faultsBuilder.append("\n");
            faultsBuilder.append("Motor Faults = " + getMotorsFault());
            faultsBuilder.append("\n");
            faultsBuilder.append("Temp Sensor Faults = " + getTempSensorFault());
            faultsBuilder.append("\n");
            faultsBuilder.append("Other Faults = " + getOtherFaults());
            faultsBuilder.append("\n");
        }
        return faultsBuilder.toString();
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Heating codes 0 to 5 map to their own resources. Any other value, such as 6 or -1, leaves
     * the result as the empty string.
     */
    public String getHeatFaultData() {
        String readableHeatingFaultsData = "";
        switch (mFaultData.getHeatingElementFaults()) {
            case 0:
                readableHeatingFaultsData = getString(R.string.heat_fault_0);
                break;
            case 1:
                readableHeatingFaultsData = getString(R.string.heat_fault_1);
                break;
            case 2:
                readableHeatingFaultsData = getString(R.string.heat_fault_2);
                break;
            case 3:
                readableHeatingFaultsData = getString(R.string.heat_fault_3);
                break;
            case 4:
                readableHeatingFaultsData = getString(R.string.heat_fault_4);
                break;
            case 5:
                readableHeatingFaultsData = getString(R.string.heat_fault_5);
        }
        return readableHeatingFaultsData;
    }

    /**
     * Motor codes run only from 0 to 4; a code of 5 has no case here and yields an empty string.
     */
    public String getMotorsFault() {
        String readableMotorFaultsData = "";
        switch (mFaultData.getMotorFaults()) {
            case 0:
                readableMotorFaultsData = getString(R.string.motor_fault_0);
                break;
            case 1:
                readableMotorFaultsData = getString(R.string.motor_fault_1);
                break;
            case 2:
                readableMotorFaultsData = getString(R.string.motor_fault_2);
                break;
            case 3:
                readableMotorFaultsData = getString(R.string.motor_fault_3);
                break;
            case 4:
                readableMotorFaultsData = getString(R.string.motor_fault_4);
        }
        return readableMotorFaultsData;
    }

    /**
     * Temperature sensor codes 0 to 5 each have a resource; anything else returns the empty
     * string.
     */
    public String getTempSensorFault() {
        String readableTempSensorFaultsData = "";
        switch (mFaultData.getTempSensorFaults()) {
            case 0:
                readableTempSensorFaultsData = getString(R.string.temp_sensor_fault_0);
                break;
            case 1:
                readableTempSensorFaultsData = getString(R.string.temp_sensor_fault_1);
                break;
            case 2:
                readableTempSensorFaultsData = getString(R.string.temp_sensor_fault_2);
                break;
            case 3:
                readableTempSensorFaultsData = getString(R.string.temp_sensor_fault_3);
                break;
            case 4:
                readableTempSensorFaultsData = getString(R.string.temp_sensor_fault_4);
                break;
            case 5:
                readableTempSensorFaultsData = getString(R.string.temp_sensor_fault_5);
        }
        return readableTempSensorFaultsData;
    }

    /**
     * Only codes 0 and 1 are recognised for the other-faults category.
     */
    public String getOtherFaults() {
        String readableOtherFaultsData = "";
        switch (mFaultData.getOtherFaults()) {
            case 0:
                readableOtherFaultsData = getString(R.string.other_fault_0);
                break;
            case 1:
                readableOtherFaultsData = getString(R.string.other_fault_1);
                break;
        }
        return readableOtherFaultsData;
    }
}
