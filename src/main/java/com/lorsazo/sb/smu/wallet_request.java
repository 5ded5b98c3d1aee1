/*
 * Collects a wallet request (recipient level, amount, payment mode, bank and reference number) and
 * posts it to the server's WalletRequst endpoint with Volley. The recipient choices depend on the
 * user type, and each recipient pick fetches BankDetails, which data() turns into the bank spinner
 * and the bankno ids. The picks are kept in toval, mval and bval, and wall() reads them when the
 * request is built, so a recipient and a bank list must be loaded first. Submitting goes through a
 * confirm dialog, and dat() shows the server's reply.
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

import com.android.volley.AuthFailureError;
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

public class wallet_request extends AppCompatActivity {
    EditText amount,ref;
    Spinner to,mode,bank;
    Button walletbut;
    /**
     * toval, mval and bval hold the current spinner picks that wall() sends; the other three keep
     * the last reply's ERROR, MESSAGE and STATUSCODE.
     */
    String toval,mval,message,error_code,statuscode,bval;
    ProgressDialog progressDialog;
    ArrayAdapter<String> toadapter,madapter,badapter;
    /**
     * toitems is filled in onCreate from the user type; mitems is the fixed list of payment modes.
     */
    ArrayList<String> toitems= new ArrayList<String>(),mitems=new ArrayList<String>();
    /**
     * BANKLIST array from the most recent BankDetails reply.
     */
    JSONArray banks;
    /**
     * Holds the bank ids, sized by data(). Index i matches entry i of banklist, so a bank spinner
     * position maps straight to its id.
     */
    String bankno[] =new String[50];
    /**
     * Bank names shown in the bank spinner; data() clears and refills it, and the adapter is built
     * over this same list.
     */
    ArrayList<String> banklist = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_request);
        walletbut=(Button)findViewById(R.id.wallet1r);
        amount=(EditText)findViewById(R.id.bamount);
        ref=(EditText)findViewById(R.id.bref);
        // One dialog serves both the BankDetails and the wallet requests; the callbacks use hide()
        // rather than dismiss(), so it can be shown again.
        progressDialog=new ProgressDialog(this);

        mode=(Spinner)findViewById(R.id.select_mode);
        to=(Spinner)findViewById(R.id.to);
        bank=(Spinner)findViewById(R.id.select_bank);
        walletbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable until the wallet request's reply or error arrives,
                // or the dialog is cancelled.
                walletbut.setClickable(false);
                // Yes sends the request, No closes the whole activity with finish(), and
                // cancelling (back or a touch outside) makes the button clickable again.
                AlertDialog.Builder builder= new AlertDialog.Builder(wallet_request.this);
                builder.setMessage("Confirm");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wall();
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
                        walletbut.setClickable(true);
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });
        // A match on either class's usertype is enough, e.g. a retailer gets Distributor and
        // Master, a distributor gets Master and Admin, any other type gets only Admin.
        if (login.usertype.equals("retailer") || launcher_activity.usertype.equals("retailer")){
            toitems.clear();
            toitems.add("Distributor");
            toitems.add("Master");
        }else if(login.usertype.equals("distributor") || launcher_activity.usertype.equals("distributor")){
            toitems.add("Master");
            toitems.add("Admin");
        }else{
            toitems.add("Admin");
        }
        // These strings are sent unchanged as the Mode parameter.
        mitems.add("cash deposit");
        mitems.add("check deposit");
        mitems.add("imps");
        mitems.add("atm transfer");
        toadapter= new ArrayAdapter<String>(this,R.layout.operator_layout,R.id.menu,toitems);
        to.setAdapter(toadapter);
        // Spinner also reports its first item once laid out, so the bank list for the first
        // recipient loads without a tap, and each later change reloads it.
        to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                toval=(String) parent.getItemAtPosition(position);
                progressDialog.show();
                String url= launcher_activity.globalurl.concat("BankDetails");
                StringRequest request=new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both branches hide the dialog; only a non-null body goes on to data().
                        if(response!=null) {
                            progressDialog.hide();
                            data(response);
                        }else{
                            progressDialog.hide();
                            Toast.makeText(wallet_request.this,"Something went wrong",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        Toast.makeText(wallet_request.this,"Connection error",Toast.LENGTH_LONG).show();
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map=new HashMap<String, String>();
                        map.put("Tokenid",login.tokendata);
                        map.put("RequestTo",toval);
                        return map;
                    }
                };
                // A new request queue is created for each lookup.
                RequestQueue requestQueue= Volley.newRequestQueue(wallet_request.this);
                requestQueue.add(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        madapter= new ArrayAdapter<String>(this,R.layout.operator_layout,R.id.menu,mitems);
        mode.setAdapter(madapter);
        // The first mode is reported once laid out, so mval starts as "cash deposit" without a
        // tap.
        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mval=(String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }
    /**
     * Parses the BankDetails reply and rebuilds the bank spinner. On a parse exception the bank
     * spinner is left empty with no bank chosen, and the user is told.
     */
    public void data(String response){
        try{
            // count moves in step with i, so bankno[k] and banklist entry k come from the same
            // BANKLIST object.
            int count=0;
            banklist.clear();
            // Clears the previous pick so the last recipient's bank id is not kept when the new
            // list is empty or parsing fails.
            bval=null;
            JSONObject jsonObject=new JSONObject(response);
            // getString throws when a key is missing, which sends control to the catch.
            error_code= jsonObject.getString("ERROR");
            message= jsonObject.getString("MESSAGE");
            statuscode= jsonObject.getString("STATUSCODE");
            // optJSONArray gives null when BANKLIST is absent, so banks.length() below throws and
            // the catch runs.
            banks=jsonObject.optJSONArray("BANKLIST");
            // Sized to exactly the number of banks in this reply.
            bankno=new String[banks.length()];

            for(int i=0;i<banks.length();i++) {
                JSONObject jsonobject=banks.getJSONObject(i);
                bankno[count]=(jsonobject.optString("Bankid"));
                count++;
                banklist.add(jsonobject.optString("Bank_name"));
            }

            // Each reply gets a new adapter; with a non-empty list the spinner selects position 0,
            // so bval becomes the first bank's id, e.g. two banks give bankno of length 2 and
            // picking position 1 sets bval to the second entry's Bankid.
            badapter= new ArrayAdapter<String>(this,R.layout.operator_layout,R.id.menu,banklist);
            bank.setAdapter(badapter);
            bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the field, so it always uses the array from the latest reply.
                    bval=bankno[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            // banklist was already cleared at the top, so notifying the old adapter makes a shown
            // spinner go empty.
            if (badapter!=null) badapter.notifyDataSetChanged();
            Toast.makeText(wallet_request.this,"Something went wrong",Toast.LENGTH_LONG).show();
        }
    }

        /**
         * Sends the wallet request; every path back, through dat() or the error branches, makes
         * the button clickable again.
         */
        void wall(){
        progressDialog.show();
        String url= launcher_activity.globalurl.concat("WalletRequst");
        StringRequest request=new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response!=null) {
                    progressDialog.hide();
                    dat(response);
                }else{
                    progressDialog.hide();
                    walletbut.setClickable(true);
                    Toast.makeText(wallet_request.this,"Something went wrong",Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                walletbut.setClickable(true);
                Toast.makeText(wallet_request.this,"Connection error",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<String, String>();
                map.put("Tokenid",login.tokendata);
                map.put("RequestTo",toval);
                map.put("Amount",amount.getText().toString());
                map.put("Mode",mval);
                map.put("Bankid",bval);
                map.put("RefrenceNo",ref.getText().toString());
                return map;
            }
        };
        // Like the bank lookup, this builds a new queue for the one request.
        RequestQueue requestQueue= Volley.newRequestQueue(wallet_request.this);
        requestQueue.add(request);
    }
        /**
         * Shows the server's MESSAGE whatever ERROR or STATUSCODE hold. Only the amount field is
         * cleared; the reference number stays. A reply that can't be read re-enables the button.
         */
        public void dat(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            error_code = jsonObject.getString("ERROR");
            message = jsonObject.getString("MESSAGE");
            statuscode = jsonObject.getString("STATUSCODE");
            // The amount is cleared after the message is shown, on any reply that parses.
            Toast.makeText(wallet_request.this,message,Toast.LENGTH_LONG).show();
            amount.setText("");
            walletbut.setClickable(true);

        }catch (Exception e){
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            walletbut.setClickable(true);
            Toast.makeText(wallet_request.this,"Something went wrong",Toast.LENGTH_LONG).show();
        }
    }
}
