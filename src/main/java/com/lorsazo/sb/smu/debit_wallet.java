/*
 * Sends a wallet pull-out request for an agent picked from a member list. onCreate wires a confirm
 * dialog to the submit button and posts the token to MEMBERLIST. data() turns that reply into
 * spinner labels plus a parallel array of agent ids, and the spinner's selection stores the chosen
 * id in val. Confirming calls sub(), which posts the token, val and the typed amount to
 * WalletPulout. dat() then shows the server's message, clears the amount and makes the button
 * clickable again.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class debit_wallet extends AppCompatActivity {
    String error_code, message, statuscode;
    Spinner select1;
    Button amosubmit;
    EditText amount1;
    /**
     * Spinner position k maps to agentid[k], and agentitem[k] is the label for that position. data()
     * sizes the array to the member list.
     */
    String[] agentid = new String[50];
    /**
     * Spinner labels, one per member, in the same order as the ids in agentid.
     */
    ArrayList<String> agentitem = new ArrayList<>();
    /**
     * Counts the ids written so far and marks the next agentid slot to fill; data() sizes the
     * array as agentIndex plus the member count.
     */
    int agentIndex = 0;
    ArrayAdapter<String> agentAdapter;
    /**
     * Id of the selected agent, written by the spinner listener and read when sub() builds its
     * POST body; it is null until the spinner reports a selection.
     */
    String val;
    JSONArray members = null;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_wallet);
        progressDialog = new ProgressDialog(this);
        amount1 = findViewById(R.id.amount1);
        amosubmit = findViewById(R.id.amosubmit);
        select1 = findViewById(R.id.agent_select1);
        amosubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit stays disabled until the pull-out reply or error arrives, or the dialog
                // is cancelled.
                amosubmit.setClickable(false);
                // yes sends the pull-out through sub(), No closes the whole screen, and dismissing
                // the dialog without a choice only re-enables submit.
                AlertDialog.Builder op2 = new AlertDialog.Builder(debit_wallet.this);
                op2.setMessage("Confirm");
                op2.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        sub();
                    }
                });
                op2.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // No finishes the activity itself, not just the dialog, so the button is
                        // not re-enabled on this path.
                        finish();
                    }
                });
                op2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        amosubmit.setClickable(true);
                    }
                });
                AlertDialog alert2 = op2.create();
                alert2.show();
            }
        });
        progressDialog.show();
        // The member list is requested as soon as the screen opens, and the spinner fills in only
        // after the reply is parsed.
        String HttpUrl = launcher_activity.globalurl.concat("MEMBERLIST");
        // Emptied before the member request, so the labels start at index 0 alongside agentid.
        agentitem.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResponse) {
                        if (serverResponse != null) {
                            progressDialog.hide();
                            // The spinner and its listener are set up only inside data(), so val
                            // stays null if this reply never arrives.
                            data(serverResponse);
                        } else {
                            progressDialog.hide();
                            Toast.makeText(debit_wallet.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(debit_wallet.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // This endpoint receives the token under the key TOKENID, whereas sub() sends it
                // as Tokenid.
                params.put("TOKENID", login.tokendata);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    void sub() {
        // Reached only from the dialog's yes button, while submit is already disabled by the click
        // handler.
        progressDialog.show();
        String HttpUrl = launcher_activity.globalurl.concat("WalletPulout");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResponse) {
                        if (serverResponse != null) {
                            // On a parsed reply, dat() takes over re-enabling the button on both
                            // its success path and its catch path.
                            progressDialog.hide();
                            dat(serverResponse);
                        } else {
                            progressDialog.hide();
                            amosubmit.setClickable(true);
                            Toast.makeText(debit_wallet.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        amosubmit.setClickable(true);
                        Toast.makeText(debit_wallet.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body, so the amount is whatever the field holds at
                // send time and the agent is the one selected at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Tokenid", login.tokendata);
                params.put("Agent_id", val);
                params.put("Amount", amount1.getText().toString());
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    /**
     * Shows the server's MESSAGE, clears the amount field for the next entry and makes submit
     * clickable again.
     */
    public void dat(String serverResponse) {
        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            // getString throws if ERROR is missing. That skips the toast and the field reset; the
            // catch re-enables the button and says so.
            error_code = jsonObject.getString("ERROR");
            // MESSAGE is optional here: if it is absent the toast is empty rather than the parse
            // failing.
            message = jsonObject.optString("MESSAGE");
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            amount1.setText("");
            amosubmit.setClickable(true);

        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            amosubmit.setClickable(true);
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * getString and getJSONArray throw on any missing key; the catch only logs, and the spinner
     * then gets no adapter and stays empty.
     */
    public void data(String serverResponse) {
        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            error_code = jsonObject.getString("ERROR");
            message = jsonObject.getString("MESSAGE");
            statuscode = jsonObject.getString("STATUSCODE");
            members = jsonObject.getJSONArray("MEMBERLIST");
            // Resizes agentid to exactly agentIndex plus the member count; for example, with
            // agentIndex 0 and 4 members the 50-slot array becomes 4 slots, indices 0 to 3,
            // matching the four labels added below.
            agentid = java.util.Arrays.copyOf(agentid, agentIndex + members.length());
            for (int i = 0; i < members.length(); i++) {
                JSONObject obj = members.getJSONObject(i);
                agentid[agentIndex] = obj.optString("agent_id");
                agentIndex++;
                String agentName = obj.optString("agent_name");
                // The label is the agent name with the registered mobile number appended directly,
                // with no space or separator between them.
                String agentLabel = agentName.concat(obj.optString("agent_regmobile"));
                agentitem.add(agentLabel);
            }
            agentAdapter = new ArrayAdapter<String>(this, R.layout.operator_layout, R.id.menu, agentitem);
            select1.setAdapter(agentAdapter);
            select1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes agentid, which lines up with agentitem because both
                    // were filled in the same loop; the chosen id is also shown as a toast.
                    val = agentid[position];
                    Toast.makeText(debit_wallet.this, val, Toast.LENGTH_LONG).show();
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
}
