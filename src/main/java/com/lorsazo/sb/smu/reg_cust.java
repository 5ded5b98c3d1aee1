/*
 * Registers a customer for the mobile number passed in as the mob_no extra, with a name and pin
 * code typed on the form. The button checks that both fields are non-empty, register() posts them
 * with the token to Registercustomer, and change() reads the reply. On STATUSCODE 0 it shows
 * RESPONSE.MESSAGE, otherwise the top-level MESSAGE, and in both cases it opens money_transfer. It
 * then reads RESPONSE as an array and opens otp when the first entry has STATUS SUCESS.
 */
package com.lorsazo.sb.smu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class reg_cust extends AppCompatActivity{
    TextView mob;
    String statuscode = "";
    String error_code = "";
    String message = "";
    EditText name;
    Button reg;
    EditText pin;
    String ip;
    JSONArray responseList;
    String error1,status1,account_exist,mobile_no,req_no,message1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_cust);

        mob = (TextView)findViewById(R.id.reg_mob);
        name = (EditText)findViewById(R.id.reg_name);
        reg =(Button) findViewById(R.id.regbut);
        pin=(EditText)findViewById(R.id.reg_pin);

        // The number comes only from the intent. The TextView shows it but cannot be edited, and
        // its text is what register() sends.
        mob.setText(getIntent().getStringExtra("mob_no"));

        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Only emptiness is checked here: a name made only of spaces passes and is then sent
             // trimmed to an empty string.
             if ((!name.getText().toString().isEmpty())&&!(pin.getText().toString().isEmpty()))
             {
                   register();
             }
             else
             {
                 Toast.makeText(reg_cust.this,"Feild Cannot be Empty",Toast.LENGTH_LONG).show();
             }
            }
        });


    }


    public void register()
    {
        // Hidden so the form cannot be sent twice; only a failed request shows it again.
        reg.setVisibility(View.INVISIBLE);
        String  HttpUrl = launcher_activity.globalurl.concat("Registercustomer");
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, HttpUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    change(response);

                }
                else
                    {
                        Toast.makeText(reg_cust.this,response,Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a network error makes the button visible again; a reply of any content
                // leaves it hidden.
                reg.setVisibility(View.VISIBLE);
                Toast.makeText(reg_cust.this,volleyError.toString(),Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("TOKENID", login.tokendata);
                param.put("Mobileno", mob.getText().toString().trim());
                param.put("CustomerName", name.getText().toString().trim());
                // The pin code is sent untrimmed, unlike the number and the name.
                param.put("Pincode", pin.getText().toString());

                return param;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(reg_cust.this);
        requestQueue.add(stringRequest);
    }

    public void change(String mdata) {
        try {
            JSONObject json = new JSONObject(mdata);
            error_code = json.getString("ERROR");
            statuscode = json.getString("STATUSCODE");
            message = json.getString("MESSAGE");
            // STATUSCODE is compared as the string 0. In this branch getJSONObject throws if
            // RESPONSE is not an object, which skips everything below.
            if (statuscode.equals("0"))
            {
                JSONObject  o=json.getJSONObject("RESPONSE");
                String m=o.getString("MESSAGE");
                Toast.makeText(reg_cust.this,m,Toast.LENGTH_LONG).show();
                // money_transfer opens in both branches, and parsing continues after
                // startActivity.
                Intent intent=new Intent(reg_cust.this,money_transfer.class);
                startActivity(intent);
            }
    else{
                Toast.makeText(reg_cust.this,message,Toast.LENGTH_LONG).show();
                Intent intent=new Intent(reg_cust.this,money_transfer.class);
                startActivity(intent);
            }


            // getJSONArray throws if RESPONSE is not an array, and the catch only logs. So otp
            // opens only when RESPONSE is an array whose first entry has STATUS SUCESS, which the
            // branch above allows only for a STATUSCODE other than 0.
            responseList = json.getJSONArray("RESPONSE");
            JSONObject  jsonObject = responseList.getJSONObject(0);
            // optString gives empty strings for missing keys, so a missing MESSAGE shows an empty
            // toast and a missing STATUS skips the otp screen.
            error1=jsonObject.optString("ERROR");
            status1=jsonObject.optString("STATUS");
            account_exist=jsonObject.optString("ACCOUNTEXISTS");
            mobile_no=jsonObject.optString("MOBILENO");
            req_no=jsonObject.optString("REQUESTNO");
            message1=jsonObject.optString("MESSAGE");
            Toast.makeText(reg_cust.this,message1,Toast.LENGTH_LONG).show();
            ip=jsonObject.optString("ip");
            if (status1.equals("SUCESS"))
            {
                Intent intent=new Intent(reg_cust.this,otp.class);
                // REQUESTNO is passed as response_no, and the number shown on this screen as
                // mobile.
                intent.putExtra("response_no",req_no);
                intent.putExtra("mobile",mob.getText().toString());
                startActivity(intent);
            }

        } catch (Exception e) {

            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }
}
