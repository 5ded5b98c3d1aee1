/*
 * Collects a new beneficiary's mobile, name, account number and IFSC, plus an account type and a
 * transfer mode, and POSTs them with the session token and remitter id to the AddnewBenficiary
 * endpoint when the add button is tapped. Volley delivers the reply to change(), which parses the
 * JSON and, on a SUCCESS status, opens the otp screen with the new beneficiary's id and the
 * endpoint name for the next step. The three String fields hold the top-level codes from the
 * latest reply.
 */
package com.lorsazo.sb.smu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class add_beneficiery extends AppCompatActivity {
    EditText bemob,bename;
    RadioButton nef,imp,Savings,curr;
    Button addbef;
    EditText beacno,beifsc;
    /**
     * Filled by change() from the latest reply; they start empty and keep older values if parsing
     * stops before reaching them.
     */
    String error_code= "";
    String statuscode= "";
    String message= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beneficiery);

        bemob=(EditText)findViewById(R.id.bemob);
        bename=(EditText)findViewById(R.id.bename);
        imp=(RadioButton)findViewById(R.id.im);
        nef=(RadioButton)findViewById(R.id.ne);
        beacno=(EditText)findViewById(R.id.beacno);
        beifsc=(EditText)findViewById(R.id.beifsc);
        Savings=(RadioButton)findViewById(R.id.savin);
        curr=(RadioButton) findViewById(R.id.curr);
        addbef=(Button)findViewById(R.id.add_bef);

        addbef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the button stops a second submit while this one is in flight. change()
                // and the error listener show it again, so a failed add can be sent again.
                addbef.setVisibility(View.INVISIBLE);
                // Built on each tap from launcher_activity.globalurl, so a base URL changed
                // elsewhere is picked up on the next tap.
                final String HttpUrl=launcher_activity.globalurl.concat("AddnewBenficiary");
                StringRequest request = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The raw reply is toasted after change() returns, so a successful add
                        // shows the server message first and then the raw JSON.
                        if (response != null) {
                            change(response);
                            Toast.makeText(add_beneficiery.this,response, Toast.LENGTH_LONG).show();
                        }
                        else {

                            Toast.makeText(add_beneficiery.this,response,Toast.LENGTH_LONG).show();
                        }}
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        addbef.setVisibility(View.VISIBLE);
                        Toast.makeText(add_beneficiery.this,error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when it builds the request body, so the text
                        // fields and radio states are read then rather than when the listener was
                        // created.
                        String bank_acttype="";
                        String transfer_type="";
                        Map<String, String> postdata = new HashMap<String, String>();
                        postdata.put("Tokenid", login.tokendata);
                        postdata.put("MobileNo", bemob.getText().toString());
                        postdata.put("Beneficiaryname", bename.getText().toString());
                        // Any state other than Savings checked, including neither button checked,
                        // sends CURRENT.
                        if (Savings.isChecked())
                        {
                            bank_acttype="SAVINGS";
                        }
                        else
                        {
                            bank_acttype="CURRENT";
                        }
                        // Likewise IMPS goes only when that button is checked; otherwise NEFT is
                        // sent, so an unchecked pair means NEFT.
                        if (imp.isChecked())
                        {
                            transfer_type="IMPS";
                        }
                        else
                        {
                            transfer_type="NEFT";
                        }
                        postdata.put("Benftype",transfer_type);
                        postdata.put("Account_no", beacno.getText().toString());
                        postdata.put("Account_type", bank_acttype);
                        postdata.put("IFSC", beifsc.getText().toString());
                        // Remitterid is read from a static on transfer_home, so the request
                        // carries whatever remitter that screen last stored.
                        postdata.put("Remitterid",transfer_home.remitter );
                        return postdata;
                    }

                };
                // A new RequestQueue is created on each tap and holds just this one request.
                RequestQueue requestQueue = Volley.newRequestQueue(add_beneficiery.this);
                requestQueue.add(request);
            }
        });
    }
    /**
     * Expects top-level ERROR, STATUSCODE, MESSAGE and a RESPONSE object. A missing key throws and
     * lands in the catch, which logs and shows the add button again.
     */
    public void change(String response) {
        try {
            JSONObject FeedObject = new JSONObject(response);
            error_code = FeedObject.getString("ERROR");
            statuscode = FeedObject.getString("STATUSCODE");
            message = FeedObject.getString("MESSAGE");
            // The button returns once the three top-level keys parse and before RESPONSE is read,
            // so a failure in the nested part still leaves it visible.
            addbef.setVisibility(View.VISIBLE);
            JSONObject inside = FeedObject.getJSONObject("RESPONSE");
            String status= inside.getString("STATUS");
            // Only the exact string SUCCESS counts. A success shows the inner RESPONSE.MESSAGE,
            // while any other status shows the top-level MESSAGE instead.
            if (status.equals("SUCCESS"))
            {
                 String res = inside.getString("MESSAGE");
                Toast.makeText(this,res,Toast.LENGTH_LONG).show();
                Intent intent=new Intent(add_beneficiery.this,otp.class);
                // The id sits at RESPONSE.DATA.beneficiary.id; if any level is absent, the
                // exception skips startActivity, so no otp screen opens even though the success
                // toast has already shown.
                JSONObject data = inside.getJSONObject("DATA");
                JSONObject beneficiary = data.getJSONObject("beneficiary");
                String beid=beneficiary.getString("id");
                intent.putExtra("beid",beid);
                // The endpoint name travels as the url extra next to beid for the otp screen.
                intent.putExtra("url","AddBeneficaryVarifyotp");
                startActivity(intent);


            }
            else
            {
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.i("Error","In parsejsondata");
            e.printStackTrace();
            addbef.setVisibility(View.VISIBLE);
        }
    }
}
