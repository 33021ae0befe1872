package com.belbemex.afferent.sandpuppy.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SandPuppyDeviceDataTest {

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void livePacketOffsetsAndShortPacket() {
        SandPuppyDeviceData d = SandPuppyDeviceData.getLiveDeviceData(
                bytes(3, 0xFA, 7, 0x01, 0x2C, 0, 42, 0x0B, 0xB8, 0x0F, 0xA0, 0, 60, 0xFF, 0xFE));
        assertEquals(3, d.getBatteryStatus());
        assertEquals(250, d.getBatteryPercentage());
        assertEquals(7, d.getMotorCurrent());
        assertEquals(300, d.getFabricCurrent());
        assertEquals(42, d.getLiveTemperature());
        assertEquals(3000, d.getBatteryCapacity());
        assertEquals(4000, d.getBatteryVoltage());
        assertEquals(60, d.getTimeToEmpty());
        assertEquals(65534, d.getSessionId());
        assertEquals(0, d.getHeatLevel() + d.getVibrationLevel());

        SandPuppyDeviceData s = SandPuppyDeviceData.getLiveDeviceData(new byte[14]);
        assertEquals(0, s.getBatteryPercentage() + s.getSessionId() + s.getBatteryStatus());
    }

    @Test
    public void logPacketOffsetsAndShortPacketIsNull() {
        SandPuppyDeviceData d = SandPuppyDeviceData.getLogDeviceData(
                bytes(0x90, 44, 70, 0x81, 0x01, 0x2C, 0, 42, 0x12, 0x34));
        assertEquals(144, d.getBatteryPercentage());
        assertEquals(44, d.getHeatLevel());
        assertEquals(70, d.getVibrationLevel());
        assertEquals(129, d.getMotorCurrent());
        assertEquals(300, d.getFabricCurrent());
        assertEquals(42, d.getLiveTemperature());
        assertEquals(0x1234, d.getSessionId());
        assertEquals(0, d.getBatteryStatus() + d.getBatteryVoltage() + d.getTimeToEmpty());
        assertNull(SandPuppyDeviceData.getLogDeviceData(new byte[9]));
    }
}
