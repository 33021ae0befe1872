// Stand-in for the Facebook SDK's com.facebook.CallbackManager; not the real library. The
// stand-in's login never starts an activity (login.LoginManager reports straight to the registered
// callback), so no activity result is ever one of its own and onActivityResult answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
