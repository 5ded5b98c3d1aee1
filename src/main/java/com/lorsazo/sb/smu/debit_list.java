/*
 * Fetches the first page of debit transactions from the server and shows them as rows in a list.
 * onCreate shows a progress dialog and posts the token with page 1 and page size 20 through
 * Volley. The reply handler hides the dialog and passes the body to data(). data() copies each
 * DEBITLIST entry's seven fields into parallel arrays at the same index, then attaches
 * CustomAdapter, which reads those arrays by row position and takes its size from the shared
 * recordCount.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class debit_list extends AppCompatActivity {
    /**
     * Seven parallel arrays, one field each; index i in every array describes the same
     * transaction, the i-th entry of DEBITLIST.
     */
    String[] txnDates = new String[30];
    String[] userIds = new String[30];
    String[] userNames = new String[30];
    String[] mobileNumbers = new String[30];
    String[] amounts = new String[30];
    String[] txnTypes = new String[30];
    String[] balances = new String[30];
    /**
     * This is the row count that CustomAdapter reports. It is static, so every instance of this
     * screen shares it; data() resets it and sets it when a DEBITLIST array is parsed.
     */
    public static int recordCount;
    String error_code, message, statuscode;
    ProgressDialog progressDialog;

    /**
     * Holds the DEBITLIST array of the latest reply; optJSONArray leaves it null when the key is
     * missing or its value is not an array.
     */
    JSONArray entries = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_list);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // The endpoint is the shared base URL from launcher_activity with "Debitlist" appended.
        String HttpUrl = launcher_activity.globalurl.concat("Debitlist");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResponse) {
                        // Both branches hide the dialog before doing anything else, so it never
                        // stays up once a reply has arrived.
                        if (serverResponse != null) {
                            progressDialog.hide();
                            data(serverResponse);
                        } else {
                            progressDialog.hide();
                            Toast.makeText(debit_list.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or HTTP failure data() is never called, so the list gets no
                        // adapter and stays empty.
                        progressDialog.hide();
                        Toast.makeText(debit_list.this, "Connection error", Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so login.tokendata is read
                // at send time rather than when the request object is made.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Tokenid", login.tokendata);
                params.put("PageNumber","1");
                params.put("PageSize","20");
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    public void data(String serverResponse) {
        try {
            // Reset before parsing, so a reply that has no records or fails to parse shows zero
            // rows rather than a count left over from an earlier reply.
            recordCount = 0;
            JSONObject jsonObject = new JSONObject(serverResponse);
            error_code = jsonObject.optString("ERROR");
            statuscode = jsonObject.optString("STATUSCODE");
            entries = jsonObject.optJSONArray("DEBITLIST");
            // optString renders a JSON null as the text "null", so "DEBITLIST": null takes the
            // no-record branch. A missing key gives "" instead and goes to the else branch, where
            // entries is null and the length call throws into the catch with recordCount still 0.
            if (jsonObject.optString("DEBITLIST").equals("null")) {
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
            } else {
                // i advances in step with j and always equals it, so entry j fills slot j of every
                // array.
                int i = 0;
                // Set before the loop; for example, a reply with 3 entries makes getCount() return
                // 3, and rows 0 to 2 read slots 0 to 2.
                recordCount = entries.length();
                for (int j = 0; j < entries.length(); j++) {
                    JSONObject obj = entries.getJSONObject(j);
                    // optString yields "" for an absent field, so an entry without, for example,
                    // Balance shows an empty cell instead of aborting the parse.
                    txnDates[i] = obj.optString("Txn_Date");
                    userIds[i] = obj.optString("Userid");
                    userNames[i] = obj.optString("UserName");
                    mobileNumbers[i] = obj.optString("Mobile_No");
                    amounts[i] = obj.optString("Amount");
                    txnTypes[i] = obj.optString("Txn_Type");
                    balances[i] = obj.optString("Balance");
                    i = i + 1;
                }
            }

        } catch (Exception e) {
            // Parse failures are only logged; no message is shown to the user on this path.
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }

        // The adapter is attached on every path, including no-record and parse-error paths, with
        // the recordCount rows of this reply.
        ListView lv = findViewById(R.id.debli);
        lv.setAdapter(new CustomAdapter());
    }

    /**
     * Row position p shows slot p of each parallel array, and the row count is read from
     * recordCount each time the list asks for it.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordCount;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built from the arrays by position in getView, not through getItem or item
            // ids.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new creli row is inflated on every call instead of reusing convertView, so all
            // seven TextViews are looked up again for each row.
            convertView = getLayoutInflater().inflate(R.layout.creli, null);
            TextView crrtxtDates = convertView.findViewById(R.id.cda);
            TextView crruserIds = convertView.findViewById(R.id.cuid);
            TextView crruserNames = convertView.findViewById(R.id.cuna);
            TextView crrmobileNumbers = convertView.findViewById(R.id.cmbo);
            TextView crramounts = convertView.findViewById(R.id.camo);
            TextView crrtxnTypes = convertView.findViewById(R.id.ctyp);
            TextView crrbalances = convertView.findViewById(R.id.cbal);


            // Each view takes the same slot from its own array, so a single row shows one
            // transaction's fields side by side.
            crrtxtDates.setText(txnDates[position]);
            crruserIds.setText(userIds[position]);
            crruserNames.setText(userNames[position]);
            crrmobileNumbers.setText(mobileNumbers[position]);
            crramounts.setText(amounts[position]);
            crrtxnTypes.setText(txnTypes[position]);
            crrbalances.setText(balances[position]);


            return convertView;
        }
    }
}
