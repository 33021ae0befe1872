package com.belbemex.afferent.sandpuppy.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SandPuppyDeviceFaultDataTest {

    @Test
    public void fiveUnsignedCountsAnyNonZeroIsFaultyShortIsNull() {
        SandPuppyDeviceFaultData f = SandPuppyDeviceFaultData.createFaultData(new byte[]{1, 2, 3, (byte) 0xFF, 5});
        assertEquals(1, f.getHeatingElementFaults());
        assertEquals(2, f.getMotorFaults());
        assertEquals(3, f.getTempSensorFaults());
        assertEquals(255, f.getBatteryFaults());
        assertEquals(5, f.getOtherFaults());
        assertTrue(f.isDeviceReallyFaulty());

        assertFalse(SandPuppyDeviceFaultData.createFaultData(new byte[5]).isDeviceReallyFaulty());
        for (int i = 0; i < 5; i++) {
            byte[] one = new byte[5];
            one[i] = 1;
            assertTrue("byte " + i, SandPuppyDeviceFaultData.createFaultData(one).isDeviceReallyFaulty());
        }
        assertNull(SandPuppyDeviceFaultData.createFaultData(new byte[]{1, 2, 3, 4}));
    }
}
