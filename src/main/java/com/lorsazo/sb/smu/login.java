/*
 * Signs a user in and routes them to a profile screen. The floating button reads the trimmed
 * mobile number and password, and UserLogin posts them to the Login endpoint built from
 * launcher_activity.globalurl. validate then parses the JSON reply. On ERROR "0" the token is
 * saved under "globaltoken" in the default shared preferences and kept in the static tokendata,
 * which other screens send as Tokenid. The screen then finishes and opens retailer_profile or
 * md_profile with name, type, mobile and balance as extras. Any other ERROR shows a toast and
 * leaves the user here to try again.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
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

public class login extends AppCompatActivity {

    private EditText mobile_n;
    private EditText user_pass;
    FloatingActionButton login1;

    String MobileHolder;
    String PasswordHolder;
    /**
     * Static, so any class can read it; each parsed reply overwrites it, and it becomes "" when
     * USERTYPE is absent.
     */
    public static String usertype="";
    String error_code="";
    String statuscode="";
    String message="";
    String userid="";
    String mobilenumber="";
    String username="";
    String email="";
    String wbalance="";
    /**
     * Static because other screens send it as their Tokenid parameter. Each parsed reply
     * overwrites it, so a failed attempt without TOKENID leaves "". md_profile resets it to "" on
     * logout.
     */
    public static String tokendata="";
    /**
     * Built once, when the activity object is created, from whatever launcher_activity.globalurl
     * holds at that moment.
     */
    String  HttpUrl=launcher_activity.globalurl.concat("Login");
    ProgressDialog progressDialog;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
         requestQueue = Volley.newRequestQueue(this);
        // One dialog serves every attempt: UserLogin shows it and both callbacks dismiss it.
        progressDialog=new ProgressDialog(this);

        mobile_n=(EditText)findViewById(R.id.mobile_no);
        user_pass=(EditText)findViewById(R.id.user_password);
        login1=(FloatingActionButton)findViewById(R.id.login_button);

        Button but=(Button)findViewById(R.id.forget_password);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(login.this,forget_password.class);
                startActivity(i);
            }
        });


        Button but1=(Button)findViewById(R.id.contact_us);
        but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(login.this,contact_us.class);
                startActivity(i);
            }
        });


        login1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in fields rather than locals because getParams in UserLogin reads them
                // when Volley builds the body. Only surrounding spaces are removed, so " 98765 "
                // is sent as "98765". Empty input is sent as it is.
                MobileHolder = mobile_n.getText().toString().trim();
                PasswordHolder = user_pass.getText().toString().trim();
                UserLogin();

            }
        });

    }
    /**
     * Shows the wait dialog and queues a form POST. A non-null body goes to validate, and a
     * network or HTTP failure goes to the error listener, which shows "Connection error". Both
     * paths dismiss the dialog first.
     */
    public void UserLogin(){
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        // Any non-null body, even text that is not JSON, is passed to validate;
                        // only a null body gets the generic toast here.
                        if(response!= null) {

                            validate(response);

                        }
                        else
                        {
                            progressDialog.dismiss();
                            Toast.makeText(login.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(login.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The server receives the mobile number under "name" and the password under
                // "pass". Volley encodes them as the form body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", MobileHolder);
                params.put("pass", PasswordHolder);
                return params;
            }

        };

        // The screen's one queue, made in onCreate, sends every attempt.
        requestQueue.add(stringRequest);

    }


    /**
     * Parses the login reply into the fields and branches on the ERROR string. For example,
     * {"ERROR":"4","MESSAGE":"..","STATUSCODE":".."} stores the values, skips navigation and shows
     * "INVALID PASSWORD".
     */
    public void validate(String u)
    {
        try
        {
            JSONObject jobject =new JSONObject(u);

            // getString throws if ERROR, MESSAGE or STATUSCODE is absent: the catch then shows
            // nothing and the user stays on this screen. The fields that only a successful
            // sign-in carries read as "" when absent, so a failure reply still gets its message.
            error_code = jobject.getString("ERROR");
             tokendata = jobject.optString("TOKENID");
            message= jobject.getString("MESSAGE");
            statuscode = jobject.getString("STATUSCODE");
            userid= jobject.optString("USERID");
            mobilenumber= jobject.optString("MOBILENUMBER");
            username= jobject.optString("USERNAME");
            email= jobject.optString("EMAIL");
            usertype= jobject.optString("USERTYPE");
            wbalance= jobject.optString("WBalance");

            if (error_code.equals("0"))
            {
                // The token is saved before navigating; commit() writes synchronously, so the
                // value is stored before this screen finishes.
                SharedPreferences shared_for_data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor=shared_for_data.edit();
                editor.putString("globaltoken",tokendata);
                editor.commit();
                // Only the exact lowercase string "retailer" opens retailer_profile; "Retailer",
                // "" or any other type falls through to md_profile.
                if (usertype.equals("retailer"))
                {
                    // Calling finish() first drops the login screen from the back stack, so Back
                    // on the profile does not return here; startActivity still runs after it.
                    finish();
                    Intent intent=new Intent(this,retailer_profile.class);
                    intent.putExtra("u_name",username);
                    intent.putExtra("u_type",usertype);
                    intent.putExtra("m_no",mobilenumber);
                    intent.putExtra("balance",wbalance);
                    startActivity(intent);
                    Toast.makeText(this, "Welcome", Toast.LENGTH_LONG).show();

                }
                else
                {
                    finish();
                    Intent intent=new Intent(this,md_profile.class);
                    intent.putExtra("u_name",username);
                    intent.putExtra("u_type",usertype);
                    intent.putExtra("m_no",mobilenumber);
                    intent.putExtra("balance",wbalance);
                    Toast.makeText(this, "sucessfully login", Toast.LENGTH_LONG).show();
                    startActivity(intent);
                }


            }
            else if (error_code.equals("2"))
            {
                Toast.makeText(this, "USER INACTIVE", Toast.LENGTH_LONG).show();


            }
            else if (error_code.equals("3"))
            {
                Toast.makeText(this, "USER LOCKED", Toast.LENGTH_LONG).show();


            }
            else if (error_code.equals("4"))
            {
                Toast.makeText(this, "INVALID PASSWORD", Toast.LENGTH_LONG).show();


            }
            else if (error_code.equals("6"))
            {
                Toast.makeText(this, "RECORD DOESNOT EXIST", Toast.LENGTH_LONG).show();


            }
            else if (error_code.equals("13"))
            {
                Toast.makeText(this, "INVALID MOBILE NUMBER", Toast.LENGTH_LONG).show();


            }
            else if (error_code.equals("14"))
            {
                Toast.makeText(this, "PLEASE TRY AFTER SOME TIME", Toast.LENGTH_LONG).show();

            }
            else
            {
                // Any ERROR value not matched above, such as "1" or "5", lands here.
                Toast.makeText(this, "Login failed", Toast.LENGTH_LONG).show();


            }

        }
        catch (Exception e)
        {
            // A reply that fails to parse is only logged; the dialog is already dismissed, so the
            // user sees no message.
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }
}
