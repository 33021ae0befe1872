/*
 * Lets a logged-in user edit their stored profile and sends the edits to the backend.
 * onViewCreated binds the form, fills it from the stored logged-in user, and wires the age field
 * to a date picker and the update button to updateUserInfoOnBackend. That method builds a new user
 * from the form, keeps the stored id, auth key and settings, saves it locally and posts it through
 * WebServiceHelper with two Volley listeners. Both listeners hide the progress bar, and a
 * confirmed update returns to the previous screen.
 */
package com.belbemex.afferent.sandpuppy.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbemex.afferent.sandpuppy.R;
import com.belbemex.afferent.sandpuppy.activities.SandPuppyBaseActivity;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;
import com.belbemex.afferent.sandpuppy.utils.Constants;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUserUtils;
import com.belbemex.afferent.sandpuppy.utils.SandPuppyUtils;
import com.belbemex.afferent.sandpuppy.utils.WebServiceHelper;
import com.belbemex.afferent.sandpuppy.utils.ui.DialogUtils;
import com.belbemex.afferent.sandpuppy.utils.ui.SandPuppyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoFragment extends SandPuppyBaseFragment {

    EditText mEmailEditText;
    EditText mNameEditText;
    EditText mAgeEditText;
    EditText mPhoneNumberEditText;
    RadioButton mMaleRadioButton;
    RadioButton mFemaleRadioBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_user_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmailEditText = (EditText) view.findViewById(R.id.email);
        mNameEditText = (EditText) view.findViewById(R.id.name);
        mAgeEditText = (EditText) view.findViewById(R.id.age);
        mPhoneNumberEditText = (EditText) view.findViewById(R.id.phone_number);
        mMaleRadioButton = (RadioButton) view.findViewById(R.id.radio_male);
        mFemaleRadioBtn = (RadioButton) view.findViewById(R.id.radio_female);

        mAgeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDatePicker(getActivity(), dateSetListener);
            }
        });

        SandPuppyButton updateBtn = (SandPuppyButton) view.findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUserInfoOnBackend();
            }
        });

        // Must follow the findViewById calls, because it writes into those views.
        updateDataFromDbToUI();
    }

    @Override
    public void onResume() {
        // The tag is set before super.onResume so the base class's checkTitleView call sees it.
        setFragmentTag(SandPuppyBaseActivity.UPDATE_INFO_FRAGMENT_TAG);
        super.onResume();
    }

    private void updateUserInfoOnBackend() {
        // The bar is shown before the logged-user check, so the early return below has to hide it
        // again.
        showProgressBar("Hold On!! updating your data...");
        SandPuppyUser snapshotUser = SandPuppyUserUtils.getLoggedUser();
        if(snapshotUser == null) {
            stopProgressBar();
            return;
        }

        // A new object, so only id, auth key and settings carry over from the stored user; every
        // other field comes from the form or keeps the model's default.
        SandPuppyUser sandPuppyUser = new SandPuppyUser();
        sandPuppyUser.setName(mNameEditText.getText().toString());
        sandPuppyUser.setEmail(mEmailEditText.getText().toString());
        sandPuppyUser.setMobileNumber(mPhoneNumberEditText.getText().toString());
        sandPuppyUser.setAge(mAgeEditText.getText().toString());

        // With neither button checked, gender is left unset on the new object.
        if (mMaleRadioButton.isChecked()) {
            sandPuppyUser.setGender(Constants.MALE);
        } else if (mFemaleRadioBtn.isChecked()) {
            sandPuppyUser.setGender(Constants.FEMALE);
        }

        sandPuppyUser.setId(snapshotUser.getId());
        sandPuppyUser.setAuthKey(snapshotUser.getAuthKey());
        sandPuppyUser.setSettings(snapshotUser.getSettings());

        // The stored user is replaced before the request is sent, and neither listener below
        // changes it.
        SandPuppyUserUtils.updateUser(sandPuppyUser);

        WebServiceHelper webServiceHelper = new WebServiceHelper(getActivity());
        webServiceHelper.updateUserInfo(sandPuppyUser, updateUserInfoListener, updateErrorListener);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            String date = SandPuppyUtils.getSelectedDate(year, month, dayOfMonth);
            mAgeEditText.setText(date);
        }
    };

    /**
     * Success means only a JSON reply whose msg equals "user updated", ignoring case; a missing
     * msg reads as an empty string, so the screen stays open with no toast.
     */
    private Response.Listener<String> updateUserInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            stopProgressBar();
            // A reply that is not JSON is printed as a stack trace and nothing is shown to the
            // user.
            try {
                JSONObject jsonObject = new JSONObject(response);
                String respMsg = jsonObject.optString("msg");
                if (respMsg.equalsIgnoreCase("user updated")) {
                    SandPuppyUtils.showToastMsg(getActivity(), "Your data is updated");
                    // Leaves this screen once the backend confirms the update.
                    getActivity().onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Any Volley failure, such as a network error or an error status, ends here with a retry
     * message.
     */
    private Response.ErrorListener updateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            stopProgressBar();
            SandPuppyUtils.showToastMsg(getActivity(), "Unable to update your data, try again");
        }
    };

    /**
     * Leaves the form as inflated when no user is logged in.
     */
    private void updateDataFromDbToUI() {
        SandPuppyUser sandPuppyUser = SandPuppyUserUtils.getLoggedUser();
        if(sandPuppyUser == null) {
            return;
        }
        mEmailEditText.setText(getDisplayableString(sandPuppyUser.getEmail()));
        mNameEditText.setText(getDisplayableString(sandPuppyUser.getName()));
        mPhoneNumberEditText.setText(getDisplayableString(sandPuppyUser.getMobileNumber()));
        mAgeEditText.setText(getDisplayableString(sandPuppyUser.getAge()));
        // Gender is matched case-insensitively; null or any other value leaves both radio buttons
        // as they are.
        String sex = sandPuppyUser.getGender();
        if (sex != null) {
            if (sex.equalsIgnoreCase(Constants.MALE)) {
                mMaleRadioButton.setChecked(true);
            } else if (sex.equalsIgnoreCase(Constants.FEMALE)) {
                mFemaleRadioBtn.setChecked(true);
            }
        }
    }

    /**
     * Maps null to an empty string so the text fields are never given null.
     */
    private String getDisplayableString(String str) {
        return str != null ? str : "";
    }
}
