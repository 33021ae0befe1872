package com.belbemex.afferent.sandpuppy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite.ChargerStatus;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite.VibrationType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.FitBelt;

public class SandPuppyBtReadWriteTest extends AppTestBase {

    private final List<String> heard = new ArrayList<>();
    private SandPuppyBtReadWrite rw;

    @Before
    public void startWithoutBelt() {
        SandPuppyDevice device = new SandPuppyDevice();
        device.setDeviceAddress("AA:BB:CC:DD:EE:FF");
        rw = SandPuppyBtReadWrite.with();
        rw.startBleService(RuntimeEnvironment.getApplication(), (SandPuppyBtReadWrite.OnSandPuppyDataListener)
                Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {SandPuppyBtReadWrite.OnSandPuppyDataListener.class},
                        (proxy, method, args) -> {
                            heard.add(method.getName() + Arrays.toString(args));
                            return null;
                        }),
                device);
        idle();
    }

    private void send(int kind, String extra, byte[] data) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sandpuppy.ACTION_DATA_AVAILABLE")
                .putExtra("com.sandpuppy.EXTRA_DATA", kind).putExtra("com.sandpuppy." + extra, data));
        idle();
    }

    private long count(String prefix) {
        return heard.stream().filter(s -> s.startsWith(prefix)).count();
    }

    @Test
    public void configVibrationPicksTheTypeWrittenBack() {
        Object[][] cases = {{105, VibrationType.SINE}, {145, VibrationType.SQUARE},
                {125, VibrationType.TRIANGLE}, {40, VibrationType.NORMAL}, {0, VibrationType.NORMAL}};
        for (Object[] c : cases) {
            send(1, "CONFIG_DATA", new byte[] {44, (byte) (int) c[0], 0, 0});
            assertEquals(c[1], rw.getSelectedVibrationType());
            assertEquals(c[0], rw.getVibrationLevel(rw.getSelectedVibrationType()));
        }
    }

    @Test
    public void logCompletesAtExactly95RecordsEachCycle() {
        byte[] record = FitBelt.logRecord(80, 44, 40, 12, 340, 30, 7);
        for (int i = 1; i <= 94; i++) {
            send(4, "LOG_DATA", record);
        }
        assertTrue(heard.contains("onLogDataStateUpdated[READING, 20.0]"));
        assertEquals(0, count("onLogDataStateUpdated[COMPLETED"));
        send(4, "LOG_DATA", record);
        assertEquals(1, count("onLogDataStateUpdated[COMPLETED"));
        for (int i = 1; i <= 95; i++) {
            send(4, "LOG_DATA", record);
        }
        assertEquals(2, count("onLogDataStateUpdated[COMPLETED"));
    }

    @Test
    public void stopAfterDisconnectUnregistersAndUnbinds() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sandpuppy.ACTION_GATT_DISCONNECTED"));
        idle();
        rw.stopBleService();
        send(5, "SHUT_DOWN_DATA", new byte[] {0, 1});
        assertEquals(0, count("onChargerConnectionChanged"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void shutDownChargerByteOneConnectsTwoDisconnectsOtherIgnored() {
        send(5, "SHUT_DOWN_DATA", new byte[] {0, 1});
        assertEquals(ChargerStatus.CONNECTED, rw.getChargerStatus());
        send(5, "SHUT_DOWN_DATA", new byte[] {30, 3});
        assertEquals(ChargerStatus.CONNECTED, rw.getChargerStatus());
        send(5, "SHUT_DOWN_DATA", new byte[] {0, 2});
        assertEquals(ChargerStatus.DISCONNECTED, rw.getChargerStatus());
        assertEquals(Arrays.asList("onChargerConnectionChanged[CONNECTED]",
                "onShutDownNotificationReceived[30]", "onChargerConnectionChanged[DISCONNECTED]"), heard);
    }
}
