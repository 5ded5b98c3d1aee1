/*
 * Lists credit transactions fetched from the Creditlist endpoint. onCreate posts the token with
 * page number 1 and page size 20, and data() parses CREDITLIST into seven parallel arrays, one per
 * column, and sets recordCount. CustomAdapter then renders row i from index i of every array. The
 * adapter is attached after parsing whatever the outcome, so after a failure it shows as many rows
 * as recordCount holds at that point.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class credit_list extends AppCompatActivity {
    String statuscode;
    String error_code;
    String message;
    JSONArray credits;
    /**
     * Each of these seven arrays holds one column, with row i at index i. They are sized for 30
     * rows, while the request asks for a page of 20.
     */
    String[] txnDates = new String[30];
    String[] userIds = new String[30];
    String[] userNames = new String[30];
    String[] mobileNumbers = new String[30];
    String[] amounts = new String[30];
    String[] txnTypes = new String[30];
    String[] balances = new String[30];
    ProgressDialog progressDialog;
    /**
     * Static, so the count is shared between instances. data() resets it, so a reply without
     * CREDITLIST shows no rows.
     */
    public static int recordCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_list);
        progressDialog =new ProgressDialog(credit_list.this);
        progressDialog.show();
        String HttpUrl = launcher_activity.globalurl+"Creditlist";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        if (ServerResponse != null) {
                            // This screen dismisses the dialog, where the other screens only hide
                            // it.
                            progressDialog.dismiss();
                            data(ServerResponse);

                        } else
                        {
                            progressDialog.dismiss();
                            Toast.makeText(credit_list.this,"Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Toast.makeText(credit_list.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TOKENID", login.tokendata);

                // The paging values are sent as strings, asking for the first page of up to 20
                // records.
                params.put("PageNumber","1");
                params.put("PageSize","20");
                return params;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(credit_list.this);
        requestQueue.add(stringRequest);
    }

    public void data(String response) {

        try {

            // Reset before parsing, so a reply that throws before the count is set shows an empty
            // list.
            recordCount = 0;
            JSONObject jObject = new JSONObject(response);

            // optString returns "" for a missing ERROR or STATUSCODE instead of throwing.
            error_code = jObject.optString("ERROR");
            statuscode = jObject.optString("STATUSCODE");
            credits = jObject.optJSONArray("CREDITLIST");
            // A JSON null comes back as the text "null". A missing key gives "" instead and goes
            // to the else branch, where credits is null and the throw is caught below.
            if(jObject.optString("CREDITLIST").equals("null")){
                Toast.makeText(this,"No Record Found",Toast.LENGTH_SHORT).show();
            }
            else{
                // The count is set before the loop fills the arrays, so a throw inside the loop
                // leaves recordCount at the full length with only some rows filled.
                recordCount = credits.length();
                int c = 0;
                // c and i advance together, so entry i goes to index i of each column array.
                for (int i = 0; i < credits.length(); i++) {
                    JSONObject jo = credits.getJSONObject(i);
                    txnDates[c] = jo.optString("Txn_Date");
                    userIds[c] = jo.optString("Userid");
                    userNames[c] = jo.optString("UserName");
                    mobileNumbers[c] = jo.optString("Mobile_No");
                    amounts[c] = jo.optString("Amount");
                    txnTypes[c] = jo.optString("Txn_Type");
                    balances[c] = jo.optString("Balance");
                    c++;
                }
            }

        } catch (Exception ex) {

            Log.i("Error", "In parsejsondata");
            ex.printStackTrace();
        }
        // This runs outside the try, after both success and failure, and replaces any adapter set
        // earlier.
        ListView im = (ListView) this.findViewById(R.id.cliview);
        im.setAdapter(new CustomAdapter());
    }


    /**
     * Row count comes from the static recordCount. getItem returns null and getItemId returns 0,
     * so rows carry no item objects or ids, and getView reads the column arrays directly.
     */
    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return recordCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row view is inflated on every call, and the recycled view passed in is not
            // reused.
            View myView = getLayoutInflater().inflate(R.layout.creli, null);
            TextView txnDate = myView.findViewById(R.id.cda);
            TextView userId = myView.findViewById(R.id.cuid);
            TextView userName = myView.findViewById(R.id.cuna);
            TextView mobileNumber = myView.findViewById(R.id.cmbo);
            TextView amount = myView.findViewById(R.id.camo);
            TextView txnType = myView.findViewById(R.id.ctyp);
            TextView balance = myView.findViewById(R.id.cbal);
            // Row i shows index i of each column array.
            txnDate.setText(txnDates[i]);
            userId.setText(userIds[i]);
            userName.setText(userNames[i]);
            mobileNumber.setText(mobileNumbers[i]);
            amount.setText(amounts[i]);
            txnType.setText(txnTypes[i]);
            balance.setText(balances[i]);
            return myView;
        }
    }
}
