package com.belbemex.afferent.sandpuppy.utils;

import static com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SandPuppyUtilsTest {

    @Test
    public void temperatureAndPacketConversions() {
        assertEquals("38\u00B0C", convertToTempUnits(38, 0, true));
        assertEquals("100\u00B0F", convertToTempUnits(38, 1, true));
        assertEquals("106", convertToTempUnits(41, 1, false));
        assertEquals("44", convertToTempUnits(44, 0, false));

        assertEquals(255, convertHexStringToInt(new byte[]{(byte) 0xFF}));
        assertEquals(300, getIntFromHexString(new byte[]{0x01, 0x2C}));
        assertEquals(0xFF00, getIntFromHexString(new byte[]{(byte) 0xFF, 0}));

        assertEquals("0AFF00", getStringFromBytes(new byte[]{0x0A, (byte) 0xFF, 0}));
        assertNull(getStringFromBytes(null));
        assertEquals("0AFF", getUniqueIdFromDeviceId(" 0aff "));
    }

    @Test
    public void formAndBackendValues() {
        assertTrue(getBooleanFromJson("1"));
        assertTrue(getBooleanFromJson("TRUE"));
        assertFalse(getBooleanFromJson("0"));
        assertFalse(getBooleanFromJson(null));

        assertTrue(isEmailOk("ann@example.com"));
        assertFalse(isEmailOk("ann@"));
        assertFalse(isEmailOk(""));
        assertFalse(isEmailOk(null));

        assertEquals("05/01/1990", getSelectedDate(1990, 0, 5));
        assertEquals("31/12/2000", getSelectedDate(2000, 11, 31));
    }
}
