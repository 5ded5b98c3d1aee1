/*
 * Verifies a one-time code for a beneficiary action and then moves on to the backlogi screen.
 * Submit calls otpsub(), which posts TOKENID, Beneficiaryid, Remitterid and the typed OTP to the
 * endpoint named by the "url" Intent extra and passes the reply to change(). Resend posts the same
 * ids to ResendVarifyotp and shows the nested reply message through verify(). Skip goes straight
 * to backlogi. The ids and the number passed on come from the static transfer_home.remitter and
 * transfer_home.mmob and from the Intent extras "beid", "url" and "mo".
 */
package com.lorsazo.sb.smu;

import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class otp extends AppCompatActivity {
    Button reg;
    EditText otpa;
    Button butsub,skip,resend;
    String req_no;
    String mobile_no;
    String error1,status1,message1,account_exist;
    String ip;
    /**
     * Set by change() and verify(); they start as "" so they are not null before the first reply.
     */
    String error_code = "";
    String statuscode = "";
    String message = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        otpa=(EditText)findViewById(R.id.otp1);
        butsub = (Button) findViewById(R.id.regmoneybut);
        skip= (Button) findViewById(R.id.ty);
        resend= (Button) findViewById(R.id.resend);
        butsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpsub();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither this path nor a successful change() finishes the screen, so back from
                // backlogi returns to OTP entry.
                Intent j=new Intent(otp.this,backlogi.class);
                j.putExtra("mon",transfer_home.mmob);
                startActivity(j);
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend request has no OTP field; its reply is first shown raw as a toast and
                // then parsed by verify().
                String repoUrl = launcher_activity.globalurl.concat("ResendVarifyotp");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, repoUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Toast.makeText(otp.this, response, Toast.LENGTH_LONG).show();
                            verify(response);
                        } else {
                            Toast.makeText(otp.this, response, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(otp.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
                    /* This is the place where we define all the POST parameters */
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("TOKENID", login.tokendata);
                        params.put("Remitterid", transfer_home.remitter);
                        params.put("Beneficiaryid",getIntent().getStringExtra("beid"));
                        return params;

                    }
                }
// Defining a Request Queue
                        ;
                RequestQueue requestQueue = Volley.newRequestQueue(otp.this);
// Adding the request to the request queue
                requestQueue.add(stringRequest);
            }
        });

    }

        public void otpsub() {
            // The path is whatever "url" holds; for example, a "url" of
            // "BeneficaryDeleteVarifyotp" posts to the base URL plus that name and also adds
            // MobileNo below.
            String repoUrl = launcher_activity.globalurl.concat(getIntent().getStringExtra("url"));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, repoUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(response!=null){
                                change(response);
                            }else {
                                Toast.makeText(otp.this, response, Toast.LENGTH_LONG).show();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(otp.this,error.toString(), Toast.LENGTH_LONG).show();
                        } }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("TOKENID",login.tokendata);
                    params.put("Beneficiaryid",getIntent().getStringExtra("beid"));
                    params.put("Remitterid",transfer_home.remitter);
                    // Only that delete endpoint gets MobileNo, taken from the "mo" extra; any
                    // other endpoint receives just the common fields.
                    if (getIntent().getStringExtra("url").equals("BeneficaryDeleteVarifyotp")) {
                        params.put("MobileNo", getIntent().getStringExtra("mo"));
                    }

                    // The OTP is sent exactly as typed, including an empty string, because no
                    // length or digit check is made here.
                    params.put("OTP", otpa.getText().toString());
                    return params;
                }
            };

// Defining a Request Queue
            RequestQueue requestQueue = Volley.newRequestQueue(this);
// Adding the request to the request queue
            requestQueue.add(stringRequest);
        }

        public void change(String result) {
            try {
                JSONObject reader = new JSONObject(result);
                // All three keys are read with getString, so a reply missing any of them throws,
                // shows nothing and is only logged.
                error_code = reader.getString("ERROR");
                statuscode = reader.getString("STATUSCODE");
                message = reader.getString("MESSAGE");
                Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
                // Success means ERROR equals the string "0"; a numeric 0 in the JSON also reads as
                // "0" through getString.
                if(error_code.equals("0")) {
                    Intent j=new Intent(otp.this,backlogi.class);
                    j.putExtra("mon",transfer_home.mmob);
                    startActivity(j);

                }else {
                    Toast.makeText(otp.this,"elseh", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Log.i("Error", "In parsejsondata");
                e.printStackTrace();
            }


        }
/**
 * verify() needs a nested RESPONSE object with its own MESSAGE. The top-level MESSAGE is stored,
 * but only the nested one is shown, and a missing key throws and is only logged.
 */
public void verify(String result){
    try {
        JSONObject reader = new JSONObject(result);
        error_code = reader.getString("ERROR");
        statuscode = reader.getString("STATUSCODE");
        message = reader.getString("MESSAGE");
        JSONObject op=reader.getJSONObject("RESPONSE");
        Toast.makeText(otp.this, op.getString("MESSAGE"), Toast.LENGTH_LONG).show();


    }catch (Exception e){
        Log.i("Error", "In parsejsondata");
        e.printStackTrace();

    }
}


}
