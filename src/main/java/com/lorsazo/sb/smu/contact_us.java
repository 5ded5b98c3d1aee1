/*
 * Shows the contact details that the server's Contact endpoint returns. onCreate shows a progress
 * dialog and posts the saved login token with Volley. The reply listener hides the dialog and
 * passes the text to change(), which parses it and writes the office address, mobile number,
 * company name and support email into four text views. A null reply or a connection error only
 * hides the dialog and shows a toast, so the views keep their layout text.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class contact_us extends AppCompatActivity {
    TextView address, mobi, emi, cname;
    JSONArray details;
    FloatingActionButton add;
    String error_code = "", statuscode = "", message = "";
    /**
     * Built when the activity object is constructed, so launcher_activity.globalurl must already
     * hold its value by then.
     */
    String HttpUrl = launcher_activity.globalurl+"Contact";
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        progressDialog = new ProgressDialog(contact_us.this);
        // The dialog stays up until one of the two listeners below hides it, on success or failure
        // alike.
        progressDialog.show();
        address = findViewById(R.id.address);
        mobi = findViewById(R.id.mobi);
        emi = findViewById(R.id.emi);
        cname = findViewById(R.id.cname);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        if (ServerResponse != null) {
                            progressDialog.hide();
                            change(ServerResponse);

                        } else
                        {
                            progressDialog.hide();
                            Toast.makeText(contact_us.this,"Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(contact_us.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the token is read
                // from login.tokendata at send time rather than when the request object is
                // created.
                params.put("TOKENID", login.tokendata);

                return params;
            }

        };
        // Each screen creates its own request queue for this one request.
        RequestQueue requestQueue = Volley.newRequestQueue(contact_us.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the contact reply. A missing key or a "Details" value that is not an array throws, is
     * logged and shown as went wrong, and leaves the views as they were.
     */
    public void change(String data) {
        try {

            JSONObject jObject = new JSONObject(data);

            error_code = jObject.getString("ERROR");
            statuscode = jObject.getString("STATUSCODE");
            message = jObject.getString("MESSAGE");
            details = jObject.getJSONArray("Details");
            // Details has already parsed as an array by this point, so its text form is the
            // array's JSON and the first test is true.
            if(!jObject.getString("Details").equals("null")|| !error_code.equals("0")){
                // Every entry writes into the same four views, so the last entry's values are the
                // ones shown. An empty array leaves the views unchanged.
                for (int i = 0; i < details.length(); i++) {
                    JSONObject jo = details.getJSONObject(i);

                    address.setText("ADRESS : "+jo.getString("officeAddress"));
                    // phon and CompanyName use optString and become "" when missing. officeAddress
                    // and supportId use getString and throw instead, and if supportId is the
                    // missing one, the first three views of that entry are already set when the
                    // throw comes.
                    mobi.setText("MOBILE NO : "+jo.optString("phon"));
                    cname.setText(jo.optString("CompanyName"));
                    emi.setText("EMAIL : "+jo.getString("supportId"));
                }
            }

        } catch (Exception ex) {

            Log.i("Error", "In parsejsondata");
            ex.printStackTrace();
            Toast.makeText(contact_us.this,"Something went wrong", Toast.LENGTH_LONG).show();
        }
    }
}
