/*
 * Loads a report of transfer records from the DMTReport endpoint and shows them as a list. Each
 * record carries a date, request id, customer mobile, beneficiary, bank id, status and amount.
 * onCreate posts the TOKENID with Volley and passes the reply to data(). data() splits each REPORT
 * row into seven parallel string arrays and sets the static recordCount. CustomAdapter then reads
 * those arrays by position, so they and recordCount have to be filled before the adapter is
 * attached, which data() does as its last step.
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

/**
 * CustomAdapter is an inner class, so it reads this activity's arrays and recordCount directly
 * instead of receiving copies; data() replaces them before it attaches a new adapter.
 */
public class money_histo extends AppCompatActivity {
/**
 * These are parallel column arrays: index i in each holds one field of report row i. data() sizes
 * them to the REPORT length.
 */
String[]dates =new String[50];
    String[]requestIds =new String[50];
    String[]customerMobiles =new String[50];
    String[]beneficiaries =new String[50];
    String[]bankIds =new String[50];
    String[]statuses =new String[50];
    String[]amounts =new String[50];
    /**
     * data() stores ERROR and STATUSCODE here, but neither value decides what the list shows.
     */
    String error_code,message,statuscode;
    JSONArray records;
    ProgressDialog progressDialog;
    // number of report rows shown by the list adapter
    public static int recordCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_histo);
        // The dialog is shown before the request is queued, and both reply paths hide it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();


        // The endpoint is the shared base URL plus "DMTReport", and the only POST field is TOKENID
        // from login.tokendata.
        String repoUrl = launcher_activity.globalurl.concat("DMTReport");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, repoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers onResponse on the main thread, so data() can touch views
                        // directly.
                        if(response!=null){
                            progressDialog.hide();
                            data(response);
                        }else {
                            progressDialog.hide();
                            Toast.makeText(money_histo.this, response, Toast.LENGTH_LONG).show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        // On a network or HTTP failure only the error text is shown, and data() is
                        // never called, so the list gets no adapter.
                        Toast.makeText(money_histo.this,error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            /* This is the place where we define all the POST parameters */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TOKENID",login.tokendata);

                return params;
            }

        };
// Defining a Request Queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
// Adding the request to the request queue
        requestQueue.add(stringRequest);

        progressDialog.dismiss();

    }
    /**
     * Parses the report JSON into the column arrays, then binds the list. ERROR and STATUSCODE use
     * optString, so a missing key gives an empty string instead of an exception. A missing REPORT
     * array throws and is only logged, and the list is then empty.
     */
    public void data(String result) {
        try {
            JSONObject reader = new JSONObject(result);
            error_code = reader.optString("ERROR");
            statuscode = reader.optString("STATUSCODE");
            // j advances in step with i, so row i lands in slot i of every array; with three rows,
            // slots 0, 1 and 2 are filled.
            int j=0;
            // The reset comes before getJSONArray, so a reply without REPORT leaves the shared
            // static count at zero rather than at an earlier screen's value.
            recordCount=0;
            records = reader.getJSONArray("REPORT");
            recordCount=records.length();
            // Reallocating to the exact row count replaces the 50-slot defaults, so a report
            // longer than 50 rows still fits and getCount never exceeds the array length.
            dates=new String[recordCount]; requestIds=new String[recordCount];
            customerMobiles=new String[recordCount]; beneficiaries=new String[recordCount];
            bankIds=new String[recordCount]; statuses=new String[recordCount];
            amounts=new String[recordCount];
            for (int i = 0; i < records.length(); i++) {
                JSONObject row = records.getJSONObject(i);
                // optString turns a missing field into an empty string, so a row that lacks a key
                // still shows, with that cell blank.
                dates[j] = row.optString("Date");
                requestIds[j] = row.optString("dmrrequesttxnid");
                customerMobiles[j] = row.optString("cusmobiloeno");
                beneficiaries[j] = row.optString("Beneficiary");
                bankIds[j] = row.optString("dmrbankid");
                statuses[j] = row.optString("statusdes");
                amounts[j] = row.optString("amount");
                j++;
            }
        }catch (Exception e){
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
        // The adapter is attached even when parsing threw, and getCount then returns whatever
        // recordCount holds at that point.
        ListView lst= (ListView)findViewById(R.id.menelis);
        CustomAdapter adp=new CustomAdapter();
        lst.setAdapter(adp);
    }
    class CustomAdapter extends BaseAdapter{


        @Override
        public int getCount() {

            // The count comes from the static recordCount set in data(), which also sizes the
            // arrays.
            return recordCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new moneyhi row and fills its seven TextViews from the arrays
            // at position, which runs from 0 to recordCount-1.
            View v =getLayoutInflater().inflate(R.layout.moneyhi, null);
            TextView modate=(TextView)v.findViewById(R.id.modate);
            TextView moid=(TextView)v.findViewById(R.id.moid);
            TextView  momob=(TextView)v.findViewById(R.id.momob);
            TextView mobene=(TextView)v.findViewById(R.id.mobene);
            TextView  mobid=(TextView)v.findViewById(R.id.mobid);
            TextView  mostatus=(TextView)v.findViewById(R.id.mostatus);
            TextView moamount=(TextView)v.findViewById(R.id.moamount);
           modate.setText(dates[position]);
            moid.setText(requestIds[position]);
            momob.setText(customerMobiles[position]);
            mobene.setText(beneficiaries[position]);
            mobid.setText(bankIds[position]);
            moamount.setText(amounts[position]);
            mostatus.setText(statuses[position]);
            return v;
        }
    }
}
