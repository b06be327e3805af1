/*
 * Lets the logged-in user submit a friend's referral code. The submit button calls useCodeReq only
 * for a non-blank code. The request posts the trimmed code with the user id, and any reply
 * carrying a message sends the user home in a fresh task and shows that message.
 */
package com.brivino.stylhub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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
import utility.VolleyQueue;

public class UseCode extends AppCompatActivity {

    static final String TAG = UseCode.class.getSimpleName();
    private ProgressDialogBox progressDialogBox;
    private SessionManager sessionManager;
    private EditText et_use_referral_code;
    private Button btn_submit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.use_referral_code);
        progressDialogBox = new ProgressDialogBox(this);
        sessionManager = new SessionManager(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init() {
        et_use_referral_code = findViewById(R.id.et_use_referral_code);

        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the length check. Example: "  " trims to length 0, so
                // the user sees "Enter code" and no request is sent.
                if (et_use_referral_code.getText().toString().trim().length() > 0) {
                    useCodeReq();
                } else {
                    Toast.makeText(getApplicationContext(), "Enter code", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void useCodeReq() {
        progressDialogBox.showDialog("Requesting", "Please wait....");
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.USE_REFERRAL_CODE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialogBox.hideDialog();
                            Log.e(TAG, response);
                            JSONObject jsonObj = new JSONObject(response);
                            // Success is not checked here; any reply with "message" navigates
                            // home, whether the code was accepted or not. A reply without
                            // "message" keeps the user here with no feedback.
                            if (jsonObj != null && jsonObj.has("message")) {
                                startActivity(new Intent(UseCode.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                Toast.makeText(getApplicationContext(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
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
                // The code is trimmed the same way as in the button check.
                params.put("frnd_ref_code", et_use_referral_code.getText().toString().trim());
                params.put("user_id", sessionManager.getLoginDetails().get("id"));
                return params;
            }
        };

        // The timeout is 60000 ms with 0 retries: one attempt, and a failure goes to the error
        // listener, which only hides the dialog.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(postRequest);
        Log.e(TAG, postRequest.toString());

    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It restarts HomeActivity in a cleared task, and the up arrow
        // below takes the same path.
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
