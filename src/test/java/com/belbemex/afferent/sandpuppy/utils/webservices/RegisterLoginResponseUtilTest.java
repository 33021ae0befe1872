package com.belbemex.afferent.sandpuppy.utils.webservices;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belbemex.afferent.sandpuppy.AppTestBase;
import com.belbemex.afferent.sandpuppy.fragments.LoginFragment;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;

import org.json.JSONException;
import org.junit.Test;

public class RegisterLoginResponseUtilTest extends AppTestBase {

    @Test
    public void loginResponseWithoutMsgThrowsBeforeSavingOrNavigating() {
        launch();
        assertThrows(JSONException.class, () -> new RegisterLoginResponseUtil(activity)
                .handleLoginResponse("{\"status\":1,\"auth\":\"k\",\"user_details\":"
                        + "{\"email\":\"ann@example.com\"},\"device_list\":[]}"));
        idle();
        assertNull(SandPuppyUserUtils.getLoggedUser());
        assertTrue(currentFragment() instanceof LoginFragment);
    }
}
