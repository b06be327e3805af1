/*
 * Checks the stored session first and, when signed in, jumps straight to Home without showing any
 * form. Otherwise the login button validates mobile, then password, locally and posts them once
 * both pass. A true status saves six user fields from the first result entry into the session and
 * opens Home; any other status toasts the server's message and keeps the form.
 */
package com.brivino.stylhub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utility.EndPoints;
import utility.ProgressDialogBox;
import utility.SessionManager;
import utility.Validation;
import utility.VolleyQueue;

/**
 * The launcher: signs the user in with mobile and password, or goes straight to Home when the
 * session is already signed in.
 */
public class LoginActivity extends AppCompatActivity {

    static final String TAG = LoginActivity.class.getSimpleName();
    private ProgressDialogBox progressDialogBox;
    private SessionManager session;
    private EditText et_mobile, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // Checked before setContentView; the return skips the rest of onCreate, so on this path
        // the views and dialog fields stay null.
        if (session.isLoggedIn()) {
            openHome();
            return;
        }
        setContentView(R.layout.login);
        progressDialogBox = new ProgressDialogBox(this);
        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);
        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order and only the first failing one gets an error; for
                // example, an empty mobile marks only the mobile field.
                if (!Validation.isValidString(et_mobile.getText().toString())) {
                    et_mobile.setError("Please enter mobile number.");
                } else if (!Validation.isValidString(et_password.getText().toString())) {
                    // Clears an error left on the mobile field by an earlier tap.
                    et_mobile.setError(null);
                    et_password.setError("Please enter password.");
                } else {
                    et_mobile.setError(null);
                    et_password.setError(null);
                    loginReq();
                }
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // finish ends this instance explicitly, both on the early onCreate path and after a
        // successful login.
        finish();
    }

    private void loginReq() {
        progressDialogBox.showDialog("Signing in", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing so a malformed reply still closes the dialog.
                            progressDialogBox.hideDialog();
                            Log.e(TAG, response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                                // An empty result array throws here and is only logged, leaving
                                // the user on the form with no message.
                                JSONObject user = jsonObj.getJSONArray("result").getJSONObject(0);
                                // All six getString calls run before setLoginDetails, so a missing
                                // field throws and nothing is saved.
                                session.setLoginDetails(user.getString("name"), user.getString("id"), user.getString("email"),
                                        user.getString("mobile"), user.getString("image"), user.getString("my_referral_code"));
                                openHome();
                            } else {
                                Toast.makeText(LoginActivity.this, jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialogBox.hideDialog();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Mobile is trimmed but the password is sent as typed, so "  98765 " goes out as
                // "98765" while spaces in a password are kept.
                params.put("mobile", et_mobile.getText().toString().trim());
                params.put("password", et_password.getText().toString());
                return params;
            }
        };

        VolleyQueue.get(this).add(postRequest);
    }
}
