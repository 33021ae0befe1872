package com.belbemex.afferent.sandpuppy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;

import org.junit.Test;

public class LoginFragmentTest extends AppTestBase {

    private void signIn(String email) {
        ((EditText) activity.findViewById(R.id.login_email_et)).setText(email);
        click(R.id.signin_btn);
    }

    @Test
    public void knownEmailSavesUserAndOpensDeviceControl() throws Exception {
        registeredUser("ann@example.com", true);
        launch();
        signIn("ann@example.com");
        waitFor("device control", () -> currentFragment() instanceof SpDeviceControlFragment);
        assertEquals("ann@example.com", SandPuppyUserUtils.getLoggedUser().getEmail());
        assertEquals("MyBelt", SandPuppyUserUtils.getDefaultDevice().getDeviceName());
    }
}
