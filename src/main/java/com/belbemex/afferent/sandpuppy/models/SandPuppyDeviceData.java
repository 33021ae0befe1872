/*
 * One telemetry sample, parsed from either a live-data or a log-data packet and stored through
 * Realm. Single-byte fields go through convertHexStringToInt and two-byte fields through
 * getIntFromHexString, with each pair passed in packet order. The two layouts fill different
 * fields. Live packets carry no heat or vibration level, and log packets carry no battery status,
 * capacity, voltage or time to empty. Fields a layout does not fill stay 0. A short live packet
 * yields an all-zero object, but a short log packet yields null, so callers must handle both
 * outcomes.
 */
package com.belbemex.afferent.sandpuppy.models;

import com.belbemex.afferent.sandpuppy.utils.BleConstants;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;

import io.realm.RealmObject;

public class SandPuppyDeviceData extends RealmObject {
    int sessionId;
    int batteryStatus;
    int batteryPercentage;
    int fabricCurrent;
    int motorCurrent;
    int heatLevel;
    int vibrationLevel;
    int liveTemperature;
    int batteryCapacity;
    int batteryVoltage;
    int timeToEmpty;

    public SandPuppyDeviceData() {
    }

    public static SandPuppyDeviceData getLiveDeviceData(byte[] data) {
        SandPuppyDeviceData deviceData = new SandPuppyDeviceData();

        // Indexes up to 14 are read below, so this check only guards them when LIVE_DATA_LENGTH is
        // at least 15.
        if(data.length < BleConstants.LIVE_DATA_LENGTH) {
            return deviceData;
        }

        // Live layout: bytes 0, 1 and 2 are single-byte fields, followed by five two-byte pairs at
        // 3-4, 5-6, 7-8, 9-10 and 11-12, with the session id at 13-14.
        int batteryStatus = SandPuppyUtils.convertHexStringToInt(new byte[]{data[0]});
        int batteryPercentage = SandPuppyUtils.convertHexStringToInt(new byte[]{data[1]});
        int motorCurrent = SandPuppyUtils.convertHexStringToInt(new byte[]{data[2]});
        // Each pair keeps its packet order, for example fabric current is read from bytes 3 then
        // 4; getIntFromHexString decides how the two bytes combine.
        int fabricCurrent = SandPuppyUtils.getIntFromHexString(new byte[]{data[3], data[4]});
        int liveTemp = SandPuppyUtils.getIntFromHexString(new byte[]{data[5], data[6]});
        int batteryCapacity = SandPuppyUtils.getIntFromHexString(new byte[]{data[7], data[8]});
        int batteryVoltage = SandPuppyUtils.getIntFromHexString(new byte[]{data[9], data[10]});
        int timeToEmpty = SandPuppyUtils.getIntFromHexString(new byte[]{data[11], data[12]});
        int sessionId = SandPuppyUtils.getIntFromHexString(new byte[]{data[13], data[14]});

        deviceData.setBatteryStatus(batteryStatus);
        deviceData.setBatteryPercentage(batteryPercentage);
        deviceData.setMotorCurrent(motorCurrent);
        deviceData.setFabricCurrent(fabricCurrent);
        deviceData.setLiveTemperature(liveTemp);
        deviceData.setBatteryCapacity(batteryCapacity);
        deviceData.setBatteryVoltage(batteryVoltage);
        deviceData.setTimeToEmpty(timeToEmpty);
        deviceData.setSessionId(sessionId);

        return deviceData;
    }

    public static SandPuppyDeviceData getLogDeviceData(byte[] data) {
        // Unlike getLiveDeviceData, a short packet gives null here, and no object is created.
        if(data.length < BleConstants.LOG_DATA_LENGTH) {
            return null;
        }

        SandPuppyDeviceData deviceData = new SandPuppyDeviceData();

        // Log layout: battery percentage is at 0, heat and vibration levels at 1 and 2, motor
        // current at 3, then the pairs 4-5, 6-7 and 8-9, which reaches index 9.
        int batteryPercentage = SandPuppyUtils.convertHexStringToInt(new byte[]{data[0]});
        int heatLevel = SandPuppyUtils.convertHexStringToInt(new byte[]{data[1]});
        int vibrationLevel = SandPuppyUtils.convertHexStringToInt(new byte[]{data[2]});
        int motorCurrent = SandPuppyUtils.convertHexStringToInt(new byte[]{data[3]});
        int fabricCurrent = SandPuppyUtils.getIntFromHexString(new byte[]{data[4], data[5]});
        int liveTemp = SandPuppyUtils.getIntFromHexString(new byte[]{data[6], data[7]});
        int sessionId = SandPuppyUtils.getIntFromHexString(new byte[]{data[8], data[9]});

        deviceData.setBatteryPercentage(batteryPercentage);
        deviceData.setHeatLevel(heatLevel);
        deviceData.setVibrationLevel(vibrationLevel);
        deviceData.setMotorCurrent(motorCurrent);
        deviceData.setFabricCurrent(fabricCurrent);
        deviceData.setLiveTemperature(liveTemp);
        deviceData.setSessionId(sessionId);

        return deviceData;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(int batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public int getFabricCurrent() {
        return fabricCurrent;
    }

    public void setFabricCurrent(int fabricCurrent) {
        this.fabricCurrent = fabricCurrent;
    }

    public int getMotorCurrent() {
        return motorCurrent;
    }

    public void setMotorCurrent(int motorCurrent) {
        this.motorCurrent = motorCurrent;
    }

    public int getHeatLevel() {
        return heatLevel;
    }

    public void setHeatLevel(int heatLevel) {
        this.heatLevel = heatLevel;
    }

    public int getVibrationLevel() {
        return vibrationLevel;
    }

    public void setVibrationLevel(int vibrationLevel) {
        this.vibrationLevel = vibrationLevel;
    }

    public int getLiveTemperature() {
        return liveTemperature;
    }

    public void setLiveTemperature(int liveTemperature) {
        this.liveTemperature = liveTemperature;
    }

    public int getBatteryCapacity() {
        return batteryCapacity;
    }

    public void setBatteryCapacity(int batteryCapacity) {
        this.batteryCapacity = batteryCapacity;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(int batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public int getTimeToEmpty() {
        return timeToEmpty;
    }

    public void setTimeToEmpty(int timeToEmpty) {
        this.timeToEmpty = timeToEmpty;
    }

    /**
     * Maps codes 0 to 3 to labels; any other value, negatives included, falls back to "Charging",
     * the same label as 0.
     */
    public String getBatteryStatusString() {
        String status = "Charging";
        if(getBatteryStatus() == 0) {
            status = "Charging";
        } else if (getBatteryStatus() == 1) {
            status = "Healthy";
        } else if (getBatteryStatus() == 2) {
            status = "Alert";
        } else if (getBatteryStatus() == 3) {
            status = "Dead";
        }

        return status;
    }

    @Override
    public String toString() {
        // Prints the seven log-layout fields separated by spaces and leaves out the four live-only
        // battery fields. For example, percentage 80, heat 2, vibration 1, motor 5, fabric 300,
        // temperature 36 and session 7 give "80 2 1 5 300 36 7".
        return String.format("%d %d %d %d %d %d %d",
                getBatteryPercentage(),
                getHeatLevel(),
                getVibrationLevel(),
                getMotorCurrent(),
                getFabricCurrent(),
                getLiveTemperature(),
                getSessionId());
    }
}
