/*
 * Lets the user pick a prepaid operator and send a recharge for a mobile number and amount. On
 * creation, spinner() posts to the Operator endpoint with Mode PREPAID. data() then fills
 * listitems and the parallel itemcode array from the reply and binds them to the spinner, whose
 * selection stores the chosen code in val. The submit button asks for confirmation. recharge()
 * then posts val, the amount and the number to RechargeCall, and dt() clears the inputs and shows
 * the MESSAGE of the reply. The submit button is unclickable while a recharge is pending, and
 * every reply or error path of recharge() makes it clickable again.
 */
package com.lorsazo.sb.smu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class prepaid_recharge extends AppCompatActivity{
    Button sub;
    String statuscode,message,error_code;
    ProgressDialog progressDialog;
    ArrayAdapter<String> adapter;
    EditText number1;
    /**
     * Built once, when the activity object is created, from launcher_activity.globalurl, so it
     * uses whatever base URL that field holds at that moment.
     */
    String HttpUrl = launcher_activity.globalurl.concat("Operator");
     EditText  amount1;
    // Create arraylist to add items on it.
    ArrayList<String> listitems = new ArrayList<>();
    /**
     * itemcode[i] is the operator code for spinner position i and runs parallel to listitems.
     * data() sizes it to the operator list.
     */
    String[] itemcode = new String[50];
    /**
     * Next free slot in itemcode. data() advances it once per operator, in step with
     * listitems.add, so itemcode[i] and listitems.get(i) describe the same operator.
     */
    int itemIndex = 0;
    /**
     * Operator code of the current spinner choice, set by onItemSelected. recharge() sends it as
     * Operatorcode, so it stays null until the spinner reports a selection.
     */
    String val;
    JSONArray operators;
    Spinner spinne;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_recharge);
        sub = (Button) findViewById(R.id.rec_submit1);
        number1 = (EditText) findViewById(R.id.m_no1);
        progressDialog = new ProgressDialog(prepaid_recharge.this);
        amount1 = (EditText) findViewById(R.id.amount1);
        spinne = (Spinner) findViewById(R.id.operator_spinner1);
        // Operator loading is asynchronous: onCreate returns before the list arrives, and the
        // spinner stays empty until data() runs.
        spinner();
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the recharge reply or error arrives, or the dialog is
                // cancelled. Choosing "No" closes the screen rather than re-enabling it.
                sub.setClickable(false);
                android.app.AlertDialog.Builder builder=new AlertDialog.Builder(prepaid_recharge.this);
                builder.setMessage("Mobile No :-"+number1.getText().toString()+"\n Confirm Recharge");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the only path that sends the request; the button stays
                        // unclickable until recharge() gets a reply or an error.
                        recharge();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sub.setClickable(true);
                    }
                });
                AlertDialog d=builder.create();
                d.show();

            }
        });
    }
    void spinner()
    {
        // Shown before the request is queued and hidden on every outcome: the response listener
        // hides it before parsing, and the error listener hides it before its toast.
        progressDialog.show();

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
                    Toast.makeText(prepaid_recharge.this, "Something went wrong", Toast.LENGTH_LONG).show();

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed operator request leaves the spinner empty, and nothing here retries it.
                progressDialog.hide();
                Toast.makeText(prepaid_recharge.this, "Connection error", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, so the token is read at
                // send time. Mode is always PREPAID in this request.
                params.put("TOKENID", login.tokendata);
                params.put("Mode", "PREPAID");
                return params;
            }

        };

        // A new queue is created on every call rather than shared between requests.
        RequestQueue requestQueue = Volley.newRequestQueue(prepaid_recharge.this);
        requestQueue.add(stringRequest);
    }
    public void data(String mdata) {
        try {
            JSONObject json = new JSONObject(mdata);
            // getString throws if any of these keys is missing, so the operator loop never runs,
            // the spinner stays empty and the catch says that something went wrong.
            error_code=json.getString("ERROR");
            message=json.getString("MESSAGE");
            statuscode=  json.getString("STATUSCODE");
            operators = json.getJSONArray("Operator");
            // With 4 operators the array has slots 0 to 3, which itemIndex fills in order from its
            // current value.
            itemcode = new String[operators.length()];
            for (int i = 0; i < operators.length(); i++) {
                JSONObject  jsonObject = operators.getJSONObject(i);
                // opcodenew goes into itemcode and operatorname into listitems. If either key is
                // missing in some entry, getString throws, the loop stops and the adapter is never
                // set.
                itemcode[itemIndex] = jsonObject.getString("opcodenew");
                itemIndex++;
                listitems.add(jsonObject.getString("operatorname"));
            }
            // The adapter wraps listitems itself, so it shows the names in the order they were
            // added; R.id.menu is the TextView in operator_layout that receives each name.
            adapter = new ArrayAdapter<String>(this, R.layout.operator_layout, R.id.menu, listitems);
            spinne.setAdapter(adapter);
            spinne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes itemcode directly: choosing the third name (i = 2) stores
                    // itemcode[2], the opcodenew of the third operator.
                    val=itemcode[i];

                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {

            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            Toast.makeText(prepaid_recharge.this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    void recharge()
    {
        progressDialog.show();

        // RechargeCall is appended to the same base URL as the operator request.
        String rechargeUrl = launcher_activity.globalurl.concat("RechargeCall");

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, rechargeUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null){
                    progressDialog.hide();
                    // dt() handles server successes and server-reported errors alike, since it
                    // only shows MESSAGE.
                    dt(response);

                }
                else
                {
                    progressDialog.hide();
                    // The button is made clickable here and in the error listener because dt() is
                    // not reached on these paths.
                    sub.setClickable(true);
                    Toast.makeText(prepaid_recharge.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.hide();
                sub.setClickable(true);
                Toast.makeText(prepaid_recharge.this, "Connection error", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);
                // val is the code from the spinner; the amount and number are read exactly as
                // typed, without trimming or checks.
                params.put("Operatorcode",val);
                params.put("RCAmount",amount1.getText().toString());
                params.put("Rechargenumber",number1.getText().toString());
                // Crcle is always sent as the literal 19, whatever number was entered.
                params.put("Crcle",  "19");
                return params;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(prepaid_recharge.this);
        requestQueue.add(stringRequest);
    }

    public void dt(String mdata) {
        try {
            // The inputs are cleared before parsing, so they are empty even when the reply cannot
            // be parsed.
            number1.setText("");
            amount1.setText("");
            JSONObject json = new JSONObject(mdata);
            error_code=json.getString("ERROR");
            message=json.getString("MESSAGE");
            // Reached only if both ERROR and MESSAGE parse; otherwise the catch re-enables the
            // button and says so.
            sub.setClickable(true);
            Toast.makeText(prepaid_recharge.this, message, Toast.LENGTH_LONG).show();

        } catch (Exception e) {

            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            sub.setClickable(true);
            Toast.makeText(prepaid_recharge.this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }
}
