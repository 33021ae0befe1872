/*
 * Sends a registration request through WebServiceHelper and reports the result to the listener
 * given to the constructor. Both entry points, with a full user or with just a unique id, share
 * the same pair of response handlers. The success handler parses the body as JSON and treats a
 * non-empty "auth" value as the new auth key. Every other outcome is passed to the listener as an
 * error message.
 */
package com.belbemex.afferent.sandpuppy.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbemex.afferent.sandpuppy.models.SandPuppyUser;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationUtil {

    private OnRegistrationListener mRegisterListener;
    private Context mContext;

    public interface OnRegistrationListener {
        void onRegistered(String authKey);
        void onError(String errorMsg);
    }

    public RegistrationUtil(Context context, OnRegistrationListener listener) {
        mContext = context;
        mRegisterListener = listener;
    }

    /**
     * The body {"auth":"abc"} leads to onRegistered("abc"). A missing or empty "auth" makes
     * optString return "", which gives the retry message. A body that is not valid JSON throws and
     * gives the creation error.
     */
    private Response.Listener<String> regResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject responseJsonObj = new JSONObject(response);
                String authResponse = responseJsonObj.optString("auth");
                if (!authResponse.equals("")) {
                    mRegisterListener.onRegistered(authResponse);
                } else {
                    mRegisterListener.onError("Unable to register please try again");
                }
            } catch (JSONException exception) {
                mRegisterListener.onError("Exception occurred while creating user");
            }
        }
    };

    /**
     * Passes on the request failure's message, which can be null.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mRegisterListener.onError(error.getMessage());
        }
    };

    /**
     * Each call builds a new WebServiceHelper, so no request state carries over between calls.
     */
    public void registerUser(SandPuppyUser loggedInUser) {
        new WebServiceHelper(mContext).register(loggedInUser, regResponseListener, errorListener);
    }

    public void registerWithId(String uniqueId) {
        new WebServiceHelper(mContext).registerWithoutUserInfo(uniqueId, regResponseListener, errorListener);
    }
}
