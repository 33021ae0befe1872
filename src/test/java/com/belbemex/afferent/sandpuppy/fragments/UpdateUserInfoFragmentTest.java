/*
 * Tests the user info editing screen opened from device control's settings dialog. Saving must
 * update the logged user locally before the backend answers, then show a confirmation and return
 * to device control. It must also leave the backend record under the user's auth key holding the
 * new values. When the backend no longer has the user, the screen must stay open without a toast
 * once progress ends.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdateUserInfoFragmentTest extends AppTestBase {

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Registers a user with a belt, signs in, waits for device control, and opens the update
     * screen from settings. It returns the auth key, which is the key for that user in
     * backend.users.
     */
    private String openUpdateInfo(String email) throws Exception {
        String auth = registeredUser(email, true);
        launch();
        field(R.id.login_email_et).setText(email);
        click(R.id.signin_btn);
        waitFor("device control", () -> currentFragment() instanceof SpDeviceControlFragment);
        click(R.id.settings_action);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_userinfo_action).performClick();
        idle();
        assertTrue(currentFragment() instanceof UpdateUserInfoFragment);
        return auth;
    }

    @Test
    public void editedInfoIsSavedLocallyAndOnBackend() throws Exception {
        String auth = openUpdateInfo("una@uuif.test");
        // The form must start filled from the logged user's stored details.
        assertEquals("una@uuif.test", field(R.id.email).getText().toString());
        assertEquals("Ann", field(R.id.name).getText().toString());
        assertEquals("01/02/1990", field(R.id.age).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_female)).isChecked());

        click(R.id.age);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 4 is May in DatePicker's zero-based months, so the field shows "09/05/1985".
        picker.updateDate(1985, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09/05/1985", field(R.id.age).getText().toString());
        field(R.id.name).setText("Una");
        field(R.id.phone_number).setText("5550100");
        click(R.id.radio_male);
        click(R.id.update_btn);

        // The local user is read right after the click, before any wait, so it must already hold
        // the edits.
        SandPuppyUser local = SandPuppyUserUtils.getLoggedUser();
        assertEquals("Una", local.getName());
        assertEquals("5550100", local.getMobileNumber());
        assertEquals("09/05/1985", local.getAge());
        assertEquals("male", local.getGender());
        waitFor("update answer", () -> "Your data is updated".equals(toast()));
        assertTrue(currentFragment() instanceof SpDeviceControlFragment);
        Map<String, String> remote = backend.users.get(auth);
        assertEquals("Una", remote.get("name"));
        assertEquals("5550100", remote.get("phone_number"));
        assertEquals("09/05/1985", remote.get("age"));
        assertEquals("male", remote.get("gender"));
        // The email must be sent unchanged alongside the edited fields.
        assertEquals("una@uuif.test", remote.get("email"));
    }

    @Test
    public void refusedUpdateStaysOnScreenWithoutToast() throws Exception {
        // Removing the user's backend record right after the screen opens is what makes the
        // backend refuse the update.
        backend.users.remove(openUpdateInfo("rita@uuif.test"));
        click(R.id.update_btn);
        // Progress ending marks the answer; after that there must be no toast, and the screen
        // stays.
        waitFor("answer", () -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertNull(toast());
        assertTrue(currentFragment() instanceof UpdateUserInfoFragment);
    }
}
