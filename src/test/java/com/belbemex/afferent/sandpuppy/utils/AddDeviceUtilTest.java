package com.belbemex.afferent.sandpuppy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.RequestQueue;
import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.models.UserSettings;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AddDeviceUtilTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private void add(String name) {
        SandPuppyDevice d = new SandPuppyDevice();
        d.setDeviceName(name);
        d.setDeviceAddress("AA:BB:" + name);
        new AddDeviceUtil(app).handleAddDevice(d);
    }

    private String backendIdOf(String name, String auth) {
        for (Map.Entry<String, Map<String, String>> e : backend.devices.entrySet()) {
            if (name.equals(e.getValue().get("device_name")) && e.getValue().get("auth").equals(auth)) {
                return e.getKey();
            }
        }
        return null;
    }

    @Test
    public void onlyDeviceAddedAnswerStoresDeviceWithBackendId() throws Exception {
        SandPuppyUser user = new SandPuppyUser();
        user.setId("u1");
        user.setAuthKey("not-a-key");
        user.setSettings(new UserSettings());
        SandPuppyUserUtils.createUser(user);
        AtomicInteger finished = new AtomicInteger();
        ((SandPuppyApplication) app).getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        });
        add("Refused");
        waitFor("refusal", () -> finished.get() == 1);
        assertEquals(0, RealmDbHelper.with().getDevicesCount());

        String auth = registeredUser("add@example.com", false);
        SandPuppyUserUtils.setAuthKey(auth);
        add("Accepted");
        waitFor("device stored", () -> SandPuppyUserUtils.getDefaultDevice() != null);
        assertEquals(backendIdOf("Accepted", auth), SandPuppyUserUtils.getDefaultDevice().getId());
        assertEquals(1, RealmDbHelper.with().getDevicesCount());
    }

    @Test
    public void offlineStoresLocallyWithoutId() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        add("Offline");
        SandPuppyDevice stored = SandPuppyUserUtils.getDefaultDevice();
        assertEquals("Offline", stored.getDeviceName());
        assertNull(stored.getId());
    }

    @Test
    public void withoutUserRegistersRandomIdThenAddsDevice() {
        add("Fresh");
        waitFor("device stored", () -> SandPuppyUserUtils.getDefaultDevice() != null);
        SandPuppyUser user = SandPuppyUserUtils.getLoggedUser();
        assertTrue(user.isRegistered());
        assertEquals(user.getId(), backend.users.get(user.getAuthKey()).get("mobile_phone_id"));
        assertEquals(backendIdOf("Fresh", user.getAuthKey()), SandPuppyUserUtils.getDefaultDevice().getId());
    }
}
