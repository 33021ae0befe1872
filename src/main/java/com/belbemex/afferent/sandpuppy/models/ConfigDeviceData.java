/*
 * Parses a device configuration packet into heat, vibration and buzzer levels plus an auto-mode
 * flag. createConfigData builds a fresh instance with its defaults, then overwrites the levels
 * from bytes 0 to 2 and decides auto mode from byte 3.
 */
package com.belbemex.afferent.sandpuppy.models;

import com.belbemex.afferent.sandpuppy.utils.BleConstants;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;

public class ConfigDeviceData extends SandPuppyMasterModel {
    private int heatLevel;
    private int vibrationLevel;
    private int buzzerLevel;
    private boolean autoMode;

    public ConfigDeviceData() {
        super();
        // -1 marks a level not read from the device, and it survives whenever createConfigData
        // gets fewer than four bytes.
        this.heatLevel = -1;
        this.vibrationLevel = -1;
        this.buzzerLevel = -1;
        this.autoMode = false;
    }

    public static ConfigDeviceData createConfigData(byte[] data) {
        ConfigDeviceData configDeviceData = new ConfigDeviceData();
        // A short packet returns the default object rather than null, so callers see levels of -1
        // and autoMode false instead of an exception.
        if(data.length < 4) {
            return  configDeviceData;
        }
        configDeviceData.setHeatLevel(SandPuppyUtils.convertHexStringToInt(new byte[]{data[0]}));
        configDeviceData.setVibrationLevel(SandPuppyUtils.convertHexStringToInt(new byte[]{data[1]}));
        configDeviceData.setBuzzerLevel(SandPuppyUtils.convertHexStringToInt(new byte[]{data[2]}));

        int swipeFunctionFlag = SandPuppyUtils.convertHexStringToInt(new byte[]{data[3]});

        // Any other value in byte 3 leaves autoMode false; because the instance is new, nothing
        // here ever needs to clear it.
        if(swipeFunctionFlag == BleConstants.AUTO_HEAT_LEVEL) {
            configDeviceData.setAutoMode(true);
        }
        return configDeviceData;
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

    public int getBuzzerLevel() {
        return buzzerLevel;
    }

    public void setBuzzerLevel(int buzzerLevel) {
        this.buzzerLevel = buzzerLevel;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public boolean isAutoMode() {
        return this.autoMode;
    }
}
