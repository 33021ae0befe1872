/*
 * Shared activity base that wires up Facebook and Google sign-in, the Volley-based social login
 * request, fragment navigation, Bluetooth and location checks, and cached device values. onCreate
 * builds RegisterLoginResponseUtil and registers the Facebook callback. The Google client is built
 * only when a subclass calls initGoogleLogin, after which onConnected stores the last known
 * location. Either social login stores the user details in mRegisterLoginUtil and then posts a
 * social login request, whose response is handed back to that same object. Fragments go into
 * fragment_container, and mCurrentFragmentTag names the back-stack entries and drives back-press
 * and title behaviour.
 */
package com.belbemex.afferent.sandpuppy.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.fragments.DeviceListFragment;
import com.belbemex.afferent.sandpuppy.fragments.LoginFragment;
import com.belbemex.afferent.sandpuppy.fragments.RegistrationFragment;
import com.belbemex.afferent.sandpuppy.fragments.SandPuppyBaseFragment;
import com.belbemex.afferent.sandpuppy.fragments.SpDeviceControlFragment;
import com.belbemex.afferent.sandpuppy.fragments.UpdateUserInfoFragment;
import com.belbemex.afferent.sandpuppy.models.SandPuppyDevice;
import com.belbemex.afferent.sandpuppy.utils.BluetoothConnector;
import com.belbemex.afferent.sandpuppy.utils.Constants;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyApplication;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyBtReadWrite;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;
import com.belbemex.afferent.sandpuppy.utils.WebServiceHelper;
import com.belbemex.afferent.sandpuppy.utils.ui.SpTextView;
import com.belbemex.afferent.sandpuppy.utils.webservices.RegisterLoginResponseUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This Activity will contain all generic operations
 *  like -  initializing google and facebookAPI & callbacks,
 *  -       Handling fragment operations ( addition & removal ),
 *  -       checking BLE connectivity,
 *  -       checking Location settings & handling backPress for different fragments
 *
 * All other Activites should extend this class for proper functionality
 *
 */
