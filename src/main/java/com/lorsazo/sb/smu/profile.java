/*
 * Shows the name, type, mobile number and balance that the home endpoint returns for the stored
 * token, and lets the user set a new password. onCreate calls retrieve(), which posts the token to
 * home and hands the reply to data() to fill four TextViews. The change button posts the token and
 * the trimmed text of new_password to Changepassword, and change() shows the MESSAGE of the reply.
 * Both requests show progressDialog and hide it on every response or error.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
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

import org.json.JSONObject;

public class profile extends AppCompatActivity{
    String statuscode="" ;
    String error_code="";
    String message="";
    Button change_btton;
    String mobilenumber="";
    String username="";
    String email="";
    String usertype="";
    String wbalance="";
    /**
     * Copied from login.tokendata when the activity object is built; the requests below read
     * login.tokendata directly instead.
     */
    String data=login.tokendata;
    EditText new_password;
    TextView pname;
    TextView pmob;
    TextView ptype;
    ProgressDialog progressDialog;
    TextView pbal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        change_btton =(Button)findViewById(R.id.change_pass);
        new_password = (EditText)findViewById(R.id.new_pass);
        pname=(TextView)findViewById(R.id.profile_name);
        ptype=(TextView)findViewById(R.id.profile_type);
        progressDialog=new ProgressDialog(profile.this);
        pmob=(TextView)findViewById(R.id.profile_No);
        pbal=(TextView)findViewById(R.id.profile_balance);
        // Profile loading is asynchronous, so the four views keep their layout text until data()
        // runs.
        retrieve();

        change_btton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is not disabled here, so each tap sends a separate Changepassword
                // request.
                progressDialog.show();
                String  HttpUrl = launcher_activity.globalurl.concat("Changepassword");
                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, HttpUrl, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null){
                            progressDialog.hide();
                            change(response);
                        }
                        else
                        {
                            progressDialog.hide();
                            Toast.makeText(profile.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(profile.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("TOKENID", login.tokendata);
                        // Trimmed, so leading and trailing spaces are not part of the new
                        // password; an empty field is sent as an empty string.
                        params.put("Newpass",new_password.getText().toString().trim());
                        return params;
                    }

                };
                RequestQueue requestQueue = Volley.newRequestQueue(profile.this);
                requestQueue.add(stringRequest);

            }

        });


    }

    /**
     * Records ERROR, STATUSCODE and MESSAGE in fields and shows MESSAGE.
     */
    public void change(String mdata) {
        try {
            // If any of the three keys is missing, getString throws before the toast and the catch
            // only logs, so the user sees nothing after the dialog hides.
            JSONObject json = new JSONObject(mdata);
            error_code=json.getString("ERROR");
            statuscode=  json.getString("STATUSCODE");
            message=  json.getString("MESSAGE");
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        } catch (Exception e) {

            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }


    void retrieve()
    {
        progressDialog.show();
        // Uses the same base URL as the password change, with home appended.
        String HttpUrl = launcher_activity.globalurl.concat("home");


        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, HttpUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null){
                    progressDialog.hide();
                    data(response);
                }
                else
                {
                    progressDialog.hide();
                    Toast.makeText(profile.this, "Something went wrong", Toast.LENGTH_LONG).show();

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.hide();
                Toast.makeText(profile.this, "Connection error", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);
                return params;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(profile.this);
        requestQueue.add(stringRequest);
    }


    public void data(String mdata) {
        try {
            JSONObject json = new JSONObject(mdata);
            // All eight keys must be present: getString throws on the first missing one before any
            // setText runs, so all four views stay as they were. For example, a reply lacking
            // EMAIL leaves the balance unshown even when WBalance is present.
            error_code=json.getString("ERROR");
            message=json.getString("MESSAGE");
            statuscode=  json.getString("STATUSCODE");
            mobilenumber=  json.getString("MOBILENUMBER");
            username=  json.getString("USERNAME");
            email= json.getString("EMAIL");
            usertype=  json.getString("USERTYPE");
            wbalance=  json.getString("WBalance");

            // Only name, type, mobile number and balance are displayed; email and the status
            // values are kept in fields only.
            pname.setText(username);
            ptype.setText(usertype);
            pmob.setText(mobilenumber);
            pbal.setText(wbalance);

        } catch (Exception e) {

            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }
}
