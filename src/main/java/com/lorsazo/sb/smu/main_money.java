/*
 * Sends one money transfer to a beneficiary picked on the previous list screen. onCreate fills the
 * labels from the intent extras and from the static transfer_home.mmob. The submit button checks
 * that an amount was typed, then transfermoney posts the transfer form, with login.tokendata, to
 * the Moneytrasfer endpoint. change parses the JSON reply and shows its MESSAGE. The button stays
 * hidden from the tap until either callback shows it again.
 */
package com.lorsazo.sb.smu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class main_money extends AppCompatActivity {

    TextView bef_get_mob;
    TextView bef_acno1,bef_ifsc1,agent_mob;
    EditText bef_get_amo;
    RadioGroup imps_group;
    RadioButton savings,current,impstype,nefttype;
    Button final_submit;

    /**
     * The beneficiary code from the "benificary_code" extra, sent as Beneficiarycode; it is null
     * if the extra is missing.
     */
    String cod;
    String error_code="";
    String statuscode="";
    String message="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_money);

        agent_mob=(TextView)findViewById(R.id.agent_mob1);
        bef_acno1=(TextView)findViewById(R.id.bef_acno);
        bef_ifsc1=(TextView)findViewById(R.id.bef_ifsc);
        bef_get_mob =(TextView)findViewById(R.id.benefe_get_mob);
        bef_get_amo =(EditText)findViewById(R.id.bene_get_mon);
        imps_group=(RadioGroup)findViewById(R.id.radio_but);
        savings=(RadioButton)findViewById(R.id.savings);
        current=(RadioButton)findViewById(R.id.current);
        impstype=(RadioButton)findViewById(R.id.imps);
        nefttype=(RadioButton)findViewById(R.id.neft);
        final_submit=(Button)findViewById(R.id.transfer_money_but);


        // The agent mobile shown here is the same static value that getParams sends as MobileNo.
        agent_mob.setText(transfer_home.mmob);
        bef_acno1.setText(getIntent().getStringExtra("account_no"));
        bef_ifsc1.setText(getIntent().getStringExtra("ifsc"));

        bef_get_mob.setText(getIntent().getStringExtra("bef_no"));
         cod=getIntent().getStringExtra("benificary_code");


        final_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the button blocks a second tap until the reply or error arrives, so one
                // tap sends one transfer.
                final_submit.setVisibility(View.INVISIBLE);
                // Only emptiness is checked. "0", " " or "abc" passes and is sent as Amount
                // exactly as typed.
                if (bef_get_amo.getText().toString().isEmpty())
                {
                    Toast.makeText(main_money.this, "Enter Valid Amount", Toast.LENGTH_SHORT).show();
                    // The button must be restored here because no request goes out, so no callback
                    // will restore it.
                    final_submit.setVisibility(View.VISIBLE);

                }
                else
                {
                    transfermoney();

                }


            }
        });

    }

    public void transfermoney(){

        String http=launcher_activity.globalurl.concat("Moneytrasfer");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, http,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Shown again before parsing, so the user can retry whether or not the
                        // reply parses.
                        final_submit.setVisibility(View.VISIBLE);
                        if(response!= null) {
                            change(response);

                        }
                        else
                        {
                            Toast.makeText(main_money.this, response, Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final_submit.setVisibility(View.VISIBLE);
                        // Shows the Volley error's own string, which is not translated into a user
                        // message.
                        Toast.makeText(main_money.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {



                    // The radio buttons decide two fields. If savings is checked, Account_type is
                    // SAVINGS; otherwise it is CURRENT, even when neither button is checked. If
                    // impstype is checked, Transfertype is IMPS; otherwise it is NEFT. Reinitiate
                    // is always "FALSE". The beneficiary name and mobile are read again from the
                    // intent when the body is built.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Tokenid", login.tokendata);
                    params.put("MobileNo", transfer_home.mmob);
                    params.put("Beneficiarycode",cod);
                    params.put("Beneficiaryname", getIntent().getStringExtra("bef_name"));
                    params.put("Beneficiarymobile",getIntent().getStringExtra("bef_no"));
                    params.put("Account_no",bef_acno1.getText().toString());
                    params.put("Account_type",savings.isChecked()?"SAVINGS":"CURRENT");
                    params.put("IFSC",bef_ifsc1.getText().toString());
                    params.put("Amount",bef_get_amo.getText().toString());
                    params.put("Transfertype",impstype.isChecked()?"IMPS":"NEFT");
                    params.put("Reinitiate", "FALSE");

                    return params;
                }


        };

        // Each transfer gets a new queue rather than sharing one across taps.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        requestQueue.add(stringRequest);

    }

    /**
     * Parses a transfer reply. For example, {"ERROR":"0","STATUSCODE":"..","MESSAGE":"Done"}
     * stores the three values and shows "Done".
     */
    public void change(String response){

        try {
            JSONObject jobject =new JSONObject(response);
            error_code=jobject.getString("ERROR");
            statuscode=jobject.getString("STATUSCODE");
            message=jobject.getString("MESSAGE");

            // The server MESSAGE is shown whatever ERROR holds; error_code and statuscode are
            // stored but not acted on. If any of the three keys is missing, the reply itself is shown.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();


        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        }

    }
}
