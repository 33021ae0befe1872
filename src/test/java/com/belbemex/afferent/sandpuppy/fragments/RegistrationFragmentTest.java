/*
 * Covers the registration screen reached by signing in with an unknown email. One test fills every
 * field, picks a birth date through the date picker, and checks that the same values reach the
 * backend and the locally saved user. The other walks the form's validation messages in their
 * fixed order, then the privacy policy link and the skip button.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationFragmentTest extends AppTestBase {

    /**
     * Signing in with an unregistered email is the way into registration; the helper waits for
     * that screen before returning.
     */
    private void openRegistration(String email) {
        launch();
        type(R.id.login_email_et, email);
        click(R.id.signin_btn);
        waitFor("registration", () -> currentFragment() instanceof RegistrationFragment);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private boolean progressShown() {
        return activity.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void registerSendsTypedFieldsSavesUserAndOpensDeviceList() {
        openRegistration("cara@example.com");
        type(R.id.register_name, "Cara");
        type(R.id.register_phonenumber, "5551234");
        click(R.id.register_age);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1990, 1, 3) is 3 February 1990, and the field
        // shows day/month/year as "03/02/1990".
        picker.updateDate(1990, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03/02/1990",
                ((EditText) activity.findViewById(R.id.register_age)).getText().toString());
        click(R.id.radio_female);
        // Without this tick, registration stops with the policy toast, as the other test shows.
        click(R.id.privacy_policy_cb);
        // The overlay must be visible right after the press, before waitFor lets the backend
        // answer arrive.
        activity.findViewById(R.id.register_btn).performClick();
        assertTrue(progressShown());
        waitFor("device list", () -> currentFragment() instanceof DeviceListFragment);
        assertFalse(progressShown());

        Map<String, String> sent = backend.userByEmail("cara@example.com");
        assertEquals("Cara", sent.get("name"));
        assertEquals("5551234", sent.get("phone_number"));
        assertEquals("03/02/1990", sent.get("age"));
        assertEquals("female", sent.get("gender"));
        SandPuppyUser saved = SandPuppyUserUtils.getLoggedUser();
        assertEquals("cara@example.com", saved.getEmail());
        assertEquals("Cara", saved.getName());
        assertEquals("5551234", saved.getMobileNumber());
        assertEquals("03/02/1990", saved.getAge());
        assertEquals("female", saved.getGender());
        // The saved auth key must be the one the backend recorded for this user.
        assertEquals(sent.get("auth"), saved.getAuthKey());
        assertTrue(saved.isRegistered());
        // toString starts with the id field followed by the name, comma-separated without spaces.
        assertTrue(saved.toString().startsWith("mobile_phone_id=" + saved.getId() + ",name=Cara,"));
    }

    @Test
    public void formRulesInOrderThenPolicyLinkAndSkipToDeviceList() {
        openRegistration("dan@example.com");
        // Each step sets one field and presses register, so the next rule in order is the one
        // reported. Step 0 leaves email empty, step 1 gives the malformed "dan@", and step 2 a
        // valid email, so the missing name comes next. Once the age is set, the unticked policy
        // box yields the last message.
        int[] fields = {R.id.register_email, R.id.register_email, R.id.register_email,
                R.id.register_name, R.id.register_phonenumber, R.id.register_age};
        String[] values = {"", "dan@", "dan@example.com", "Dan", "555", "03/02/1990"};
        String[] messages = {"Email address cannot be empty", "Email is not correct",
                "Name cannot be empty", "Phonenumber cannot be empty", "Age cannot be empty",
                "Please read our privacy policy"};
        for (int i = 0; i < fields.length; i++) {
            type(fields[i], values[i]);
            click(R.id.register_btn);
            assertEquals(messages[i], toast());
            assertFalse(progressShown());
        }
        assertTrue(currentFragment() instanceof RegistrationFragment);

        click(R.id.privacy_policy_tv);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The policy link must open a VIEW intent for the URL in the privacy_policy_url string
        // resource.
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());

        // Skip must leave registration for the device list without registering.
        click(R.id.skip_layout);
        assertTrue(currentFragment() instanceof DeviceListFragment);
    }
}
