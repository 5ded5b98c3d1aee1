/*
 * Looks up the mobile number passed in as the mon extra by POSTing it with the session token to
 * the Searchno endpoint as soon as the screen opens. A failed request is sent again up to twice
 * before the user is sent to money_transfer. change() parses the reply and forwards to
 * transfer_home when the account exists or to reg_cust when it does not, finishing this screen in
 * both cases.
 */
package com.lorsazo.sb.smu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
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

public class backlogi extends AppCompatActivity {
    String searchMobile;
    String error_code= "";
    String statuscode= "";
    String message= "";
    JSONObject searchResult;
    String error1,status1,account_exist,message1,ip,mobile_no;
    public static String money_universal_mob;
    public static String money_mob;
    ProgressBar pro;
    EditText mob;
   /**
    * Counts retries across calls of loginmoney and is never reset, so the limit covers the whole
    * life of this screen.
    */
   int retryCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backlogi);
       pro=(ProgressBar)findViewById(R.id.progressBar);
        Intent rcv1 = getIntent();
       searchMobile = rcv1.getStringExtra("mon");

        pro.setVisibility(View.VISIBLE);
        loginmoney(searchMobile);
        pro.setVisibility(View.INVISIBLE);
    }
    public void loginmoney(final String mob)
    {
        final String HttpUrl=launcher_activity.globalurl.concat("Searchno");
        StringRequest request = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Toast.makeText(backlogi.this,response, Toast.LENGTH_SHORT).show();
                    change(response);

                }
                else {
                    Toast.makeText(backlogi.this,response,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // With the test at <=1, failures seen at counts 0 and 1 retry, so the number is
                // tried three times in all before money_transfer opens.
                if(retryCount<=1 ) {
                        loginmoney(searchMobile);
                    retryCount++;
                }
                    else {
                    // This screen is not finished here, so it stays on the back stack below
                    // money_transfer.
                    Intent in = new Intent(backlogi.this, money_transfer.class);
                    startActivity(in);
                    Toast.makeText(backlogi.this, "TRY AGAIN LATER", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postdata = new HashMap<String, String>();
                postdata.put("TOKENID", login.tokendata);
                postdata.put("Mobileno", mob);
                return postdata;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(backlogi.this);
        requestQueue.add(request);
    }
    public void change(String response) {
        try {
            JSONObject FeedObject = new JSONObject(response);
            error_code = FeedObject.getString("ERROR");
            statuscode = FeedObject.getString("STATUSCODE");
            message = FeedObject.getString("MESSAGE");
            Toast.makeText(backlogi.this,message+"my new", Toast.LENGTH_LONG).show();
            // RESPONSE is required; a missing object throws into the catch and no screen is
            // opened.
            searchResult=FeedObject.getJSONObject("RESPONSE");
            for (int i3 = 0; i3 <= searchResult.length(); i3++) {
                // optString gives an empty string for a missing key, so an absent ACCOUNTEXISTS
                // matches neither branch below and the user stays here.
                error1 = searchResult.optString("ERROR");
                status1 = searchResult.optString("STATUS");
                account_exist = searchResult.optString("ACCOUNTEXISTS");
                mobile_no = searchResult.optString("DATA");
                message1 = searchResult.optString("MESSAGE");
                ip = searchResult.optString("ip");
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
            }
            // Routing needs top-level ERROR to be exactly "0"; any other value leaves the user
            // here with only the toasts.
            if (error_code.equals("0"))
            {
                if(account_exist.equals("1") ) {
                    Intent in = new Intent(backlogi.this, transfer_home.class);
                    // transfer_home receives the DATA value from RESPONSE, while reg_cust receives
                    // the number that was searched.
                    in.putExtra("response", mobile_no);
                    startActivity(in);
                    finish();

                }
                else if (account_exist.equals("0"))
                {
                    Intent in = new Intent(backlogi.this, reg_cust.class);
                    in.putExtra("mob_no", searchMobile);
                    startActivity(in); finish();
                }
            }

        } catch (Exception e) {
            Log.i("Error","In parsejsondata");
            e.printStackTrace();
        }
    }

}
