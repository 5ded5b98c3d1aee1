/*
 * Lets a user who has forgotten the password submit a mobile number. A tap on the send button
 * shows a progress dialog and POSTs the trimmed number as Mobileno to the Forgetpassword endpoint
 * under launcher_activity.globalurl. The Volley reply comes back through the listeners, where data
 * parses the JSON, toasts the server's MESSAGE and closes the screen only when ERROR is "0". A
 * transport failure just toasts "Connection Error" and leaves the screen open for another try.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forgotten password. It posts the registered mobile number; the server sends a new password by
 * SMS. On success it goes back to login.
 */
public class forget_password extends AppCompatActivity {
    /**
     * Both are set by data from the latest reply and hold only the most recent answer.
     */
    String error_code;
    String message;
    ProgressDialog progressDialog;
    EditText mobile;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        progressDialog = new ProgressDialog(this);
        mobile = (EditText) findViewById(R.id.forget_mobile);
        send = (Button) findViewById(R.id.forget_button);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                // globalurl must already have been set by launcher_activity; with an empty value
                // the URL would be the bare endpoint name.
                final String HttpUrl = launcher_activity.globalurl.concat("Forgetpassword");
                StringRequest request = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.hide();
                        data(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        Toast.makeText(forget_password.this, "Connection Error", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<String, String>();
                        // Surrounding spaces are trimmed, so a padded number is sent the same as
                        // the plain one.
                        map.put("Mobileno", mobile.getText().toString().trim());
                        return map;
                    }
                };
                // A new queue is created on each tap, and the request is handed to it; its outcome
                // arrives through the two listeners above.
                RequestQueue requestQueue = Volley.newRequestQueue(forget_password.this);
                requestQueue.add(request);
            }
        });
    }

    public void data(String response)
    {
        try {
            JSONObject FeedObject = new JSONObject(response);
            // getString throws when ERROR or MESSAGE is absent or the body is not JSON. The catch
            // below then only logs it, so no toast appears and the screen stays open.
            error_code = FeedObject.getString("ERROR");
            message = FeedObject.getString("MESSAGE");
            Toast.makeText(this,message,Toast.LENGTH_LONG).show();
            // Any code other than "0" keeps the screen open so the number can be corrected; the
            // message has been shown either way.
            if (error_code.equals("0")) {
                finish();
            }
        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }
}
