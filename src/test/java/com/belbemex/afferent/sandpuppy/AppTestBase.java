/*
 * Base for Robolectric tests that drive the whole app. Before each test it clears static state
 * that the app keeps across launches, then starts the local backend server and belt through
 * Launcher. Subclasses call launch to build the activity. They then use click, idle, waitFor,
 * screen and toast to act on it and check it, and they use post or registeredUser to put data on
 * the backend directly.
 */
package com.belbemex.afferent.sandpuppy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belbemex.afferent.sandpuppy.activities.SandPuppyAppActivity;
import com.belbemex.afferent.sandpuppy.utils.RealmDbHelper;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;
import stubs.FitBelt;
import stubs.Launcher;

/** Starts the app as the host does, on a fresh database and Bluetooth state for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<SandPuppyAppActivity> controller;
    protected SandPuppyAppActivity activity;
    protected BackendServer backend;
    protected FitBelt belt;

    @Before
    public void hostUp() throws Exception {
        // Reset through reflection because these statics would otherwise carry one test's database
        // helper, Bluetooth helper and connection flag into the next test in the same JVM.
        setStatic(RealmDbHelper.class, "mInstance", null);
        setStatic(SandPuppyBtReadWrite.class, "mSpBtReadWriteInstance", null);
        setStatic(SandPuppyBtReadWrite.class, "IS_BLE_DEVICE_CONNECTED", false);
        // backend and belt are read from Launcher only after hostUp has set them up for this test.
        Launcher.hostUp();
        backend = Launcher.backend;
        belt = Launcher.belt;
    }

    protected SandPuppyAppActivity launch() {
        // setup runs create, start, postCreate, resume and visible in that order.
        controller = Robolectric.buildActivity(SandPuppyAppActivity.class).setup();
        activity = controller.get();
        // Runs the main-looper tasks the activity posted while starting, so assertions see the
        // settled screen.
        idle();
        return activity;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and setAccessible
        // allows private statics to be written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        // Runs only the main-looper tasks that are already due; work on other threads is not
        // awaited, so tests use waitFor for that.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fails the test with the given description when Launcher.waitFor returns false.
        assertTrue("timed out waiting for " + what, Launcher.waitFor(condition));
    }

    protected Fragment currentFragment() {
        // Null when the container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected String screen() {
        return Launcher.screenText(activity);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        // Throws NullPointerException if the id is not in the activity's current layout.
        view.performClick();
        idle();
    }

    /** A request straight to the backend replacement, as another phone of the user would send. */
    protected JSONObject post(String api, String form) throws Exception {
        // Goes straight to the backend's loopback port and bypasses the app's Volley queue; api
        // names a .php path, so "addDevice" posts to addDevice.php.
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + backend.port() + "/" + api + ".php").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next return the whole body at once, and that body must be a
            // JSON object.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Registers a user on the backend, with one default belt when asked; returns the auth key. */
    protected String registeredUser(String email, boolean withBelt) throws Exception {
        // The form is not URL-encoded, so the email must not contain & or =.
        String auth = post("registerUser", "email=" + email + "&name=Ann&mobile_phone_id=" + email
                + "&gender=female&age=01/02/1990&user_temp_settings=Celsius").getString("auth");
        if (withBelt) {
            // Uses Launcher.BELT_ADDRESS with default_device=1, so a later login finds this belt
            // as the user's default device.
            post("addDevice", "auth=" + auth + "&device_name=MyBelt&device_address="
                    + Launcher.BELT_ADDRESS + "&unique_device_id=FB000001&default_device=1");
        }
        return auth;
    }
}
