/*
 * Runs a data card recharge. onCreate calls spinner(), which posts the token with Mode DATACARD to
 * the Operator endpoint, and data() fills the spinner with operator names, keeping their codes in
 * itemcode so that a selection sets val. The submit button asks for confirmation showing the typed
 * number, and on yes rec() posts the token, operator code, amount, number and a fixed circle value
 * to RechargeCall. dat() then clears the fields and shows the server message, and the button stays
 * unclickable from the press until the reply, an error, or a cancelled dialog.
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

import com.android.volley.Request;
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

public class data_card extends AppCompatActivity {
    EditText datano, data_amount;
    Button submit;
    JSONArray operators;
    String statuscode, error_code, message;
    /**
     * Used by spinner(). rec() declares a local of the same name that hides this field.
     */
    String HttpUrl = launcher_activity.globalurl+"Operator" ;
    ProgressDialog progressDialog;
    /**
     * The opcodenew of the last selected operator, sent as Operatorcode by rec().
     */
    String val;
    Spinner spinne;
    ArrayAdapter<String> adapter;
    /**
     * The next write index into itemcode. It starts at 0, and data() increments it once per
     * operator without resetting it.
     */
    int itemCount = 0;
    /**
     * Filled in step with listitems using itemCount; data() sizes it to the operator list.
     */
    String[] itemcode = new String[50];
    ArrayList<String> listitems = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_card);
        datano = findViewById(R.id.datam_no);
        data_amount = findViewById(R.id.data_amount);
        submit = findViewById(R.id.data_submit1);
        progressDialog = new ProgressDialog(this);
        spinne = findViewById(R.id.operator_spinner1);
        // The operator list request starts as soon as the views are bound, before any button
        // press.
        spinner();
        submit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge reply or error, or a cancelled dialog, makes the button clickable
                // again. Answering "No" closes the screen instead.
                submit.setClickable(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(data_card.this);
                builder.setMessage("Mobile No :-" + datano.getText() + "\n Confirm Recharge");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // rec() leaves the button unclickable until its reply or error arrives.
                        rec();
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
                        submit.setClickable(true);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    void spinner() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        if (ServerResponse != null) {
                            progressDialog.hide();
                            data(ServerResponse);

                        } else {
                            progressDialog.hide();
                            Toast.makeText(data_card.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(data_card.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Tokenid", login.tokendata);
                params.put("Mode", "DATACARD");



                return params;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(data_card.this);
        requestQueue.add(stringRequest);
    }
    public void data(String response) {
        try {

            JSONObject jObject = new JSONObject(response);

            error_code = jObject.getString("ERROR");
            message = jObject.getString("MESSAGE");
            statuscode = jObject.getString("STATUSCODE");
            // getJSONArray throws when Operator is missing or not an array. The catch below then
            // shows a toast and the spinner is left without an adapter.
            operators = jObject.getJSONArray("Operator");
            // itemcode is replaced by an array exactly as long as the operator list, while
            // listitems keeps any earlier entries because data() never clears it.
            itemcode = new String[operators.length()];
            for (int i = 0; i < operators.length(); i++) {
                JSONObject jo = operators.getJSONObject(i);

                // getString throws for an operator missing opcodenew or operatorname. The
                // operators before it are already recorded, but the adapter is never set.
                itemcode[itemCount] = jo.getString("opcodenew");
                itemCount++;
                listitems.add(jo.getString("operatorname"));
            }
            adapter = new ArrayAdapter<String>(this, R.layout.operator_layout, R.id.menu,listitems);
            spinne.setAdapter(adapter);

            spinne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // val takes the operator code at the selected position, and that code is
                    // what rec() sends as Operatorcode.
                    val = itemcode[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception ex) {

            Log.i("Error", "In parsejsondata");
            ex.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }

    }
    void rec(){
        progressDialog.show();
        // This local shadows the HttpUrl field, so the operator list URL is not changed here.
        String HttpUrl = launcher_activity.globalurl + "RechargeCall";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        if (ServerResponse != null) {
                            progressDialog.hide();
                            dat(ServerResponse);
                        } else
                        {
                            progressDialog.hide();
                            submit.setClickable(true);
                            Toast.makeText(data_card.this,"Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        submit.setClickable(true);
                        Toast.makeText(data_card.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Tokenid", login.tokendata);
                // Every value is read in getParams at send time, so the number and amount are
                // whatever text is in the fields then.
                params.put("Operatorcode", val);
                params.put("RCAmount", data_amount.getText().toString());

                params.put("Rechargenumber", datano.getText().toString());
                // Sent as a fixed value and not taken from anything on the screen.
                params.put("Crcle", "19");
                return params;
            }

        };
        // Each request gets its own new queue.
        RequestQueue requestQueue = Volley.newRequestQueue(data_card.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Both fields are cleared before parsing. The button becomes clickable again after the JSON
     * parses, or in the catch, which says that a non-JSON reply went wrong.
     */
    public void dat(String response) {
        try {
            datano.setText("");
            data_amount.setText("");
            JSONObject jObject = new JSONObject(response);

            // optString turns a missing MESSAGE into "", so the toast can be empty without any
            // error.
            error_code = jObject.optString("ERROR");
            message = jObject.optString("MESSAGE");
            statuscode = jObject.optString("STATUSCODE");
            submit.setClickable(true);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();



        } catch (Exception ex) {

            Log.i("Error", "In parsejsondata");
            ex.printStackTrace();
            submit.setClickable(true);
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }
}
