/*
 * Lets the user pick an agent and credit an amount to that agent. onCreate posts the token to the
 * MEMBERLIST endpoint, and data() turns the reply into a spinner of agent labels, keeping the
 * matching ids in agentid so that a selection sets val. The submit button asks for confirmation,
 * and on yes sub() posts the token, val and the typed amount to WalletTopup, and dat() shows the
 * server message. The button is made unclickable when pressed and becomes clickable again through
 * dat(), either failure path in sub(), or a cancelled dialog.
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

public class creadit_amount extends AppCompatActivity {
    Spinner agent;
    String error_code, statuscode,message;
    EditText camount;
    Button creditsub;
    JSONArray members;
    ProgressDialog progressDialog;
    ArrayAdapter<String> agentAdapter;
    /**
     * Holds ids in the same order as agentitem, so spinner position i maps to agentid[i]. data()
     * sizes it to the member list.
     */
    String[] agentid = new String[50];
    /**
     * The agent_id of the last selected spinner row, sent as Agent_id by sub().
     */
    String val;
    /**
     * The spinner labels, one per member, in the same order as agentid.
     */
    ArrayList<String> agentitem = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creadit_amount);
        camount = findViewById(R.id.camount);
        agent = findViewById(R.id.agent);
        creditsub = findViewById(R.id.creditsub1);
        // One dialog serves both the member list load and the top-up request.
        progressDialog = new ProgressDialog(this);
        creditsub.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-up reply or error, or a cancelled dialog, makes the button clickable
                // again. Answering "No" closes the screen instead.
                creditsub.setClickable(false);
                AlertDialog.Builder  builder = new AlertDialog.Builder(creadit_amount.this);
                builder.setMessage("Confirm");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sub() leaves the button unclickable until its reply or error arrives.
                        sub();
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
                        creditsub.setClickable(true);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Shown before the member list request and hidden by either of its listeners.
        progressDialog.show();
        String HttpUrl = launcher_activity.globalurl+"MEMBERLIST";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                         if (ServerResponse != null) {
                            progressDialog.hide();
                            data(ServerResponse);

                        } else
                        {
                            progressDialog.hide();
                            Toast.makeText(creadit_amount.this,"Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        Toast.makeText(creadit_amount.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TOKENID", login.tokendata);

                return params;
            }

        };
        // A new queue is created for each request this screen sends.
        RequestQueue requestQueue = Volley.newRequestQueue(creadit_amount.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the top-up. The parameters are read in getParams when Volley builds the body, so the
     * amount is whatever text is in the field at send time and val is whichever agent was last
     * selected.
     */
    void sub(){
        progressDialog.show();
        String HttpUrl = launcher_activity.globalurl+"WalletTopup";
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
                            creditsub.setClickable(true);
                            Toast.makeText(creadit_amount.this,"Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.hide();
                        creditsub.setClickable(true);
                        Toast.makeText(creadit_amount.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Keys are sent exactly as written. This request names the token Tokenid, while
                // the member list request uses TOKENID.
                params.put("Tokenid", login.tokendata);
                params.put("Agent_id",val);
                params.put("Amount",camount.getText().toString());
                return params;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(creadit_amount.this);
        requestQueue.add(stringRequest);
    }
    /**
     * Re-enables the button and clears the amount before it parses, so both happen even when the
     * reply is not JSON. A missing ERROR or MESSAGE throws, and the exception is only logged, so
     * no toast appears in that case.
     */
    public void dat(String response) {

        try {
            creditsub.setClickable(true);
            camount.setText("");
            JSONObject jObject = new JSONObject(response);

            error_code = jObject.getString("ERROR");
            message = jObject.getString("MESSAGE");
            Toast.makeText(this, message,Toast.LENGTH_LONG).show();


        } catch (Exception ex) {

            Log.i("Error", "In parsejsondata");
            ex.printStackTrace();
        }
    }
    /**
     * Builds the agent spinner from the MEMBERLIST array. agentitem is cleared first, so a repeat
     * call does not append duplicate labels, and agentid is replaced by an array exactly as long
     * as the member list. A missing key or a non-array list throws before the adapter is set,
     * which leaves the spinner without entries, and the error is only logged.
     */
    public void data(String response) {

        try {
            agentitem.clear();
            // c advances in step with i, so agentid[c] and agentitem's newest entry share one
            // index.
            int c = 0;
            JSONObject jObject = new JSONObject(response);

            error_code = jObject.getString("ERROR");
            message = jObject.getString("MESSAGE");
            statuscode = jObject.getString("STATUSCODE");
            members = jObject.getJSONArray("MEMBERLIST");
            agentid = new String[members.length()];
            for (int i = 0; i < members.length(); i++) {
                JSONObject jo = members.getJSONObject(i);
                // optString gives "" for a member without agent_id, and that "" is what val would
                // send.
                agentid[c]=  jo.optString("agent_id");
                c++;
                // The name and mobile are joined with no separator, so a name "A" and a mobile
                // "123" give the label "A123". A missing key adds "".
                String a = jo.optString("agent_name")+jo.optString("agent_regmobile");
                agentitem.add(a);
            }
            agentAdapter = new ArrayAdapter<String>(this, R.layout.operator_layout,R.id.menu, agentitem);
            agent.setAdapter(agentAdapter);
        // Spinner position i indexes agentid, which has one slot per list entry. Selecting the
        // third row, for example, sets val to agentid[2].
        agent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                val = agentid[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        } catch (Exception ex) {

            Log.i("Error", "In parsejsondata");
            ex.printStackTrace();
        }
    }
}
