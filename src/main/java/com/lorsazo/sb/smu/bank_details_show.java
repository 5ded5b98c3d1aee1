/*
 * Fetches the user's saved bank accounts on open by POSTing the session token to the BankDetails
 * endpoint, keeping a progress dialog up until the reply or an error arrives. data() copies each
 * BANKLIST entry into six parallel string arrays, one slot per row, and then attaches
 * CustomAdapter. The adapter's getCount and getView read those arrays and the static recordCount.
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

public class bank_details_show extends AppCompatActivity {
    String error_code;
    String message;
    JSONArray banks;
    ListView repo;
    /**
     * Static, so the value is shared by every instance of this class; data() sets it before the
     * adapter is attached, and getCount reads it.
     */
    public static int recordCount;
    String statuscode;
    ProgressDialog progressDialog;
    /**
     * data() sizes each array to BANKLIST, and both data() and getView index them by row.
     */
    String[] bankIds=new String[50];
    String[] bankNames =new String[50];
    String[] ifscCodes =new String[50];
    String[] holderNames =new String[50];
    String[] accountNumbers =new String[50];
    String[] branches =new String[50];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details_show);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        final String HttpUrl = launcher_activity.globalurl.concat("BankDetails");
        StringRequest request = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    progressDialog.dismiss();
                    data(response);

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(bank_details_show.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(bank_details_show.this, "Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("TOKENID", login.tokendata);
                return map;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(bank_details_show.this);
        requestQueue.add(request);
    }
    public void data(String response)
    {
        try {
            JSONObject FeedObject = new JSONObject(response);
            error_code = FeedObject.getString("ERROR");
            message = FeedObject.getString("MESSAGE");
            statuscode = FeedObject.getString("STATUSCODE");
            // optJSONArray returns null when BANKLIST is missing or not an array; length() then
            // throws into the catch, so no adapter is set and the list stays empty.
            banks = FeedObject.optJSONArray("BANKLIST");
            recordCount = banks.length();
            // Arrays are reallocated to the exact row count. A reply with 3 banks gives arrays of
            // length 3, and getView is asked for rows 0 to 2 only.
            bankIds = new String[recordCount]; bankNames = new String[recordCount];
            ifscCodes = new String[recordCount]; holderNames = new String[recordCount];
            accountNumbers = new String[recordCount]; branches = new String[recordCount];
            JSONObject jsonChildNode;
            // j advances in step with i, so row j always holds entry j of BANKLIST.
            int j=0;
            for (int i = 0; i < banks.length(); i++) {
                // getJSONObject throws if an entry is not an object, which drops the whole list
                // rather than just that row.
                jsonChildNode = banks.getJSONObject(i);
                // optString fills a missing field with an empty string, so a row can show blank
                // cells instead of failing.
                bankIds[j] = jsonChildNode.optString("Bankid");
                bankNames[j] = jsonChildNode.optString("Bank_name");
                ifscCodes[j] = jsonChildNode.optString("IFSC");
                holderNames[j] = jsonChildNode.optString("Holder_name");
                accountNumbers[j] = jsonChildNode.optString("account_id");
                branches[j] = jsonChildNode.optString("Branch");
                j++;
            }
            // The adapter is attached only after every array slot has been written.
            repo = (ListView) findViewById(R.id.bankdet_list);
            CustomAdapter customAdapter = new CustomAdapter();
            repo.setAdapter(customAdapter);
        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordCount;
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return placeholders, so nothing outside getView can recover a
            // row's data.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View view1 = getLayoutInflater().inflate(R.layout.bklist, null);
            TextView bankId = (TextView) view1.findViewById(R.id.bnk_id);
            TextView bankName = (TextView) view1.findViewById(R.id.bnk_name);
            TextView ifsc = (TextView) view1.findViewById(R.id.bnk_ifsc);
            TextView holder =(TextView) view1.findViewById(R.id.bnk_holder);
            TextView accountNo = (TextView) view1.findViewById(R.id.bnk_Acno);
            TextView branch = (TextView) view1.findViewById(R.id.bnk_branch);
            // Each of the six TextViews is filled from the same index i in its matching array.
            bankId.setText(bankIds[i]);
            bankName.setText(bankNames[i]);
            ifsc.setText(ifscCodes[i]);
            holder.setText(holderNames[i]);
            accountNo.setText(accountNumbers[i]);
            branch.setText(branches[i]);
            return view1;
        }
    }

}
