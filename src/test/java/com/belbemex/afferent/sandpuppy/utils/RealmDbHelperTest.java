package com.belbemex.afferent.sandpuppy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceFaultData;

import org.junit.Test;

public class RealmDbHelperTest extends AppTestBase {

    private static SandPuppyDevice device(String name, boolean isDefault) {
        SandPuppyDevice d = new SandPuppyDevice();
        d.setDeviceName(name);
        d.setDeviceAddress("AA:" + name);
        d.setDefaultDevice(isDefault);
        return d;
    }

    private static String defaultName() {
        return SandPuppyUserUtils.getDefaultDevice().getDeviceName();
    }

    @Test
    public void firstDeviceIsDefaultAndNewDefaultReplacesIt() {
        SandPuppyUserUtils.insertDevice(device("A", false));
        assertEquals("AA:A", SandPuppyUserUtils.getLoggedUser().getId());
        assertEquals("A", defaultName());
        SandPuppyUserUtils.insertDevice(device("B", false));
        assertEquals("A", defaultName());
        SandPuppyUserUtils.insertDevice(device("C", true));
        assertEquals("C", defaultName());
        int defaults = 0;
        for (SandPuppyDevice d : SandPuppyUserUtils.getStoredSandPuppyDevices()) {
            if (d.isDefaultDevice()) defaults++;
        }
        assertEquals(1, defaults);
        assertEquals(3, SandPuppyUserUtils.getLoggedUser().getUserSandPuppyDevices().size());

        SandPuppyUserUtils.logoutUser();
        assertNull(SandPuppyUserUtils.getLoggedUser());
        assertEquals(0, RealmDbHelper.with().getDevicesCount());
    }

    @Test
    public void dataAndFaultsGoToTheDefaultDeviceOnly() {
        SandPuppyUserUtils.createUser("u1");
        RealmDbHelper.with().insertDevice(device("A", false));
        SandPuppyDeviceFaultData faults = SandPuppyDeviceFaultData.createFaultData(new byte[]{1, 2, 3, 4, 5});
        SandPuppyUserUtils.updateDataOnDevice(new SandPuppyDeviceData());
        SandPuppyUserUtils.setDeviceFaulty(faults);
        assertNull(SandPuppyUserUtils.getLatestData());
        assertNull(SandPuppyUserUtils.getDeviceFaultData());
        assertFalse(SandPuppyUserUtils.getStoredSandPuppyDevices().get(0).isFaultyDevice());

        SandPuppyUserUtils.insertDevice(device("B", true));
        SandPuppyUserUtils.updateDataOnDevice(new SandPuppyDeviceData());
        SandPuppyUserUtils.setDeviceFaulty(faults);
        SandPuppyDevice b = SandPuppyUserUtils.getDefaultDevice();
        assertEquals(1, b.getDeviceDataList().size());
        assertTrue(b.isFaultyDevice());
        SandPuppyDeviceFaultData stored = SandPuppyUserUtils.getDeviceFaultData();
        assertEquals(1, stored.getHeatingElementFaults());
        assertEquals(2, stored.getMotorFaults());
        assertEquals(3, stored.getTempSensorFaults());
        assertEquals(5, stored.getOtherFaults());
    }
}
