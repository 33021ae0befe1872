/*
 * Exercises sign-in on the login screen against the stub backend. A known email leads to device
 * control or to the device list depending on stored devices; an unknown one leads to registration
 * with the email carried over. Bad input is refused locally, and a stopped backend must end the
 * progress overlay, which is the progress_layout view checked throughout.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;

import org.junit.Test;

import stubs.BackendServer;
import stubs.Launcher;

public class LoginFragmentTest extends AppTestBase {

    /**
     * Types the email and presses sign in; the caller must have launched first.
     */
    private void signIn(String email) {
        ((EditText) activity.findViewById(R.id.login_email_et)).setText(email);
        click(R.id.signin_btn);
    }

    private boolean progressShown() {
        return activity.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * A user registered with a device (second argument true) reaches device control, with the user
     * and a default device named MyBelt saved locally.
     */
    @Test
    public void knownEmailSavesUserAndOpensDeviceControl() throws Exception {
        registeredUser("ann@example.com", true);
        launch();
        signIn("ann@example.com");
        waitFor("device control", () -> currentFragment() instanceof SpDeviceControlFragment);
        assertEquals("ann@example.com", SandPuppyUserUtils.getLoggedUser().getEmail());
        assertEquals("MyBelt", SandPuppyUserUtils.getDefaultDevice().getDeviceName());
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedWithToast() {
        launch();
        // Each value is refused before any request: no overlay shows and the screen stays on
        // login.
        for (String email : new String[] {"", "ann@", "ann example.com"}) {
            signIn(email);
            assertEquals("Enter a proper email", toast());
            assertTrue(currentFragment() instanceof LoginFragment);
            assertFalse(progressShown());
        }
    }

    @Test
    public void unknownEmailOpensRegistrationWithEmailFilledIn() {
        launch();
        ((EditText) activity.findViewById(R.id.login_email_et)).setText("new@example.com");
        // The overlay must already be visible right after the press, before waitFor lets the
        // answer arrive.
        activity.findViewById(R.id.signin_btn).performClick();
        assertTrue(progressShown());
        waitFor("registration", () -> currentFragment() instanceof RegistrationFragment);
        assertEquals("You are not registered with SandPuppy , lets register first", toast());
        assertEquals("new@example.com",
                ((EditText) activity.findViewById(R.id.register_email)).getText().toString());
        assertFalse(progressShown());
        // No user is saved until registration completes.
        assertNull(SandPuppyUserUtils.getLoggedUser());
    }

    /**
     * A known user without stored devices lands on the device list with the overlay gone.
     */
    @Test
    public void knownEmailWithoutDevicesOpensDeviceList() throws Exception {
        registeredUser("bob@example.com", false);
        launch();
        signIn("bob@example.com");
        waitFor("device list", () -> currentFragment() instanceof DeviceListFragment);
        assertEquals("bob@example.com", SandPuppyUserUtils.getLoggedUser().getEmail());
        assertFalse(progressShown());
    }

    @Test
    public void networkErrorStopsProgress() {
        launch();
        // The port is kept so the finally block can restart the backend on it. Replacing
        // Launcher.backend there lets later tests find a running server even when an assertion
        // here fails.
        int port = backend.port();
        backend.stop();
        try {
            ((EditText) activity.findViewById(R.id.login_email_et)).setText("ann@example.com");
            activity.findViewById(R.id.signin_btn).performClick();
            assertTrue(progressShown());
            // A failed request must still stop progress, leaving the screen on login.
            waitFor("progress to stop", () -> !progressShown());
            assertTrue(currentFragment() instanceof LoginFragment);
        } finally {
            Launcher.backend = BackendServer.start(port);
        }
    }
}
