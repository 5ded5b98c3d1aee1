/*
 * Performs a DTH recharge. It loads the DTH operators into a spinner, then posts the chosen
 * operator code, amount and number to the recharge endpoint. onCreate calls spinner(), which posts
 * the token with Mode DTH. data() fills itemcode and listitems in the same order, and the
 * selection listener copies the chosen code into val. The submit button calls rec() directly, and
 * dat() shows the server's MESSAGE.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class dth_recharge extends AppCompatActivity {
    EditText numberInput;
    String val;
    String error_code,message,statuscode, operator;
    JSONArray operators = null;
    /**
     * Spinner position k maps to itemcode[k], and listitems[k] is its label. data() sizes
     * the array to the operator list.
     */
    String[] itemcode = new String[50];
    ArrayList<String> listitems = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * A field initializer, so launcher_activity.globalurl is read when the activity object is
     * constructed, before onCreate runs.
     */
    String HttpUrl= launcher_activity.globalurl.concat("Operator");
    Button submit;
    Spinner spinne;
    EditText damount;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth_recharge);
        numberInput = findViewById(R.id.dm_no);
        damount=findViewById(R.id.damount);
        progressDialog = new ProgressDialog(this);
        submit=findViewById(R.id.dthrec);
        spinne= findViewById(R.id.operator_spinner);
        // The operator list must arrive and the spinner must report a selection before val holds
        // an operator code for rec() to send.
        spinner();


    submit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The recharge is sent straight away, with no confirmation step and without disabling
            // the button while it is in flight.
            rec();
        }
    });
    }
    void spinner(){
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
                            Toast.makeText(dth_recharge.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(dth_recharge.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);
                // Mode tells the Operator endpoint which list to return; this screen asks for DTH.
                params.put("Mode","DTH");
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    public void data(String serverResponse) {
        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            // getString throws if ERROR, MESSAGE or STATUSCODE is missing, and getJSONArray throws
            // if Operator is missing or not an array; in either case the catch only logs and the
            // spinner gets no adapter.
            error_code = jsonObject.getString("ERROR");
            message = jsonObject.getString("MESSAGE");
            statuscode = jsonObject.getString("STATUSCODE");
            operators = jsonObject.getJSONArray("Operator");
            // Replaced by an array of exactly the operator count; for example, 6 operators give
            // slots 0 to 5, one per spinner label.
            itemcode = new String[operators.length()];
            // it starts at 0 on every call and advances in step with i, so the code for operator i
            // lands in itemcode[i].
            int it = 0;
            for (int i = 0; i < operators.length(); i++) {
                JSONObject obj = operators.getJSONObject(i);
                // getString makes any operator lacking opcodenew or operatorname abort the whole
                // parse before the adapter is set, so no partial list is shown.
                itemcode[it] = obj.getString("opcodenew");
                it++;
                listitems.add(obj.getString("operatorname"));
            }
            adapter = new ArrayAdapter<String>(this, R.layout.operator_layout, R.id.menu, listitems);
            spinne.setAdapter(adapter);
            spinne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position indexes itemcode directly, because labels and codes
                    // were added in the same order.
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
    void rec(){
    progressDialog.show();
    // All recharges go to the shared RechargeCall endpoint; the operator code sent in the body
    // decides which service is charged.
    String Http= launcher_activity.globalurl.concat("RechargeCall");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Http,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResponse) {
                        if (serverResponse != null) {
                            progressDialog.hide();
                            dat(serverResponse);
                        } else {
                            progressDialog.hide();
                            Toast.makeText(dth_recharge.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(dth_recharge.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // These values are read when Volley builds the body, so the amount and number are
                // whatever the fields hold at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);
                params.put("Operatorcode", val);
                params.put("RCAmount", damount.getText().toString());
                params.put("Rechargenumber", numberInput.getText().toString());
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
            JSONObject jsonObject = new JSONObject(serverResponse);
            // A reply without ERROR or MESSAGE throws before the toast, so the user sees nothing
            // and the failure is only logged; STATUSCODE is optional.
            error_code = jsonObject.getString("ERROR");
            message = jsonObject.getString("MESSAGE");
            statuscode = jsonObject.optString("STATUSCODE");
            // The input fields keep their text after a reply, so the same number and amount can be
            // submitted again.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");

            e.printStackTrace();
        }
    }
}
