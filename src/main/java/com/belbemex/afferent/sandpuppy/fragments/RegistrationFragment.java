/*
 * Collects sign-up details from a form, checks them in a fixed order and, if they pass, sends a
 * new user record through RegistrationUtil. Views are bound in onViewCreated and the email field
 * is prefilled from the fragment arguments. Each control is wired to one shared click listener
 * that dispatches by view id. A Register tap fills the shared mSandPuppyUser, validates it, then
 * starts the request and shows a progress bar. The registration listener hides the bar and hands
 * the form values and the auth key to RegisterLoginResponseUtil, while the activity's Google API
 * client is connected between onStart and onStop.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.activities.SandPuppyBaseActivity;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.models.UserSettings;
import com.belbemex.afferent.sandpuppy.utils.Constants;
import com.belbemex.afferent.sandpuppy.utils.RegistrationUtil;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.DialogUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.SpTextView;
import com.belbemex.afferent.sandpuppy.utils.webservices.RegisterLoginResponseUtil;

import java.util.UUID;

public class RegistrationFragment extends SandPuppyBaseFragment {

    EditText mEmailEditText;
    EditText mNameEditText;
    EditText mAgeEditText;
    EditText mPhoneNumberEditText;
    RadioButton mMaleRadioBtn;
    RadioButton mFemaleRadioBtn;
    Button mRegisterBtn;
    SpTextView mPrivacyPolicyTextView;
    CheckBox mPrivacyPolicyCb;

    /**
     * Kept across taps: each Register tap overwrites its fields, and its gender changes only when
     * a radio button is checked.
     */
    SandPuppyUser mSandPuppyUser = new SandPuppyUser();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    /**
     * The tag is set before super.onResume, which calls the activity's checkTitleView, so the
     * activity already holds this fragment's tag when that runs.
     */
    @Override
    public void onResume() {
        setFragmentTag(SandPuppyBaseActivity.REGISTER_FRAGMENT_TAG);
        super.onResume();

    }

    /**
     * Connects before super.onStart and pairs with the disconnect in onStop, using the client
     * obtained from the host activity.
     */
    @Override
    public void onStart() {
        getGoogleApiClient().connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        getGoogleApiClient().disconnect();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailEditText = (EditText) view.findViewById(R.id.register_email);
        mNameEditText = (EditText) view.findViewById(R.id.register_name);
        mPhoneNumberEditText = (EditText) view.findViewById(R.id.register_phonenumber);
        mAgeEditText = (EditText) view.findViewById(R.id.register_age);
        mMaleRadioBtn = (RadioButton) view.findViewById(R.id.radio_male);
        mFemaleRadioBtn = (RadioButton) view.findViewById(R.id.radio_female);
        mRegisterBtn = (Button) view.findViewById(R.id.register_btn);
        mPrivacyPolicyCb = (CheckBox) view.findViewById(R.id.privacy_policy_cb);
        mPrivacyPolicyTextView = (SpTextView) view.findViewById(R.id.privacy_policy_tv);
        // ORs the underline flag into the existing paint flags so any flags already set on the
        // text view are kept.
        mPrivacyPolicyTextView
                .setPaintFlags(mPrivacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mEmailEditText.setText(getEmail());

        mMaleRadioBtn.setOnClickListener(clickListener);
        mFemaleRadioBtn.setOnClickListener(clickListener);
        mRegisterBtn.setOnClickListener(clickListener);
        LinearLayout skipBtn = (LinearLayout) view.findViewById(R.id.skip_layout);
        skipBtn.setOnClickListener(clickListener);
        // Tapping the age field opens a date picker rather than relying on typed input.
        mAgeEditText.setOnClickListener(clickListener);
        mPrivacyPolicyTextView.setOnClickListener(clickListener);
    }

    /**
     * Returns the string stored under Constants.EMAIL in the arguments, or an empty string when
     * the fragment has no arguments bundle.
     */
    private String getEmail() {
        Bundle bundle = getArguments();
        return bundle != null ? bundle.getString(Constants.EMAIL) : "";
    }

    /**
     * Copies the checked radio button into the model's gender; with neither checked, the earlier
     * value stays.
     */
    private void handleCheckboxSelection() {
        if (mMaleRadioBtn.isChecked()) {
            mSandPuppyUser.setGender(Constants.MALE);
        } else if (mFemaleRadioBtn.isChecked()) {
            mSandPuppyUser.setGender(Constants.FEMALE);
        }
    }

    /**
     * Same choice as handleCheckboxSelection but returned instead of stored, giving an empty
     * string when neither button is checked.
     */
    private String getGender() {
        String sex = "";
        if (mMaleRadioBtn.isChecked()) {
            sex = Constants.MALE;
        } else if (mFemaleRadioBtn.isChecked()) {
            sex = Constants.FEMALE;
        }
        return sex;
    }

    private void startRegistration() {
        // A fresh random id is made on every tap, so a second tap after a failed validation
        // produces a different id.
        mSandPuppyUser.setId(UUID.randomUUID().toString());
        mSandPuppyUser.setName(mNameEditText.getText().toString());
        mSandPuppyUser.setEmail(mEmailEditText.getText().toString());
        mSandPuppyUser.setMobileNumber(mPhoneNumberEditText.getText().toString());
        mSandPuppyUser.setAge(mAgeEditText.getText().toString());
        String latitude = "";
        String longitude = "";
        // Latitude and longitude stay empty strings when the activity has no current location.
        if (getCurrentLocation() != null) {
            latitude = String.valueOf(getCurrentLocation().getLatitude());
            longitude = String.valueOf(getCurrentLocation().getLongitude());
        }
        mSandPuppyUser.setLatitude(latitude);
        mSandPuppyUser.setLongitude(longitude);
        mSandPuppyUser.setRegistered(true);
        handleCheckboxSelection();

        // Every new user starts with temperature setting 0 and location not allowed.
        UserSettings settings = new UserSettings();
        settings.setTemperatureSetting(0);
        settings.setLocationAllowed(false);

        mSandPuppyUser.setSettings(settings);

        // Validation runs only after the model is filled, because doValidation reads the model and
        // not the views.
        String errorMsg = doValidation();
        if (errorMsg == null) {
            sendRegistrationRequest(mSandPuppyUser);
        } else {
            SandPuppyUtils.showToastMsg(getActivity(), errorMsg);
        }
    }

    /**
     * Returns the message for the first failed check, or null when all checks pass; for example,
     * an empty email together with an empty name yields only the email message. Gender is not
     * checked.
     */
    private String doValidation() {
        if (mSandPuppyUser.getEmail().isEmpty()) {
            return "Email address cannot be empty";
        }

        if (!(SandPuppyUtils.isEmailOk(mSandPuppyUser.getEmail()))) {
            return "Email is not correct";
        }

        if (mSandPuppyUser.getName().isEmpty()) {
            return "Name cannot be empty";
        }

        if (mSandPuppyUser.getMobileNumber().isEmpty()) {
            return "Phonenumber cannot be empty";
        }

        if (mSandPuppyUser.getAge().isEmpty()) {
            return "Age cannot be empty";
        }

        if (!mPrivacyPolicyCb.isChecked()) {
            return "Please read our privacy policy";
        }

        return null;
    }

    /**
     * The progress bar is shown after the request is started; both listener callbacks hide it
     * again.
     */
    private void sendRegistrationRequest(SandPuppyUser sandPuppyUser) {
        RegistrationUtil registrationUtil = new RegistrationUtil(getActivity(),
                registrationListener);
        registrationUtil.registerUser(sandPuppyUser);
        showProgressBar(getString(R.string.registering_you));
    }

    /**
     * Field initializers run when the fragment is constructed, so this listener exists before
     * onViewCreated attaches it to the views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.radio_male || view.getId() == R.id.radio_female) {
                handleCheckboxSelection();
            } else if (view.getId() == R.id.register_btn) {
                startRegistration();
            } else if (view.getId() == R.id.skip_layout) {
                handleSkip();
            } else if (view.getId() == R.id.register_age) {
                DialogUtils.showDatePicker(getActivity(), dateSetListener);
            } else if (view.getId() == R.id.privacy_policy_tv) {
                // Opens the privacy policy URL from resources in whatever app handles ACTION_VIEW
                // for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(i);
            }

        }
    };

    /**
     * DatePickerDialog reports the month zero-based and it is passed unchanged to getSelectedDate;
     * the age field ends up holding the formatted date string.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            String date = SandPuppyUtils.getSelectedDate(year, month, dayOfMonth);
            mAgeEditText.setText(date);
        }
    };

    private RegistrationUtil.OnRegistrationListener registrationListener = new RegistrationUtil.OnRegistrationListener() {
        @Override
        public void onRegistered(String authKey) {
            stopProgressBar();
            // Name, email, phone and age are read from the views when the reply arrives, while
            // latitude and longitude come from the model filled in startRegistration.
            RegisterLoginResponseUtil registerLoginResponseUtil = getRegistrationLoginUtil();
            registerLoginResponseUtil.handleRegistrationResponse(mNameEditText.getText()
                    .toString(), mEmailEditText.getText().toString(), mPhoneNumberEditText.getText()
                    .toString(), mAgeEditText.getText().toString(), mSandPuppyUser.getLatitude(),
                    mSandPuppyUser.getLongitude(), getGender(), authKey);
        }

        @Override
        public void onError(String errorMsg) {
            // Hides the progress bar; the error message itself is not displayed here.
            stopProgressBar();
        }
    };
}
