/*
 * Drives the login screen's social sign-in buttons and its skip path from end to end. Account
 * details for both sign-in paths come from system properties set before the click and cleared
 * after each test; a null value leaves its property unset. Each test waits for the fragment the
 * flow should reach and compares the stored user with the backend's records. The last test checks
 * that skipping with Bluetooth off shows the not-found screen until its icon turns Bluetooth on.
 */
package com.belbemex.afferent.sandpuppy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.fragments.DeviceListFragment;
import com.belbemex.afferent.sandpuppy.fragments.LoginFragment;
import com.belbemex.afferent.sandpuppy.fragments.SpDeviceControlFragment;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SandPuppyBaseActivityTest extends AppTestBase {

    /**
     * Order matters: facebook maps its four arguments onto the first four keys by index.
     */
    private static final String[] PROPS = {"facebook.standin.email", "facebook.standin.name",
            "facebook.standin.gender", "facebook.standin.birthday", "google.standin.email",
            "google.standin.name"};

    @After
    public void clearAccounts() {
        // Cleared after each test so that an account set here does not leak into the next test in
        // the same JVM.
        for (String key : PROPS) System.clearProperty(key);
    }

    private void facebook(String email, String name, String gender, String birthday) {
        String[] values = {email, name, gender, birthday};
        // Null arguments are skipped, which leaves that property absent rather than empty.
        for (int i = 0; i < 4; i++) if (values[i] != null) System.setProperty(PROPS[i], values[i]);
    }

    @Test
    public void facebookNewEmailRegistersWithGenderAndBirthday() {
        facebook("bob@sbat.test", "Bob", "male", "03/04/1980");
        launch();
        click(R.id.fbsignin_btn);
        // A new email is registered through the social login call, and the flow ends on the device
        // list.
        waitFor("device list", () -> currentFragment() instanceof DeviceListFragment);
        Map<String, String> onBackend = backend.userByEmail("bob@sbat.test");
        assertEquals("Bob", onBackend.get("name"));
        SandPuppyUser user = SandPuppyUserUtils.getLoggedUser();
        assertEquals("bob@sbat.test", user.getEmail());
        assertEquals("Bob", user.getName());
        assertEquals("male", user.getGender());
        // The birthday is stored in the user's age field, in its dd/MM/yyyy text form.
        assertEquals("03/04/1980", user.getAge());
        assertEquals(onBackend.get("auth"), user.getAuthKey());
    }

    @Test
    public void facebookWithoutEmailOrAccountSendsNothing() {
        facebook(null, "Bob", null, null);
        int users = backend.users.size();
        launch();
        click(R.id.fbsignin_btn);
        // First click: a name but no email gives the email error toast and sends no request.
        waitFor("toast", () -> toast() != null);
        assertEquals("Unable to fetch email , please use normal registration", toast());
        // With the name cleared no account is left, so the second click counts as a cancel.
        System.clearProperty("facebook.standin.name");
        click(R.id.fbsignin_btn);
        waitFor("cancel", () -> "User cancelled".equals(toast()));
        // Neither failure changes the backend user count or the stored user, and the login screen
        // stays.
        assertEquals(users, backend.users.size());
        assertNull(SandPuppyUserUtils.getLoggedUser());
        assertTrue(currentFragment() instanceof LoginFragment);
    }

    @Test
    public void googleKnownEmailLogsInToDeviceControl() throws Exception {
        // Registered with a default belt, so the login should end on device control instead of the
        // device list.
        String auth = registeredUser("gail@sbat.test", true);
        int users = backend.users.size();
        System.setProperty("google.standin.email", "gail@sbat.test");
        System.setProperty("google.standin.name", "Ann");
        launch();
        click(R.id.gplus_sigin_btn);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-in is started for a result with request code 1000, and passing its own intent back
        // as the result data completes it.
        assertEquals(1000, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
        waitFor("device control", () -> currentFragment() instanceof SpDeviceControlFragment);
        assertEquals(auth, SandPuppyUserUtils.getAuthKey());
        assertEquals("MyBelt", SandPuppyUserUtils.getDefaultDevice().getDeviceName());
        // A known email logs in without creating another backend user, and the stored auth key is
        // the one that registration returned.
        assertEquals(users, backend.users.size());
    }

    @Test
    public void skipWithBluetoothOffEnablesItFromNotFoundScreen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off before launch, so skipping cannot go straight to the device list.
        shadowOf(adapter).setEnabled(false);
        launch();
        click(R.id.skip_layout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ble_notfound_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container).getVisibility());
        assertFalse(currentFragment() instanceof DeviceListFragment);
        // Tapping the Bluetooth icon enables the adapter; the device list then appears and a BLE
        // scan has started.
        click(R.id.ble_image);
        waitFor("device list", () -> currentFragment() instanceof DeviceListFragment);
        assertTrue(adapter.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.ble_notfound_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
