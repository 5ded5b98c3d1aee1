/*
 * Lists the user's complaints. On open it POSTs the session token to the ComplainList endpoint
 * while a progress dialog is shown, and data() copies each REPORT entry into ten parallel string
 * arrays before attaching CustomAdapter. The adapter builds one row per entry, filling ten
 * TextViews from the same index of those arrays, and takes its row count from the static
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class complaint_list extends AppCompatActivity {
    String error_code;
    String message;
    JSONArray complaints;
    ListView complainview;
    /**
     * Static and shared by every instance; data() sets it before resizing the arrays, and getCount
     * reads it.
     */
    public static int recordCount;
    String statuscode;
    ProgressDialog progressDialog;
    /**
     * Ten parallel arrays indexed by row, sized by data() to the REPORT length.
     */
    String[] complaintIds = new String[50];
    String[] dates = new String[50];
    String[] mobiles = new String[50];
    String[] transactionIds = new String[50];
    String[] amounts = new String[50];
    String[] messages = new String[50];
    String[] statuses = new String[50];
    String[] updateDates = new String[50];
    String[] remarks = new String[50];
    String[] complaintStatuses = new String[50];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_list);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        final String HttpUrl = launcher_activity.globalurl.concat("ComplainList");
        // Volley delivers both listeners on the main thread, so data() can touch the views
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    // Every path through the listeners hides the dialog, whether or not the reply
                    // parses.
                    progressDialog.hide();
                    data(response);
                } else {
                    progressDialog.hide();
                    Toast.makeText(complaint_list.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(complaint_list.this, "Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("TOKENID", login.tokendata);
                return map;
            }
        };
        // A new queue is built for this single request.
        RequestQueue requestQueue = Volley.newRequestQueue(complaint_list.this);
        requestQueue.add(request);
    }
    public void data(String response) {
        try {
            JSONObject FeedObject = new JSONObject(response);
            // ERROR, MESSAGE and STATUSCODE are required; if any is missing, the catch runs and no
            // list is shown, even when REPORT is present.
            error_code = FeedObject.getString("ERROR");
            message = FeedObject.getString("MESSAGE");
            statuscode = FeedObject.getString("STATUSCODE");
            // A missing or non-array REPORT yields null, and the length() call below throws into
            // the catch, leaving the screen blank.
            complaints = FeedObject.optJSONArray("REPORT");
            recordCount = complaints.length();
            // Each array is resized to the row count. For a REPORT of 4 entries, all ten arrays
            // have length 4 and getCount returns 4.
            complaintIds = new String[recordCount]; dates = new String[recordCount];
            mobiles = new String[recordCount]; transactionIds = new String[recordCount];
            amounts = new String[recordCount]; messages = new String[recordCount];
            statuses = new String[recordCount]; updateDates = new String[recordCount];
            remarks = new String[recordCount]; complaintStatuses = new String[recordCount];
            JSONObject jsonChildNode;
            int j = 0;
            // An empty REPORT gives a count of 0 and an empty list, not an error.
            for (int i = 0; i < complaints.length(); i++) {
                jsonChildNode = complaints.getJSONObject(i);
                // optString turns a missing key into an empty string, so an entry without, for
                // example, Remark shows a blank cell rather than failing.
                complaintIds[j] = jsonChildNode.optString("ComplainID");
                dates[j] = jsonChildNode.optString("Date");
                mobiles[j] = jsonChildNode.optString("MobileNo");
                transactionIds[j] = jsonChildNode.optString("TransactionID");
                amounts[j] = jsonChildNode.optString("Amount");
                // This column is read from the key Massage; an entry lacking that exact key leaves
                // it blank.
                messages[j] = jsonChildNode.optString("Massage");
                statuses[j] = jsonChildNode.optString("Status");
                updateDates[j] = jsonChildNode.optString("UpdateDate");
                remarks[j] = jsonChildNode.optString("Remark");
                complaintStatuses[j] = jsonChildNode.optString("ComplainStatus");
                j++;
            }
                // Attached after the loop, so every row below recordCount has been filled.
                complainview = (ListView) findViewById(R.id.viewcom);
                CustomAdapter customAdapter = new CustomAdapter();
                complainview.setAdapter(customAdapter);
            } catch(Exception e){
                Log.i("Error", "In parsejsondata");
                e.printStackTrace();
            }

        }

    /**
     * getCount returns recordCount. getItem and getItemId carry nothing, so item clicks get no row
     * data.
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
            // Each call inflates a new row layout and fills it from index i, which getCount keeps
            // below recordCount.
            View view1 = getLayoutInflater().inflate(R.layout.viewcomplaintlayout, null);
            TextView cid = (TextView) view1.findViewById(R.id.ccompid);
            TextView date = (TextView) view1.findViewById(R.id.ccdate);
            TextView moba = (TextView) view1.findViewById(R.id.ccmobile);
            TextView transa = (TextView) view1.findViewById(R.id.cctransid);
            TextView amu = (TextView) view1.findViewById(R.id.ccamount);
            TextView mess = (TextView) view1.findViewById(R.id.ccmessage);
            TextView stat = (TextView) view1.findViewById(R.id.ccstatus);
            TextView updateDate = (TextView) view1.findViewById(R.id.ccupdate);
            TextView remark = (TextView) view1.findViewById(R.id.ccremark);
            TextView complaintStatus = (TextView) view1.findViewById(R.id.ccomplaintstatus);
            // All ten cells read the same index, so the arrays must keep the same length and
            // order; data() ensures this by writing all ten for each entry.
            cid.setText(complaintIds[i]);
            date.setText(dates[i]);
            moba.setText(mobiles[i]);
            transa.setText(transactionIds[i]);
            amu.setText(amounts[i]);
            mess.setText(messages[i]);
            stat.setText(statuses[i]);
            updateDate.setText(updateDates[i]);
            remark.setText(remarks[i]);
            complaintStatus.setText(complaintStatuses[i]);
            return view1;
        }
    }
}
