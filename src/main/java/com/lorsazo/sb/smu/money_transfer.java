/*
 * Takes a mobile number and hands it on to the backlogi screen. A tap stores the typed text in the
 * static money_mob and hides the button. It then starts backlogi with the trimmed number as the
 * "mon" extra and closes this screen. loginmoney() posts a number to the Searchno endpoint and
 * passes the reply to change(), which opens transfer_home when the account exists and reg_cust
 * when it does not.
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

import org.json.JSONObject;

public class money_transfer extends AppCompatActivity {
    /**
     * Public and static, so it is written on each tap and in change() and can be read from any
     * class.
     */
    public static String money_mob;
    String mobile_no;
    String error1,status1,message1,account_exist;
    String error_code = "";
    String statuscode = "";
    String message = "";
    public static String money_universal_mob;

    EditText mob;
    Button money;
JSONObject searchResult;
    String ip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer);
         mob = (EditText) findViewById(R.id.mobile_trans);
         money=(Button)findViewById(R.id.moneybut) ;
        money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // money_mob keeps the raw text while the extra is trimmed, so " 12345 " is stored
                // with its spaces but sent as "12345".
                money_mob=mob.getText().toString();

                // Hiding the button blocks a second tap, and finish() then removes this screen so
                // that back does not return to it.
                money.setVisibility(View.INVISIBLE);
                Intent j=new Intent(money_transfer.this,backlogi.class);
                j.putExtra("mon",mob.getText().toString().trim());
                startActivity(j);
                finish();
            }
        });

    }

    /**
     * Posts TOKENID and the given number as Mobileno; the error listener makes the button visible
     * again so the search can be retried.
     */
    public void loginmoney(final String mop) {
        String repoUrl = launcher_activity.globalurl.concat("Searchno");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, repoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Toast.makeText(money_transfer.this, response,Toast.LENGTH_SHORT).show();
                    change(response);
                } else {
                    Toast.makeText(money_transfer.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(money_transfer.this, "TRY AGAIN LATER", Toast.LENGTH_LONG).show();
                money.setVisibility(View.VISIBLE);
            }
        }) {
            /* This is the place where we define all the POST parameters */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TOKENID", login.tokendata);
                params.put("Mobileno", mop);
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
            error_code = reader.getString("ERROR");
            statuscode = reader.getString("STATUSCODE");
            message = reader.getString("MESSAGE");
            // getString and getJSONObject throw on a missing key, so a reply lacking ERROR,
            // STATUSCODE, MESSAGE or a RESPONSE object skips navigation and is only logged.
            searchResult = reader.getJSONObject("RESPONSE");
            // The condition i <= length lets the body run at least once even for an empty
            // RESPONSE, so account_exist is set before the check below, as an empty string when
            // the key is absent.
            for (int i = 0; i <= searchResult.length(); i++) {

                error1 = searchResult.optString("ERROR");
                status1 = searchResult.optString("STATUS");
                account_exist = searchResult.optString("ACCOUNTEXISTS");
                mobile_no=searchResult.optString("DATA");
                message1=searchResult.optString("MESSAGE");
                ip= searchResult.optString("ip");
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            }
            // Navigation happens only when ERROR is "0". With ACCOUNTEXISTS "1", the DATA value
            // goes to transfer_home as "response". Any other value, including "", opens reg_cust
            // with the typed number as "mob_no".
            if(error_code.equals("0")){
                money_mob=mob.getText().toString();
                if(account_exist.equals("1")) {
                    Intent i = new Intent(money_transfer.this, transfer_home.class);
                    i.putExtra("response",mobile_no);
                    startActivity(i);
                }else{
                    Intent j=new Intent(money_transfer.this,reg_cust.class);
                    j.putExtra("mob_no",mob.getText().toString());
                    startActivity(j);
                }

                }

        }catch (Exception e){
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }


    }
}
