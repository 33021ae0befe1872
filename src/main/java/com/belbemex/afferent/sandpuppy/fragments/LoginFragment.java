/*
 * Email-only sign-in screen. A sign-in click validates the email, shows a progress bar and sends
 * loginUser through WebServiceHelper. A success stores the email through the registration helper
 * and passes the response on for handling; a failure only hides the progress bar. The skip and
 * social-login views go through the same onClick to base-class handlers.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.activities.SandPuppyBaseActivity;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;
import com.belbemex.afferent.sandpuppy.utils.WebServiceHelper;
import com.belbemex.afferent.sandpuppy.utils.ui.SandPuppyButton;

import org.json.JSONException;

public class LoginFragment extends SandPuppyBaseFragment implements View.OnClickListener {


    EditText mEmailEditText;
    SandPuppyButton mSignInBtn;
    ImageButton mFbSignInBtn;
    ImageButton mGooglePlusBtn;


    private Response.Listener<String> loginResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            /**
             * store user data after the login response
             */
            try {
                // Only the email is stored and the other fields are null. It is stored before the
                // response is handled, and the field is read again at this point rather than at
                // send time.
                getRegistrationLoginUtil().setUserData(mEmailEditText.getText().toString(), null, null, null);
                getRegistrationLoginUtil().handleLoginResponse(response);
            } catch (JSONException e) {
                // A response that cannot be parsed shows the exception message as a toast.
                SandPuppyUtils.showToastMsg(getActivity(), e.getMessage());
            }
        }
    };
    private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error hides the progress bar but shows no message.
            stopProgressBar();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi();
    }

    @Override
    public void onResume() {
        setFragmentTag(SandPuppyBaseActivity.LOGIN_FRAGMENT_TAG);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four clickable views, chosen by view id.
        if (v.getId() == R.id.signin_btn) {
            handleLogin();
        } else if (v.getId() == R.id.skip_layout) {
            handleSkip();
        } else if (v.getId() == R.id.fbsignin_btn || v.getId() == R.id.gplus_sigin_btn) {
            // Both social buttons share a handler that is told which one was pressed by its id.
            handleSocialLogin(v.getId());
        }
    }

    private void initUi() {
        View rootView = getView();
        mEmailEditText = (EditText) rootView.findViewById(R.id.login_email_et);
        mSignInBtn = (SandPuppyButton) rootView.findViewById(R.id.signin_btn);
        mFbSignInBtn = (ImageButton) rootView.findViewById(R.id.fbsignin_btn);
        mGooglePlusBtn = (ImageButton) rootView.findViewById(R.id.gplus_sigin_btn);

        mSignInBtn.setOnClickListener(this);
        mFbSignInBtn.setOnClickListener(this);
        mGooglePlusBtn.setOnClickListener(this);

        LinearLayout skipLayout = (LinearLayout) rootView.findViewById(R.id.skip_layout);
        skipLayout.setOnClickListener(this);
    }

    private void handleLogin() {
        String errorMessage = doValidation();
        // A null result means both checks passed.
        if (errorMessage == null) {
            /**
             * show progress bar while login happens
             */
            showProgressBar(getString(R.string.logging_in));
            // The progress bar is shown before the request so that loginErrorListener always has
            // one to hide.
            doLogin();
        } else
            SandPuppyUtils.showToastMsg(getActivity(), errorMessage);
    }


    private void doLogin() {
        WebServiceHelper serviceHelper = new WebServiceHelper(getActivity());
        serviceHelper.loginUser(mEmailEditText.getText().toString(), loginResponseListener, loginErrorListener);
    }

    private String doValidation() {
        String errorMessage = null;
        // Both checks always run; when both fail, the second message replaces the first, so empty
        // text reports "Enter a proper email" if isEmailOk rejects it.
        if (mEmailEditText.getText().toString().isEmpty())
            errorMessage = "Email cannot be empty";
        if (!SandPuppyUtils.isEmailOk(mEmailEditText.getText().toString()))
            errorMessage = "Enter a proper email";
        return errorMessage;
    }


}
