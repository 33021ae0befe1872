/*
 * Drives the device control screen against the stub belt and stub backend. connect registers a
 * user with a stored belt, signs in, and waits until two readings for that belt reach the backend:
 * one with a single entry and one with 95. seed instead writes a user and default device straight
 * into local storage and launches without a backend login. Helpers read labels, colours, the mute
 * icon and the battery ring, drag the custom seek bars, and click settings dialog items. Tests
 * check what the fragment writes to the belt's fields and what it sends to the backend.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue.RequestEvent;
import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDeviceData;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyApplication;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.CircleProgressBar;
import com.belbemex.afferent.sandpuppy.utils.ui.SpSeekBar;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class SpDeviceControlFragmentTest extends AppTestBase {

    /**
     * Backend id of the belt that connect found. readings() calls equals on it, so connect must
     * run before readings() or reading().
     */
    private String mDeviceId;

    private void logIn(String email) {
        launch();
        ((EditText) activity.findViewById(R.id.login_email_et)).setText(email);
        click(R.id.signin_btn);
    }

    private void connect(String email) throws Exception {
        String auth = registeredUser(email, true);
        // registeredUser returns the auth key; the backend device record carrying that key gives
        // the id stored for the user's belt.
        mDeviceId = backend.devices.values().stream().filter(d -> auth.equals(d.get("auth")))
                .findFirst().get().get("device_id");
        logIn(email);
        // Two readings mark the end of the initial sync: the first holds one entry and the second
        // 95, as the first test asserts.
        waitFor("log synced", () -> readings().size() == 2);
    }

    /**
     * Stores a registered user and a default device with the given id and address directly, then
     * launches, so device control opens for that device without a backend login.
     */
    private void seed(String id, String address) {
        SandPuppyUserUtils.createUser("seeded");
        SandPuppyUserUtils.setUserRegistered();
        SandPuppyDevice device = new SandPuppyDevice();
        device.setId(id);
        device.setDeviceName("Seeded");
        device.setDeviceAddress(address);
        device.setDefaultDevice(true);
        SandPuppyUserUtils.insertDevice(device);
        launch();
    }

    private List<Map<String, String>> readings() {
        return backend.readings.stream().filter(r -> mDeviceId.equals(r.get("device_id")))
                .collect(Collectors.toList());
    }

    private JSONArray reading(int i) throws Exception {
        return new JSONArray(readings().get(i).get("device_data"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int textColor(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int muteIcon() {
        // Resource id the mute button's drawable was created from, which tells the active and
        // inactive icons apart.
        return shadowOf(((ImageButton) activity.findViewById(R.id.mute_action)).getDrawable()).getCreatedFromResId();
    }

    private float battery() {
        return ((CircleProgressBar) activity.findViewById(R.id.battery_percentage)).getProgress();
    }

    /**
     * Imitates a finger drag: the listener sees start and stop tracking around the value change,
     * so code that acts on stop tracking reads the new value. idle then runs anything that code
     * posted.
     */
    private void drag(int id, int value) {
        SpSeekBar bar = activity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setActualProgress(value);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /**
     * Opens the settings dialog from its action and clicks one of its items.
     */
    private void setting(int id) {
        click(R.id.settings_action);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_text).performClick();
        idle();
    }

    /**
     * Belt values set before connecting are what the first read shows. Buzzer 1 gives the active
     * mute icon, and the auto label stays gray, unlike the background colour seen when the belt
     * reports auto mode.
     */
    @Test
    public void connectShowsBeltStateAndSyncsLogAndLiveData() throws Exception {
        belt.heat = 52;
        belt.vibration = 60;
        belt.buzzer = 1;
        connect("dc-state@example.com");
        assertEquals("52", text(R.id.selected_heat_level_tv));
        assertEquals("60%", text(R.id.selected_vib_level_tv));
        assertEquals(R.drawable.ic_mute_active, muteIcon());
        assertEquals(color(R.color.colorGray), textColor(R.id.auto_mode_tv));
        assertEquals(80, battery(), 0);
        assertEquals(1, reading(0).length());
        assertEquals(80, reading(0).getJSONObject(0).getInt("battery_percentage"));
        assertEquals(95, reading(1).length());
        // The log download dialog is picked out by its percentage view. After sync it must be
        // closed and read 100, within 0.01.
        Dialog wait = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.log_data_percentage) != null).findFirst().get();
        assertFalse(wait.isShowing());
        assertEquals(100, ((CircleProgressBar) wait.findViewById(R.id.log_data_percentage)).getProgress(), 0.01);
    }

    @Test
    public void newBeltFromListIsAddedOnBackendAndStoredWithItsIdInAutoMode() throws Exception {
        String auth = registeredUser("dc-new@example.com", false);
        // A belt already in auto mode at 50 must show heat and vibration of 50 once it is stored
        // and connected.
        belt.auto = 50;
        logIn("dc-new@example.com");
        waitFor("device list", () -> currentFragment() instanceof DeviceListFragment);
        belt.advertise();
        ListView list = activity.findViewById(R.id.devicescan_listview);
        waitFor("belt found", () -> list.getCount() == 1);
        // Clicks the first adapter position directly, since the single result was awaited above.
        list.performItemClick(null, 0, 0);
        idle();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.devicenickname_edit_text)).setText("Porch");
        nickname.findViewById(R.id.add_device_btn).performClick();
        waitFor("device stored", () -> SandPuppyUserUtils.getDefaultDevice() != null
                && SandPuppyUserUtils.getDefaultDevice().getId() != null);
        SandPuppyDevice stored = SandPuppyUserUtils.getDefaultDevice();
        Map<String, String> added = backend.devices.get(stored.getId());
        assertEquals(auth, added.get("auth"));
        assertEquals("Porch", added.get("device_name"));
        // The belt's unique id must go out with the add request and also be kept on the stored
        // device.
        assertEquals("FB000001", added.get("unique_device_id"));
        assertEquals("Porch", stored.getDeviceName());
        assertEquals("FB000001", stored.getDeviceUniqueId());
        assertEquals("50", text(R.id.selected_heat_level_tv));
        assertEquals("50%", text(R.id.selected_vib_level_tv));
        assertEquals(color(R.color.colorBackground), textColor(R.id.auto_mode_tv));
    }

    /**
     * No connection comes up for the seeded address. After 10 seconds of looper time the app must
     * give up with a toast and return to the device list.
     */
    @Test
    public void noConnectionIn10SecondsGoesBackToDeviceList() {
        seed("1", "AA:BB:CC:DD:EE:FF");
        assertTrue(currentFragment() instanceof SpDeviceControlFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Unable to connect device try selecting again", toast());
        assertTrue(currentFragment() instanceof DeviceListFragment);
    }

    @Test
    public void slidersAutoMuteAndOffRadioWriteTheBelt() throws Exception {
        // Vibration 105 is the sine pattern (see the settings test). The selector must therefore
        // show the normal/off radio group instead of the slider, with a label starting "Sine".
        belt.vibration = 105;
        belt.buzzer = 1;
        connect("dc-sliders@example.com");
        click(R.id.vib_selector_layout);
        assertEquals(View.VISIBLE, visibility(R.id.normal_off_radio_group));
        assertEquals(View.GONE, visibility(R.id.vib_seekbar_layout));
        assertTrue(text(R.id.selected_vib_level_tv).startsWith("Sine"));
        click(R.id.off_radio);
        assertEquals(0, belt.vibration);
        assertEquals(View.GONE, visibility(R.id.normal_off_radio_group));
        assertEquals("0%", text(R.id.selected_vib_level_tv));

        drag(R.id.vib_seekbar, 70);
        assertEquals(70, belt.vibration);
        assertEquals("70%", text(R.id.selected_vib_level_tv));
        assertEquals(color(R.color.colorVibSeekBarCenter), textColor(R.id.selected_vib_level_tv));
        // Dragging vibration to 0 writes 0 and warns with a toast.
        drag(R.id.vib_seekbar, 0);
        assertEquals(0, belt.vibration);
        assertEquals("Vibration is switched off", toast());

        click(R.id.temp_selector_layout);
        drag(R.id.heat_seekbar, 56);
        assertEquals(56, belt.heat);
        assertEquals("56", text(R.id.selected_heat_level_tv));
        assertEquals(color(R.color.colorHeatSeekBarEnd), textColor(R.id.selected_heat_level_tv));
        // A heat drag to 38 is written to the belt as 0 and shown as "0" with the heating-off
        // toast, while 56 above is written as is.
        drag(R.id.heat_seekbar, 38);
        assertEquals(0, belt.heat);
        assertEquals("0", text(R.id.selected_heat_level_tv));
        assertEquals("Heating is switched off", toast());

        click(R.id.mute_action);
        assertEquals(0, belt.buzzer);
        assertEquals(R.drawable.ic_mute_inactive, muteIcon());
        // Auto mode must set heat, vibration and auto to 50 on the belt, leaving the muted buzzer
        // at 0.
        click(R.id.auto_mode_tv);
        assertEquals(50, belt.heat);
        assertEquals(50, belt.vibration);
        assertEquals(0, belt.buzzer);
        assertEquals(50, belt.auto);
        assertEquals("50", text(R.id.selected_heat_level_tv));
    }

    /**
     * 125 is the triangle pattern. After auto mode, the vibration selector must show the slider
     * again rather than the pattern radios.
     */
    @Test
    public void patternReadFromBeltThenAutoShowsTheVibrationSlider() throws Exception {
        belt.vibration = 125;
        connect("dc-pattern@example.com");
        click(R.id.auto_mode_tv);
        click(R.id.vib_selector_layout);
        assertEquals(View.VISIBLE, visibility(R.id.vib_seekbar_layout));
        assertEquals(View.VISIBLE, visibility(R.id.vib_seekbar));
    }

    @Test
    public void settingsChangeUnitsPatternAndOpenScreens() throws Exception {
        connect("dc-settings@example.com");
        // Fahrenheit must store setting 1 and convert the shown heat: 44 °C × 9/5 + 32 = 111.2,
        // displayed as 111. Switching back must show 44 again.
        setting(R.id.fahrenheit_radio);
        assertEquals(1, SandPuppyUserUtils.getUserSettings().getTemperatureSetting());
        assertEquals("111", text(R.id.selected_heat_level_tv));
        setting(R.id.celcius_radio);
        assertEquals("44", text(R.id.selected_heat_level_tv));
        // Each pair is a settings radio and the vibration value the belt must then hold. Sine is
        // reselected afterwards to check that the normal radio restores 40.
        int[][] patterns = {{R.id.sine_radio, 105}, {R.id.square_radio, 145},
                {R.id.triangle_radio, 125}, {R.id.normal_settings_radio, 40}};
        for (int[] pattern : patterns) {
            setting(pattern[0]);
            assertEquals(pattern[1], belt.vibration);
        }
        setting(R.id.sine_radio);
        assertEquals(View.VISIBLE, visibility(R.id.normal_off_radio_group));
        click(R.id.normal_radio);
        assertEquals(40, belt.vibration);
        assertEquals(View.GONE, visibility(R.id.normal_off_radio_group));
        setting(R.id.update_userinfo_action);
        assertTrue(currentFragment() instanceof UpdateUserInfoFragment);
        // Back from the user info screen returns to device control, so the settings action is
        // available again.
        activity.onBackPressed();
        idle();
        setting(R.id.add_device_action);
        assertTrue(currentFragment() instanceof DeviceListFragment);
    }

    /**
     * Confirming logout must disconnect, so the belt can no longer notify faults. It must also
     * remove the logged user and show login with an opaque background.
     */
    @Test
    public void logoutStopsBluetoothClearsDataAndShowsLogin() throws Exception {
        connect("dc-logout@example.com");
        setting(R.id.logout_action);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        idle();
        assertFalse(SandPuppyBtReadWrite.with().isDeviceConnected());
        assertFalse(belt.notifyFault());
        assertNull(SandPuppyUserUtils.getLoggedUser());
        assertTrue(currentFragment() instanceof LoginFragment);
        assertEquals(PixelFormat.OPAQUE, currentFragment().getView().getBackground().getOpacity());
    }

    @Test
    public void alarmReadsLiveDataAgainAndWarnsOfLowBattery() throws Exception {
        connect("dc-alarm@example.com");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The live-data alarm is set at least 14000 ms ahead. Firing it must produce a third
        // reading, here battery 15 with status 3, which is uploaded, shown on the ring and warned
        // about, after which a new alarm is again set at least 14 s ahead.
        assertTrue(alarm.triggerAtTime >= System.currentTimeMillis() + 14000);
        belt.batteryStatus = 3;
        belt.batteryLevel = 15;
        alarms.fireAlarm(alarm);
        waitFor("live data synced", () -> readings().size() == 3);
        assertEquals(15, reading(2).getJSONObject(0).getInt("battery_percentage"));
        assertEquals(15, battery(), 0);
        assertTrue(screen().contains("Battery is low"));
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= System.currentTimeMillis() + 14000);
    }

    @Test
    public void chargerShutDownAndFaultNotices() throws Exception {
        connect("dc-notices@example.com");
        // notifyShutDown(0, 1) must show the charging layout with "MyBelt:80%" and hide the
        // controls, and (0, 2) must hide it again. (45, 0) shows a warning that is dismissed with
        // OK.
        belt.notifyShutDown(0, 1);
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.charging_layout));
        assertEquals(View.GONE, visibility(R.id.device_content_layout));
        assertEquals("MyBelt:80%", text(R.id.device_name_charging_tv));
        belt.notifyShutDown(0, 2);
        idle();
        assertEquals(View.GONE, visibility(R.id.charging_layout));
        belt.notifyShutDown(45, 0);
        idle();
        assertTrue(screen().contains("go off in next 15 mnts"));
        ok();

        // A heating fault value of 2 must be reported to the backend as a short circuit, shown
        // with a support prompt, counted locally, and mark the device faulty.
        belt.faults[0] = 2;
        belt.notifyFault();
        waitFor("fault sent", () -> backend.faults.stream().anyMatch(f -> mDeviceId.equals(f.get("device_id"))));
        assertTrue(backend.faults.stream().anyMatch(f -> mDeviceId.equals(f.get("device_id"))
                && "Heating element short circuit".equals(f.get("heat_fault"))));
        assertTrue(screen().contains("Customer Support"));
        assertEquals(2, SandPuppyUserUtils.getDeviceFaultData().getHeatingElementFaults());
        assertTrue(SandPuppyUserUtils.getDefaultDevice().isFaultyDevice());
        // With no network, the next fault must instead open an SMS intent whose body carries the
        // belt's unique id.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        belt.notifyFault();
        idle();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+15555550100", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("FB000001"));

        // (60, 0) must disconnect and show a switch-off message, whose OK finishes the activity.
        belt.notifyShutDown(60, 0);
        idle();
        assertFalse(SandPuppyBtReadWrite.with().isDeviceConnected());
        assertTrue(screen().contains("will switch off"));
        ok();
        assertTrue(activity.isFinishing());
    }

    /**
     * Battery status 0 must show the charging layout. With the seeded device the test expects the
     * readings to stay in local device data: 96 entries, where only the one with capacity 2200
     * carries battery 80 and status 0, and the other 95 have capacity 0.
     */
    @Test
    public void failedLiveSyncIsStoredAndChargingShown() {
        belt.batteryStatus = 0;
        seed("unknown", "00:11:22:33:44:55");
        List<SandPuppyDeviceData> data = SandPuppyUserUtils.getDefaultDevice().getDeviceDataList();
        waitFor("live reading and log stored", () -> data.size() == 96);
        assertEquals(95, data.stream().filter(d -> d.getBatteryCapacity() == 0).count());
        SandPuppyDeviceData stored = data.stream().filter(d -> d.getBatteryCapacity() == 2200).findFirst().get();
        assertEquals(80, stored.getBatteryPercentage());
        assertEquals(0, stored.getBatteryStatus());
        assertEquals(View.VISIBLE, visibility(R.id.charging_layout));
    }

    @Test
    public void backCancelsPendingRequestsAndClosesTheApp() {
        // Adds 1 when a Volley request is queued and subtracts 1 when it finishes, so the count is
        // back at 0 once every queued request has finished.
        AtomicInteger open = new AtomicInteger();
        ((SandPuppyApplication) RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener((request, event) -> open.addAndGet(
                        event == RequestEvent.REQUEST_QUEUED ? 1 : event == RequestEvent.REQUEST_FINISHED ? -1 : 0));
        // While the backend object's monitor is held during seeding and the back press, any code
        // locking that same object waits until back has been pressed.
        synchronized (backend) {
            seed("unknown", "00:11:22:33:44:55");
            waitFor("live data read", () -> battery() == 80);
            activity.onBackPressed();
        }
        assertTrue(activity.isFinishing());
        waitFor("requests ended", () -> open.get() == 0);
        // After back, no latest reading may remain stored.
        assertNull(SandPuppyUserUtils.getLatestData());
    }
}
