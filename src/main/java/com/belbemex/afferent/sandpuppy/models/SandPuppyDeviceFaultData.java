/*
 * Fault counts by category, parsed from a fault packet and stored through Realm. createFaultData
 * reads one byte each from indexes 0 to 4 into heating-element, motor, temperature-sensor, battery
 * and other fault counts. It returns null when the packet is shorter than FAULT_DATA_LENGTH.
 * isDeviceReallyFaulty checks those five counts together.
 */
package com.belbemex.afferent.sandpuppy.models;

import com.belbemex.afferent.sandpuppy.utils.BleConstants;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;

import io.realm.RealmObject;

public class SandPuppyDeviceFaultData extends RealmObject {
    int heatingElementFaults;
    int motorFaults;
    int tempSensorFaults;
    int batteryFaults;
    int otherFaults;

    public SandPuppyDeviceFaultData() {
    }

    public static SandPuppyDeviceFaultData createFaultData(byte[] data) {
        // The instance is created before the length check and simply dropped when the packet is
        // too short.
        SandPuppyDeviceFaultData sandPuppyDeviceFaultData = new SandPuppyDeviceFaultData();
        if(data.length < BleConstants.FAULT_DATA_LENGTH) {
            return null;
        }

        // The byte positions are fixed: heating element 0, motor 1, temperature sensor 2, battery
        // 3, other 4.
        sandPuppyDeviceFaultData.setHeatingElementFaults(SandPuppyUtils.convertHexStringToInt(new byte[] {data[0]}));
        sandPuppyDeviceFaultData.setMotorFaults(SandPuppyUtils.convertHexStringToInt(new byte[] {data[1]}));
        sandPuppyDeviceFaultData.setTempSensorFaults(SandPuppyUtils.convertHexStringToInt(new byte[] {data[2]}));
        sandPuppyDeviceFaultData.setBatteryFaults(SandPuppyUtils.convertHexStringToInt(new byte[] {data[3]}));
        sandPuppyDeviceFaultData.setOtherFaults(SandPuppyUtils.convertHexStringToInt(new byte[] {data[4]}));

        return sandPuppyDeviceFaultData;
    }

    /**
     * True when any one count is nonzero. For example, counts 0, 0, 0, 1, 0 give true, while all
     * zeros give false, as does a freshly constructed object.
     */
    public boolean isDeviceReallyFaulty() {
        boolean faulty = false;
        if(getHeatingElementFaults() != 0 ||
                getMotorFaults() != 0 ||
                getTempSensorFaults() != 0 ||
                getBatteryFaults() != 0 ||
                getOtherFaults() != 0) {
            faulty = true;
        }
        return faulty;
    }

    public int getHeatingElementFaults() {
        return heatingElementFaults;
    }

    public void setHeatingElementFaults(int heatingElementFaults) {
        this.heatingElementFaults = heatingElementFaults;
    }

    public int getMotorFaults() {
        return motorFaults;
    }

    public void setMotorFaults(int motorFaults) {
        this.motorFaults = motorFaults;
    }

    public int getOtherFaults() {
        return otherFaults;
    }

    public void setOtherFaults(int otherFaults) {
        this.otherFaults = otherFaults;
    }

    public int getTempSensorFaults() {
        return tempSensorFaults;
    }

    public void setTempSensorFaults(int tempSensorFaults) {
        this.tempSensorFaults = tempSensorFaults;
    }

    public int getBatteryFaults() {
        return batteryFaults;
    }

    public void setBatteryFaults(int batteryFaults) {
        this.batteryFaults = batteryFaults;
    }
}
