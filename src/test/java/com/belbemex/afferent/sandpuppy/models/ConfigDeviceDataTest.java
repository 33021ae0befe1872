package com.belbemex.afferent.sandpuppy.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigDeviceDataTest {

    @Test
    public void readsUnsignedLevelsAndAutoOnlyForFlag50() {
        ConfigDeviceData c = ConfigDeviceData.createConfigData(new byte[]{44, 70, (byte) 0xC8, 50, 9});
        assertEquals(44, c.getHeatLevel());
        assertEquals(70, c.getVibrationLevel());
        assertEquals(200, c.getBuzzerLevel());
        assertTrue(c.isAutoMode());
        assertFalse(ConfigDeviceData.createConfigData(new byte[]{50, 50, 50, 1}).isAutoMode());

        ConfigDeviceData s = ConfigDeviceData.createConfigData(new byte[]{44, 70, 1});
        assertEquals(-1, s.getHeatLevel());
        assertEquals(-1, s.getVibrationLevel());
        assertEquals(-1, s.getBuzzerLevel());
        assertFalse(s.isAutoMode());
    }
}
