/*
 * Shows a remitter's details and wallet balance and offers transfer actions. onCreate parses the
 * remitter JSON passed in the "response" intent extra into the labels, and keeps the mobile number
 * and remitter id in static fields. It then POSTs the token to Walletbal, and change writes the
 * returned balance. The beneficiary button POSTs the token and the shown mobile to Searchno, and
 * showBeneficiaries forwards the DATA text to money_beneficery_list. The other two buttons open
 * the history and add-beneficiary screens.
 */
package com.lorsazo.sb.smu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;

public class transfer_home extends AppCompatActivity {
    TextView tbal;
    Button translist;
    Button addbef;
    Button beflist;
    TextView bname;
    TextView bkyc;
    TextView bmob;
    String statuscode;
    String error_code;
    String message;
    String Wbal;
    TextView climit;
    TextView rlimit;
    TextView ptlimit;

    String response;
    /**
     * Static, set in onCreate from the remitter object: mmob is the shown mobile number and
     * remitter is its id.
     */
    public static String mmob;
    public static String remitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_home);
        tbal = (TextView) findViewById(R.id.tbal);
        beflist = (Button) findViewById(R.id.bef_list);
        translist = (Button) findViewById(R.id.trans_his);
        addbef = (Button) findViewById(R.id.money_tran);
        bname = (TextView) findViewById(R.id.bname);
        bmob = (TextView) findViewById(R.id.bmob);
        bkyc = (TextView) findViewById(R.id.bkyc);
        climit = (TextView) findViewById(R.id.climt);
        rlimit = (TextView) findViewById(R.id.rlimit);
        ptlimit = (TextView) findViewById(R.id.ptlimit);
        translist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(transfer_home.this, money_histo.class);
                startActivity(i);
            }
        });
        // Keeps the raw extra, though the parsing below reads the extra from the intent again.
        response = getIntent().getStringExtra("response");

        try {
            // getJSONObject and getString throw when a key is missing, so parsing stops at the
            // first absent field. Example: with no consumedlimit, the KYC label is set, but
            // climit, remitter and both limit labels are not.
            JSONObject obj = new JSONObject(getIntent().getStringExtra("response"));
            bname.setText(obj.getJSONObject("remitter").getString("name"));
            bmob.setText(obj.getJSONObject("remitter").getString("mobile"));
            mmob=bmob.getText().toString();
            // Only the exact text "0" means KYC not done. Any other value, such as "1", shows KYC
            // Done.
            if (obj.getJSONObject("remitter").getString("kycstatus").equals("0"))
            {
                bkyc.setText("KYC Not Done");
            }
            else
            {
                bkyc.setText("KYC Done");
            }

            climit.setText(obj.getJSONObject("remitter").getString("consumedlimit"));
            remitter=obj.getJSONObject("remitter").getString("id");
            rlimit.setText(obj.getJSONObject("remitter").getString("remaininglimit"));
            ptlimit.setText(obj.getJSONObject("remitter").getString("perm_txn_limit"));
        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
        // The balance request is sent even when the remitter parsing above failed.
        String url=launcher_activity.globalurl.concat("Walletbal");
        StringRequest request = new StringRequest(Request.Method.POST, url , new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    change(response);

                } else {
                    Toast.makeText(transfer_home.this, response, Toast.LENGTH_LONG).show();

                }

            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the toast shows the error's string form, and the
                // balance label stays unchanged.
                Toast.makeText(transfer_home.this, error.toString(), Toast.LENGTH_LONG).show();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);

                return params;
            }
        };


        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
        beflist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds its own request and queue, so repeated clicks send repeated
                // searches.
                String url=launcher_activity.globalurl.concat("Searchno");
                StringRequest request = new StringRequest(Request.Method.POST, url , new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // The raw reply is shown briefly before it is parsed and the list
                            // screen opens.
                            Toast.makeText(transfer_home.this, response, Toast.LENGTH_SHORT).show();
                            showBeneficiaries(response);
                        } else {
                            Toast.makeText(transfer_home.this, response, Toast.LENGTH_LONG).show();

                        }

                    }

                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(transfer_home.this, "TRY AGAIN LATER", Toast.LENGTH_LONG).show();


                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("TOKENID", login.tokendata);
                        // The mobile is read from the label when the request is sent, which is the
                        // value onCreate set from remitter.mobile.
                        params.put("Mobileno",bmob.getText().toString());
                        return params;
                    }
                };


                RequestQueue requestQueue = Volley.newRequestQueue(transfer_home.this);
                requestQueue.add(request);

            }
        });

        addbef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(transfer_home.this, add_beneficiery.class);
                startActivity(i);
            }
        });


    }

    /**
     * Uses getString, so a missing ERROR, STATUSCODE, MESSAGE or WBalance throws before setText.
     * The balance appears only when all four keys are present.
     */
    public void change(String response) {
        try {

            JSONObject obj = new JSONObject(response);
            error_code = obj.getString("ERROR");
            statuscode = obj.getString("STATUSCODE");
            message = obj.getString("MESSAGE");
            Wbal = obj.getString("WBalance");
            tbal.setText(Wbal);
        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }

    /**
     * RESPONSE must be a JSON object, otherwise getJSONObject throws and no screen opens. Each
     * pass of the loop reads the same DATA key, so the result is just DATA's text.
     */
    public void showBeneficiaries(String response) {
        try {

            JSONObject obj2 = new JSONObject(response);
            String beneficiaries="";

            JSONObject data=obj2.getJSONObject("RESPONSE");
            for (int i = 0; i <=data.length(); i++) {
                 beneficiaries=data.optString("DATA");
            }

            // beneficiaries carries DATA as plain text. optString gives "" when DATA is absent, so
            // the next screen then receives an empty "bene" extra.
            Intent i2=new Intent(transfer_home.this,money_beneficery_list.class);
            i2.putExtra("bene",beneficiaries);
            startActivity(i2);


        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }

}