public class SandPuppyBaseActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Callback that runs once Bluetooth is on, either at once or after the user enables it from
     * the Bluetooth prompt in checkBluetooth.
     */
    public interface OnBluetoothCheckListener {
        void OnBluetoothActivated();
    }
    /*
    * Holds the user data of a fb or google login and
    * handles the social login response from the server
    * */
    private RegisterLoginResponseUtil mRegisterLoginUtil;

    public static final String DEVICE_CONTROL_FRAGMENT_TAG = "DEVICE_CONTROL_FRAGMENT";
    public static final String DEVICE_LIST_FRAGMENT_TAG = "DEVICE_LIST_FRAGMENT";
    public static final String LOGIN_FRAGMENT_TAG = "Login_FRAGMENT";
    public static final String REGISTER_FRAGMENT_TAG = "REGISTER_FRAGMENT";
    public static final String UPDATE_INFO_FRAGMENT_TAG = "UPDATE_INFO_FRAGMENT_TAG";
    /**
     * Changed only through setCurrentFragmentTag. onBackPressed and checkTitleView compare it with
     * the tag constants, and replaceSupportFragments uses it to name the back-stack entry of the
     * screen being left.
     */
    private String mCurrentFragmentTag;

    /*
    * Google sign in typically returns a request code ( request code can be changed )
    * which has assigned when initiating google sign in intent and compared with result request code
    * if verified sign in user details is accessed from the result intent
    * */
    private static final int GOOGLE_SIGN_IN = 1000;
    /**
     * Null until initGoogleLogin runs, which SandPuppyAppActivity does only after location
     * permission is granted; doGoogleSignIn and onConnected both use it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only in onConnected. It stays null before the client connects, when no location
     * permission is held, or when no last fix exists.
     */
    private Location mCurrentLocation;

    /*
    *   Used for holding charging value of current active device,
    *   so that it can be read without asking the device again
    * */
    private int mDeviceChargingValue;
    /**
     * Cached the same way as the charging value; it is zero until setDeviceMuteLevel is called.
     */
    private int mDeviceMuteLevel;

    /*
    * Callback manager of the facebook sdk, the login result
    * from onActivityResult is passed to it
    * */
    private CallbackManager mCallbackManager;

    /*
    * Facebook sdk uses callback and initializing callback
    * and setting it to registerCallback as in loginManager
    * */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleFacebookLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            SandPuppyUtils.showToastMsg(SandPuppyBaseActivity.this, "User cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            SandPuppyUtils.showToastMsg(SandPuppyBaseActivity.this, "Error " + "occurred");
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        }
    };

    /**
     * Success handler for the request sent by sendSocialLoginRequest. The response is parsed by
     * the same RegisterLoginResponseUtil that received the user data, so setUserData must run
     * before the request, as both login paths do. A JSON parsing failure shows the same message as
     * a network error.
     */
    private Response.Listener<String> socialLoginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                mRegisterLoginUtil.handleSocialLoginResponse(response      );
            } catch (JSONException e) {
                e.printStackTrace();
                SandPuppyUtils.showToastMsg(SandPuppyBaseActivity.this, "Unable to Login try again");
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any Volley failure of the social login request ends with this toast; no retry is
            // made.
            SandPuppyUtils.showToastMsg(SandPuppyBaseActivity.this, "Unable to Login try again");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any login can start, because both sign-in handlers and
        // socialLoginListener dereference it.
        mRegisterLoginUtil = new RegisterLoginResponseUtil(this);
        initFacebookLogin();
    }



    @Override
    protected void onDestroy() {
        SandPuppyBtReadWrite.with().stopBleService();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Leaving the device control screen cancels every pending network request and finishes the
        // activity; super.onBackPressed still runs afterwards. On other screens only the default
        // back handling applies.
        if (mCurrentFragmentTag == DEVICE_CONTROL_FRAGMENT_TAG) {
            cancelAllRequests();
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are matched by request code, and the same result is still offered to the
        // Facebook callback manager below, which passes Facebook login results on to
        // facebookCallback.
        if (requestCode == GOOGLE_SIGN_IN) {
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }

        /*
        * Facebook login result callback
        * */
        if (mCallbackManager.onActivityResult(requestCode, resultCode, data))
            return;
    }

    /**
     * method to instantiate FacebookSdk and loginManager
     */
    private void initFacebookLogin() {
        FacebookSdk.sdkInitialize(this);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, facebookCallback);
    }

    /**
     * method to instantiate google login options with some
     * parameters (optional) that we can retrieve from gmail login
     * after successful login
     */
    public void initGoogleLogin() {
        // Email is the only thing requested beyond the default sign-in, and
        // handleGoogleSignInResult reads email and given name. enableAutoManage ties connecting
        // and disconnecting to this activity's lifecycle, and the connection callback leads to
        // onConnected, which reads the last location.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        /*
        * Google Api client initialized here,
        * with sign in and location services
        */
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, connectionFailedListener)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(LocationServices.API)
                .build();
    }

    private void cancelAllRequests() {
        SandPuppyApplication appInstance =
                (SandPuppyApplication) getApplicationContext();
        RequestQueue que = appInstance.getRequestQueue();
        // The filter accepts every request, so every request in the application-wide queue is
        // cancelled, not only this screen's. The application context must be a
        // SandPuppyApplication for the cast to succeed.
        que.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * method to do actual google sign in by invoking google intent
     * and start the activityForResult for GOOGLE_SIGN_IN
     */
    private void doGoogleSignIn() {

        Intent googleSignInIntent =
                Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(googleSignInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * method to do actual facebook login by invoking the loginManager
     * and adding appropriate permission to access user data after login
     */
    private void doFacebookLogin() {
        // Logging out first drops any earlier Facebook session, so a fresh login runs and its
        // result comes back through onActivityResult to facebookCallback.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile, email, user_birthday"));
    }

    /**
     * method to parse succesful google login result
     * getting user data( username and email )
     * and calling user login method to signin user into server
     *
     * @param result GoogleSignInResult
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled sign-in is dropped without a message. Google gives no gender or
        // birthday here, so empty strings are stored for them.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String emailId = acct.getEmail();
            String userName = acct.getGivenName();

            mRegisterLoginUtil.setUserData(emailId, userName, "",
                    "");
            sendSocialLoginRequest(userName, emailId
            );
            SandPuppyUtils.showToastMsg(this, emailId);
        }
    }

    /**
     * method to request the user data of a successful facebook login,
     * which is then parsed for signin of Server
     *
     * @param loginResult
     *         facebook sdk login result
     */
    private void handleFacebookLoginResult(final LoginResult loginResult) {
        // The graph request runs asynchronously and its callback parses the returned profile. A
        // JSON error there is only printed, which leaves the login unfinished with no message to
        // the user.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object,
                            GraphResponse response) {
                        try {
                            parseEmailNameFromFacebookLogin(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle params = new Bundle();
        // available tags for fields param
        //either comma separated or in array
        String fields = "id, name, email, gender, birthday";
        params.putString("fields", fields);
        request.setParameters(params);
        request.executeAsync();

    }

    /**
     *   Fetching email & name of user from the facebook graph response,
     *   if email is not available a toast for alt login option is shown
     */
    private void parseEmailNameFromFacebookLogin(JSONObject object)
            throws JSONException {

        // A null object means the graph request returned no profile data, so no login request is
        // sent.
        if (object == null) {
            SandPuppyUtils.showToastMsg(SandPuppyBaseActivity.this, "Error Occurred while using facebook" +
                    " login " +
                            "" +
                            "please try " +
                            "again !!");
            return;
        }

        // Missing fields default to empty strings, but email defaults to null so its absence can
        // be detected below. Example: a profile with a name but no email ends at the toast and
        // sends no request.
        String userName = "";
        String userBirthday = "";
        String email = null;
        String gender = "";

        if (object.has("email")) {
            email = object.getString("email");
        }

        if (object.has("name")) {
            userName = object.getString("name");
        }

        if (object.has("gender")) {
            gender = object.getString("gender");
        }

        if (object.has("birthday")) {
            userBirthday = object.getString("birthday");
        }

        if (email == null) {
            SandPuppyUtils.showToastMsg(SandPuppyBaseActivity.this,
                    "Unable to " +
                    "fetch email " +
                            ", please use normal registration");
            return;
        }

        mRegisterLoginUtil.setUserData(email, userName, gender, userBirthday);

        sendSocialLoginRequest(userName, email);
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * starts facebook or google login depending on the clicked button id
     */
    public void handleSocialLogin(int id) {

        // Any other id is ignored.
        if (id == R.id.fbsignin_btn)
            doFacebookLogin();
        else if (id == R.id.gplus_sigin_btn)
            doGoogleSignIn();
    }

    public void handleSkip() {
        // Skipping login goes straight to the device list, but only once Bluetooth is on.
        checkBluetooth(new OnBluetoothCheckListener() {
            @Override
            public void OnBluetoothActivated() {
                addDeviceListFragment();
            }
        });
    }

    private void sendSocialLoginRequest(String userName, String
            emailId) {
        // The response and any error are delivered to socialLoginListener and errorListener.
        WebServiceHelper helper = new WebServiceHelper(this);
        helper.socialLoginUser(emailId, userName, socialLoginListener, errorListener);
    }


     private void addFragment(Fragment fragment) {
         // Adds the fragment on top of whatever is in the container without a back-stack entry, so
         // back navigation does not undo this transaction.
         getSupportFragmentManager().beginTransaction()
                 .add(R.id.fragment_container, fragment).commit();
     }

    private void replaceSupportFragments(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // The entry is recorded under the tag of the screen being left, so pressing back returns
        // to that screen.
        transaction.addToBackStack(mCurrentFragmentTag);
        transaction.commit();
    }

    public void doLogout() {
        SandPuppyBtReadWrite.with().stopBleService();
        // Order matters: BLE is stopped first, then all back-stack entries are popped so the login
        // screen does not sit over old screens, and then the user is cleared and login is shown.
        clearAllFragmentsFromBackStack();
        SandPuppyUserUtils.logoutUser();
        addLoginFragment();
    }

    public void showProgressBar(String msg) {
        showProgressBar(true);
        updateProgressMsg(msg);
    }

    public void stopProgressBar() {
        showProgressBar(false);
    }

    public void updateProgressMsg(String msg) {
        SpTextView tv = (SpTextView) findViewById(R.id.progress_bar_textview);
        if (tv != null) tv.setText(msg);
    }

    /**
     * Swaps the progress layout and the fragment container, so only one of them is visible at a
     * time.
     */
    private void showProgressBar(boolean show) {
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.progress_layout);
        FrameLayout fl = (FrameLayout) findViewById(R.id.fragment_container);
        if (show) {
            ll.setVisibility(View.VISIBLE);
            fl.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.GONE);
            fl.setVisibility(View.VISIBLE);
        }
    }

    public void checkTitleView() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_layout);
        // The title bar is hidden only on the login screen.
        if (mCurrentFragmentTag == LOGIN_FRAGMENT_TAG) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLocationSettingsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts. A device with only network location turned on reports
        // false and gets the settings dialog in SandPuppyAppActivity.
        if (locationManager != null)
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        else
            return false;
    }

    public void checkBluetooth(final OnBluetoothCheckListener bleListener) {
        // A null listener returns before any Bluetooth check is made.
        if (bleListener == null) return;

        final BluetoothConnector bleConnector =
                new BluetoothConnector(this, null);

        // When Bluetooth is off, the fragment container is hidden and the Bluetooth prompt is
        // shown. The listener runs only after the user taps the image and Bluetooth comes on.
        if (!bleConnector.isBluetoothEnabled()) {
            //      bluetooth is disabled
            //      some way to enable the bluetooth
            FrameLayout fl = (FrameLayout) findViewById(R.id.fragment_container);
            fl.setVisibility(View.GONE);
            final LinearLayout bleLayout = (LinearLayout) findViewById(R.id.ble_notfound_layout);
            bleLayout.setVisibility(View.VISIBLE);
            ImageView imgBle = (ImageView) findViewById(R.id.ble_image);
            imgBle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bleLayout.setVisibility(View.GONE);
                    showProgressBar(SandPuppyBaseActivity.this.getString(R.string
                            .enabling_your_bluetooth));
                    bleConnector.enableBluetooth();
                    // The worker thread checks isBluetoothEnabled over and over without pausing
                    // until it returns true, then hands back to the UI thread, since views and the
                    // listener must be touched there; stopProgressBar makes the fragment container
                    // visible again.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                if (bleConnector.isBluetoothEnabled()) break;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bleLayout.setVisibility(View.GONE);
                                    stopProgressBar();
                                    bleListener.OnBluetoothActivated();
                                }
                            });
                        }
                    };
                    new Thread(r).start();
                }
            });
        } else {
            // Bluetooth is already on, so the listener runs synchronously on the caller's thread.
            bleListener.OnBluetoothActivated();
        }
    }

    private void replaceFragments(SandPuppyBaseFragment fragment) {
        replaceSupportFragments(fragment);
    }

    private void clearAllFragmentsFromBackStack() {

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once.
        getSupportFragmentManager().popBackStackImmediate(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void setCurrentFragmentTag(String tag) {
        this.mCurrentFragmentTag = tag;
    }

    public String getCurrentFragmentTag() {
        return this.mCurrentFragmentTag;
    }

    public void addLoginFragment() {
        LoginFragment fragment = new LoginFragment();
        addFragment(fragment);
    }

    public void addDeviceListFragment() {
        DeviceListFragment fragment = new DeviceListFragment();
        replaceFragments(fragment);
    }

    public void addRegistrationFragment(String emailId) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString(Constants.EMAIL, emailId);
        fragment.setArguments(args);
        replaceFragments(fragment);
    }

    public void addSpDeviceControlFragment(SandPuppyDevice pendingDevice, boolean forConnection) {
        // pendingDevice and forConnection are passed to the fragment factory; SandPuppyAppActivity
        // passes false for a stored default device.
        SpDeviceControlFragment fragment = SpDeviceControlFragment.getInstance(pendingDevice,
                forConnection);
        replaceFragments(fragment);
    }

    public void addUpdateUserInfoFragment() {
        UpdateUserInfoFragment fragment = new UpdateUserInfoFragment();
        replaceFragments(fragment);
    }

    public void setDeviceChargingValue(int value) {
        mDeviceChargingValue = value;
    }

    public int getDeviceChargingValue(){
        return mDeviceChargingValue;
    }

    public void setDeviceMuteLevel(int value) {
        mDeviceMuteLevel = value;
    }

    public int getDeviceMuteLevel(){
        return mDeviceMuteLevel;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location is read when either permission is granted. The method returns early only when
        // both are missing, leaving mCurrentLocation unchanged.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android
                .Manifest
                .permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Read once per connection and not refreshed afterwards; the value can be null when no
        // last location is known.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
