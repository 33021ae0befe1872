/*
 * Drives the device list screen through the real activity under Robolectric, using a stub belt
 * that advertises itself and a stub backend that records added devices. The helpers read the scan
 * list back as "name address" lines, wait for a named row, click an adapter item by device name,
 * and fill the nickname dialog that the click opens. The tests cover adding a new belt, showing
 * stored devices and refusing a clashing name, and the one-minute scan timeout.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.FitBelt;
import stubs.Launcher;

public class DeviceListFragmentTest extends AppTestBase {

    /**
     * Launches the app and signs in with the email. Where it lands depends on what registeredUser
     * set up for that email beforehand.
     */
    private void logIn(String email) {
        launch();
        ((EditText) activity.findViewById(R.id.login_email_et)).setText(email);
        click(R.id.signin_btn);
    }

    private ListView scanList() {
        return activity.findViewById(R.id.devicescan_listview);
    }

    /**
     * Builds one newline-terminated "name address" line for each row view currently attached to
     * the list, so assertions can match a whole row. Only laid-out children are read, unlike pick,
     * which walks the adapter.
     */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < scanList().getChildCount(); i++) {
            View row = scanList().getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.device_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.device_address)).getText()).append('\n');
        }
        return rows.toString();
    }

    private void waitForRow(String name) {
        // The name must be followed by a space, so "FitBelt" does not match a row named
        // "FitBelt2", where the next character is '2'.
        waitFor("row " + name, () -> rows().contains(name + " "));
    }

    /**
     * Walks the adapter items, not the visible children, for a SandPuppyDevice with exactly this
     * name. It clicks the first match through the shadow list, then idles so the click's work
     * runs. A missing name fails the test with an AssertionError.
     */
    private void pick(String name) {
        ListView list = scanList();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((SandPuppyDevice) list.getItemAtPosition(i)).getDeviceName())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Fills the newest dialog's nickname field and presses its add button. The dialog is returned
     * so the caller can check whether it closed.
     */
    private Dialog nickname(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.devicenickname_edit_text)).setText(name);
        dialog.findViewById(R.id.add_device_btn).performClick();
        idle();
        return dialog;
    }

    /**
     * A user registered without devices (second argument false) lands on the device list. Picking
     * the advertised belt and naming it must store it locally as the default device and post auth,
     * name and address to the backend, whose record is keyed by the stored device id.
     */
    @Test
    public void namedFitBeltIsAddedOnBackendAndStored() throws Exception {
        String auth = registeredUser("dora@dlft.test", false);
        logIn("dora@dlft.test");
        waitFor("device list", () -> currentFragment() instanceof DeviceListFragment);
        belt.advertise();
        waitForRow("FitBelt");
        // Once a row exists, the scan list must have been given a positive height.
        assertTrue(scanList().getLayoutParams().height > 0);
        assertTrue(rows().contains("FitBelt " + Launcher.BELT_ADDRESS + "\n"));
        pick("FitBelt");
        nickname("Hip belt");
        waitFor("stored", () -> SandPuppyUserUtils.getDefaultDevice() != null);
        assertTrue(currentFragment() instanceof SpDeviceControlFragment);
        SandPuppyDevice stored = SandPuppyUserUtils.getDefaultDevice();
        assertEquals("Hip belt", stored.getDeviceName());
        Map<String, String> added = backend.devices.get(stored.getId());
        assertEquals(auth, added.get("auth"));
        assertEquals("Hip belt", added.get("device_name"));
        assertEquals(Launcher.BELT_ADDRESS, added.get("device_address"));
    }

    /**
     * A user with a stored belt named MyBelt connects first. The device list must show that name
     * in orange in the paired grid and in the scan list at its own address, while a second belt at
     * another address appears as FitBelt.
     */
    @Test
    public void storedDevicesAreListedNamedAndPickedDirectly() throws Exception {
        registeredUser("stan@dlft.test", true);
        logIn("stan@dlft.test");
        waitFor("connected", () -> SandPuppyBtReadWrite.with().isDeviceConnected());
        click(R.id.devices_btn);
        assertTrue(currentFragment() instanceof DeviceListFragment);
        TextView paired = ((ListView) activity.findViewById(R.id.paired_devices_grid))
                .getChildAt(0).findViewById(R.id.paired_devices_tv);
        assertEquals("MyBelt", paired.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorOrange), paired.getCurrentTextColor());

        FitBelt other = new FitBelt("00:11:22:33:44:66");
        belt.advertise();
        other.advertise();
        waitForRow("FitBelt");
        assertTrue(rows().contains("MyBelt " + Launcher.BELT_ADDRESS + "\n"));
        pick("FitBelt");
        // "mybelt" differs from the stored "MyBelt" only in letter case, yet it is refused: a
        // toast explains, the dialog closes, the screen stays, and still only one device is
        // stored.
        Dialog dialog = nickname("mybelt");
        assertEquals("You already have a device with similar name", toast());
        assertFalse(dialog.isShowing());
        assertTrue(currentFragment() instanceof DeviceListFragment);
        assertEquals(1, SandPuppyUserUtils.getStoredSandPuppyDevices().size());

        // Picking an already stored belt goes straight to device control, so the count of shown
        // nickname dialogs stays at the one opened above.
        pick("MyBelt");
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.devicenickname_edit_text) != null).count());
        assertTrue(currentFragment() instanceof SpDeviceControlFragment);
        // Waits until notifyFault() reports true again; the logout test expects false once
        // Bluetooth is stopped.
        waitFor("fault notices on again", () -> belt.notifyFault());
    }

    /**
     * Skipping login opens the device list with exactly one LE scan callback. Advancing the main
     * looper 60 seconds must unregister it and offer "Scan Again". Pressing that button must hide
     * it, show progress, and find a belt that advertises afterwards.
     */
    @Test
    public void scanStopsAfterOneMinuteAndScansAgain() {
        launch();
        click(R.id.skip_layout);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Button scan = activity.findViewById(R.id.scan_start_stop_btn);
        View progress = activity.findViewById(R.id.device_scan_progressbar);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals("Scan Again", scan.getText().toString());
        assertEquals(View.VISIBLE, scan.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        click(R.id.scan_start_stop_btn);
        assertEquals(View.GONE, scan.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        belt.advertise();
        waitForRow("FitBelt");
    }
}
