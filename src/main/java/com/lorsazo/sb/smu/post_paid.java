/*
 * Submits a postpaid recharge once the user confirms it. onCreate calls spinner(), which posts
 * TOKENID and Mode to the Operator endpoint. data() puts the operator names into the spinner and
 * the matching codes into itemcode, and each selection copies one code into val. Tapping submit
 * locks the button and opens a yes/no dialog. Yes posts the code, amount, number and a fixed Crcle
 * value to RechargeCall, after which dt() shows the server message and unlocks the button; No
 * closes the screen.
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

public class post_paid extends AppCompatActivity {
    Button sub;
    EditText number,amount;
    /**
     * val holds the code of the selected operator and is written only by the spinner listener set
     * up in data().
     */
    String val,mode="POSTPAID";
    JSONArray operators;
    String error_code, statuscode, message;
    Spinner spinne;
    ArrayAdapter<String> adapter;
    ArrayList<String> listitems = new ArrayList<String>();
    /**
     * itemcode and listitems are parallel: the spinner position picks the operator code at the
     * same index. data() sizes itemcode to the operator list.
     */
    String[] itemcode = new String[50];
    /**
     * itemIndex is the write slot for itemcode during data(); after loading four operators it is
     * 4, equal to itemcode.length.
     */
    int itemIndex = 0;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_paid);
        sub = (Button) findViewById(R.id.rec_submitpost);
        number = (EditText) findViewById(R.id.m_nopost);
         progressDialog=new ProgressDialog(this);
        amount= (EditText) findViewById(R.id.amountpost);
        spinne=(Spinner) findViewById(R.id.operator_spinnerpost);
        spinner();
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks further taps until the reply, an error or a cancelled dialog re-enables
                // the button.
                sub.setClickable(false);
                AlertDialog.Builder builder=new AlertDialog.Builder(post_paid.this);
                // The dialog echoes the number as typed; the amount is not shown for confirmation.
                builder.setMessage("Mobile No :-"+number.getText()+"\n Confirm Recharge");
                // The request is built only on yes, so nothing is sent until the user confirms.
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String repoUrl = launcher_activity.globalurl.concat("RechargeCall");
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, repoUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    dt(response);
                                } else {
                                    sub.setClickable(true);
                                    Toast.makeText(post_paid.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                sub.setClickable(true);
                                Toast.makeText(post_paid.this, "Connection error", Toast.LENGTH_LONG).show();
                            }
                        }) {
                            /* This is the place where we define all the POST parameters */
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("TOKENID", login.tokendata);
                                // Operatorcode is val from the spinner, RCAmount and
                                // Rechargenumber are sent as typed, and Crcle is the same for
                                // every request.
                                params.put("Operatorcode",val);
                                params.put("RCAmount",amount.getText().toString());
                                params.put("Rechargenumber", number.getText().toString());
                                params.put("Crcle","19");
                                return params;
                            }

                        };
// Defining a Request Queue
                        RequestQueue requestQueue = Volley.newRequestQueue(post_paid.this);
// Adding the request to the request queue
                        requestQueue.add(stringRequest);
                    }
                });
                // No closes the whole screen rather than just the dialog, so the locked button is
                // never unlocked on this path.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Cancel fires on back or an outside tap, not on either button, so this covers
                // only dismissing the dialog without choosing.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sub.setClickable(true);
                    }
                });
                AlertDialog a=builder.create();
                a.show();

            }
        });
    }

    /**
     * Fetches the operators for the screen's mode, "POSTPAID" unless a subclass sets it. The reply goes to data() without a null check.
     */
    void spinner() {
        // Which operators come back depends on the Mode field posted with TOKENID.
        String repoUrl = launcher_activity.globalurl.concat("Operator");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, repoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null reply still reaches data() and fails inside its try, so it ends
                        // in the same "Something went wrong" toast as malformed JSON.
                        data(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(post_paid.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                })
        {
            /* This is the place where we define all the POST parameters */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TOKENID", login.tokendata);
                params.put("Mode", mode);
                return params;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }
    public void data(String result) {
        try {
            JSONObject reader = new JSONObject(result);
            error_code = reader.getString("ERROR");
            message= reader.getString("MESSAGE");
            statuscode = reader.getString("STATUSCODE");
            operators = reader.getJSONArray("Operator");
            // itemcode is resized to the operator count, so spinner positions map one to one: with
            // operators A, B and C, picking position 2 sets val to C's opcodenew.
            itemcode = new String[operators.length()];
            for (int i = 0; i < operators.length(); i++) {
                JSONObject row = operators.getJSONObject(i);
                itemcode[itemIndex] = row.getString("opcodenew");
                itemIndex++;
                // The name is added after the code, so if operatorname is missing, that code slot
                // is already written but no name is listed for it.
                listitems.add(row.getString("operatorname"));

            }
            // The adapter is built only after every row is read, so a parse failure leaves the
            // spinner without entries, and the catch says that something went wrong.
            adapter = new ArrayAdapter<>(this,R.layout.operator_layout,R.id.menu,listitems);
            spinne.setAdapter(adapter);
            spinne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?>parent, View view, final int position, long id) {
                    val = itemcode[position];

                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }catch (Exception e){
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reads ERROR and MESSAGE and re-enables the button only when MESSAGE is exactly "sucess"; any
     * other message, or a parse failure, leaves the button as it was.
     */
    public void dat1(String resp)  {
        try {
            JSONObject reader = new JSONObject(resp);
            error_code = reader.getString("ERROR");
            message=reader.getString("MESSAGE");
            Toast.makeText(this, message, Toast.LENGTH_LONG);
            if(message.equals("sucess")){
                sub.setClickable(true);
                Toast.makeText(this, "sucess", Toast.LENGTH_LONG);
            }else {
                Toast.makeText(this, "failed", Toast.LENGTH_LONG);
            }

        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }
    /**
     * The input fields are cleared before parsing, so they empty even when the reply is not valid
     * JSON. When ERROR or MESSAGE can't be read, the catch re-enables the button and says so.
     */
    public void dt(String resp){
        try{
            number.setText("");
            amount.setText("");
            JSONObject reader = new JSONObject(resp);
            // ERROR is stored but does not change the outcome: the button is unlocked and the
            // server's MESSAGE is shown whether the recharge succeeded or failed.
            error_code = reader.getString("ERROR");
            message = reader.getString("MESSAGE");
            sub.setClickable(true);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            sub.setClickable(true);
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }
}
