/*
 * Files a complaint against a transaction. The screen shows the mobile_no extra and, on each tap
 * of the button, POSTs the session token, the txnid extra and the typed remark to the BookComplain
 * endpoint while a progress dialog is shown. data() parses the reply, clears the remark box and
 * toasts the server MESSAGE.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class complaint extends AppCompatActivity {
    String error_code;
    String message;
    String statuscode;
    ProgressDialog progressDialog;
    EditText ress;
    TextView mon;
    Button comp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        progressDialog = new ProgressDialog(this);
        ress = (EditText) findViewById(R.id.comp_res);
        mon = (TextView) findViewById(R.id.comp_mob);
        comp = (Button) findViewById(R.id.complaint_button);
        // The mobile number is only displayed; it is not part of the request.
        mon.setText(getIntent().getStringExtra("mobile_no"));
        comp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap queues its own request, and the dialog stays up until one of the
                // listeners hides it.
                progressDialog.show();
                final String HttpUrl = launcher_activity.globalurl.concat("BookComplain");
                StringRequest request = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            progressDialog.hide();
                            data(response);

                        } else {
                            progressDialog.hide();
                            Toast.makeText(complaint.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        Toast.makeText(complaint.this, "Connection Error", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("TOKENID", login.tokendata);
                        // The txnid extra is read from the launching intent when Volley builds the
                        // body, so the caller must supply it for the complaint to name a
                        // transaction.
                        map.put("Txnid",getIntent().getStringExtra("txnid"));
                        // The remark is sent exactly as typed, without trimming.
                        map.put("Remark", ress.getText().toString());
                        return map;
                    }
                };
                RequestQueue requestQueue = Volley.newRequestQueue(complaint.this);
                requestQueue.add(request);
            }
        });
    }
    public void data(String response)
    {
        try {
            JSONObject FeedObject = new JSONObject(response);
            error_code = FeedObject.getString("ERROR");
            statuscode = FeedObject.getString("STATUSCODE");
            message = FeedObject.getString("MESSAGE");
            // The remark box is cleared only after ERROR, STATUSCODE and MESSAGE all parse,
            // whatever ERROR holds; on a parse failure the text stays for another try.
            ress.setText("");
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }
}
