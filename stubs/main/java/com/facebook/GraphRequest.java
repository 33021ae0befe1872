// Stand-in for the Facebook SDK's com.facebook.GraphRequest: only the "me" request, answered from
// the stand-in account behind the access token; not the real library. The "fields" parameter
// lists the fields wanted, comma separated (spaces allowed); without it the answer has id and
// name. Fields the account lacks are left out. A token that is no longer current (logOut, or a
// later login) gets a null JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Works out the answer now and delivers it on the main thread. */
    public void executeAsync() {
        final JSONObject answer = answerMe();
        final GraphResponse response = new GraphResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(answer, response);
                }
            }
        });
    }

    private JSONObject answerMe() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        JSONObject json = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String value = accountValue(field.trim());
                if (value != null) {
                    json.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private String accountValue(String field) {
        switch (field) {
            case "id":
                return accessToken.userId;
            case "name":
                return accessToken.name;
            case "email":
                return accessToken.email;
            case "gender":
                return accessToken.gender;
            case "birthday":
                return accessToken.birthday;
            default:
                return null;
        }
    }
}
