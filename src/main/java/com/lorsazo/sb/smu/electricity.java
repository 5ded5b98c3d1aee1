/*
 * Pays an electricity bill. It loads the ELECTRICITY operators into a spinner, asks for
 * confirmation with the bill number shown, then posts the operator code, amount and bill number to
 * the recharge endpoint. onCreate calls spinner(). data() fills itemcode and listitems, and the
 * selection listener stores the chosen code in val for rec() to send. dat() clears both inputs and
 * shows the server's MESSAGE, or a generic failure text when the reply cannot be read.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class electricity extends AppCompatActivity {
    String error_code, message, statuscode,operator,val;
    JSONArray operators = null;
    TextView billInput;
    TextView e_amount;
    /**
     * Next itemcode slot to fill; it starts at 0 for a new screen and advances once per operator
     * in data(), as a field rather than a loop local.
     */
    int itemIndex = 0;
    ProgressDialog progressDialog;
    /**
     * A field initializer, so the base URL is read when the activity object is built, before
     * onCreate.
     */
    String HttpUrl = launcher_activity.globalurl.concat("Operator");
    Button submit;
    Spinner spinne;
    /**
     * Spinner position k maps to itemcode[k], and listitems[k] is its label; data() replaces this
     * 50-slot array with one sized to the operator list.
     */
    String[] itemcode = new String[50];
    ArrayList<String> listitems = new ArrayList<>();
    ArrayAdapter<String> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        billInput = findViewById(R.id.e_no);
        e_amount=findViewById(R.id.e_amount);
        progressDialog = new ProgressDialog(this);
        submit = findViewById(R.id.e_submit);
        spinne = findViewById(R.id.operator_spinner);
        // The operator request is sent before the submit listener is attached, so the list loads
        // while the user fills in the form.
        spinner();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // yes sends the request through rec(), while No finishes the whole activity rather
                // than only closing the dialog.
                AlertDialog.Builder op2 = new AlertDialog.Builder(electricity.this);
                // Shows the bill number as currently typed; for example, 1234 gives "Bill No
                // :-1234" followed by a new line reading " Confirm Recharge".
                op2.setMessage("Bill No :-" +billInput.getText()+"\n Confirm Recharge");
                op2.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        rec();
                    }
                });
                op2.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
                AlertDialog alert2 = op2.create();
                alert2.show();
            }
        });
    }
    void spinner() {
        // The request goes to the Operator endpoint held in HttpUrl, and its reply is parsed by
        // data().
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResponse) {
                        if (serverResponse != null) {
                            progressDialog.hide();
                            data(serverResponse);
                        } else {
                            progressDialog.hide();
                            Toast.makeText(electricity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(electricity.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);
                // Mode ELECTRICITY selects this screen's operator list; the rest of the request
                // matches the DTH screen's.
                params.put("Mode", "ELECTRICITY");
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    public void data(String serverResponse) {
        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            // Any missing key among ERROR, MESSAGE, STATUSCODE and Operator throws; the catch only
            // logs, and the spinner then gets no adapter.
            error_code = jsonObject.getString("ERROR");
            message = jsonObject.getString("MESSAGE");
            statuscode = jsonObject.getString("STATUSCODE");
            operators = jsonObject.getJSONArray("Operator");
            itemcode = new String[operators.length()];
            for (int i = 0; i < operators.length(); i++) {
                JSONObject obj = operators.getJSONObject(i);
                // Starting from itemIndex 0, for example, 5 operators fill itemcode[0] to
                // itemcode[4] and leave itemIndex at 5, matching the five labels appended to
                // listitems.
                itemcode[itemIndex] = obj.getString("opcodenew");
                itemIndex++;
                listitems.add(obj.getString("operatorname"));
            }
            adapter = new ArrayAdapter<String>(this, R.layout.operator_layout, R.id.menu, listitems);
            spinne.setAdapter(adapter);
            spinne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position indexes itemcode, so the label the user picks and the
                    // code that gets sent share an index.
                    val = itemcode[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();

        }
    }

    void rec() {
        progressDialog.show();
        // Electricity payments use the same RechargeCall endpoint as the DTH screen; the operator
        // code in the body decides which service is charged.
        String Http = launcher_activity.globalurl.concat("RechargeCall");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Http,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResponse) {
                        if (serverResponse != null) {
                            progressDialog.hide();
                            dat(serverResponse);
                        } else {
                            progressDialog.hide();
                            Toast.makeText(electricity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(electricity.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);
                // val is null until the spinner reports a selection; like the other values, it is
                // read when Volley builds the body.
                params.put("Operatorcode", val);
                params.put("RCAmount", e_amount.getText().toString());
                params.put("Rechargenumber", billInput.getText().toString());
                // Crcle is sent as the constant 19 on every request; nothing on this screen
                // changes it.
                params.put("Crcle", "19");
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    public void dat(String serverResponse) {
        try {
            // Both inputs are cleared before parsing, so they end up empty after a successful
            // reply and also after one that fails to parse.
            billInput.setText("");
            e_amount.setText("");
            JSONObject jsonObject = new JSONObject(serverResponse);
            error_code = jsonObject.getString("ERROR");
            message = jsonObject.getString("MESSAGE");
            // STATUSCODE is read with optString, so a reply without it still reaches the toast.
            statuscode = jsonObject.optString("STATUSCODE");
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            // A reply that is not JSON, or that lacks ERROR or MESSAGE, gets this generic text
            // instead of the server's message.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

}
