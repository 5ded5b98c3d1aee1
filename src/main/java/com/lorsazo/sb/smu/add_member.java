/*
 * Registers a new member. Tapping the floating button calls add_mem(), which shows a progress
 * dialog and POSTs the trimmed name, mobile, email and password with the session token to the
 * Addmember endpoint. The reply goes to change(), which toasts the server MESSAGE and clears the
 * form; network errors only hide the dialog and show a toast.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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

public class add_member extends AppCompatActivity {
    FloatingActionButton add;
    EditText email,name,pass,mobile;
    String error_code= "";
    String statuscode= "";
    String message= "";
    ProgressDialog progressDialog;
    /**
     * Built when the activity object is constructed, so it uses the base URL as it stands at that
     * moment, not at each tap.
     */
    String HttpUrl=launcher_activity.globalurl.concat("Addmember");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        email=(EditText)findViewById(R.id.email_id1);
        name=(EditText)findViewById(R.id.new_name1);
        add=(FloatingActionButton) findViewById(R.id.add_member1);
        pass=(EditText)findViewById(R.id.new_password1);
        mobile=(EditText)findViewById(R.id.new_mobile1);
        progressDialog=new ProgressDialog(this);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              add_mem();
            }
        });
    }

    public void add_mem() {
        // Shown before queuing. Every listener path below hides it, whether the reply is null,
        // parsed or an error.
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null)
                {
                    progressDialog.hide();
                change(response);

                }else {
                    progressDialog.hide();
                    Toast.makeText(add_member.this,"Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(add_member.this,"Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> map = new HashMap<String, String>();
                map.put("TOKENID", login.tokendata);
                // Every field is trimmed, so leading or trailing spaces never reach the server and
                // a blank field goes as an empty string.
                map.put("Name", name.getText().toString().trim());
                map.put("Mobileno", mobile.getText().toString().trim());
                map.put("Email", email.getText().toString().trim());
                map.put("Password", pass.getText().toString().trim());
                return map;
            }

        };
        // Each call builds a new queue holding this single request.
        RequestQueue requestQueue = Volley.newRequestQueue(add_member.this);
        requestQueue.add(request);
    }
    public void change(String response) {
        try {
            JSONObject FeedObject = new JSONObject(response);
            // If ERROR, STATUSCODE or MESSAGE is missing, the catch runs before the clearing
            // below, so the typed values stay for another try.
            error_code = FeedObject.getString("ERROR");
            statuscode = FeedObject.getString("STATUSCODE");
            message = FeedObject.getString("MESSAGE");
            // The message is shown and the form is cleared whatever ERROR holds, so a rejected add
            // also empties the fields.
            Toast.makeText(add_member.this,message, Toast.LENGTH_LONG).show();
            name.setText("");
            pass.setText("");
            email.setText("");
            mobile.setText("");
        } catch (Exception e) {
            Log.i("Error","In parsejsondata");
            e.printStackTrace();
        }
    }
}
