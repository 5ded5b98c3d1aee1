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
 * Fetches the token holder's complaints from ComplainList and shows one row of ten fields per
 * REPORT entry.
 */
public class complaint_list extends AppCompatActivity {
    String error_code;
    String message;
    JSONArray complaints;
    ListView complainview;
    /**
     * Static row count shared with the adapter. It is set from REPORT's length before the arrays
     * are filled.
     */
    public static int recordCount;
    String statuscode;
    ProgressDialog progressDialog;
    /**
     * Ten parallel arrays indexed by row, sized by data() to the REPORT length.
     */
    String[] compida = new String[50];
    String[] cdtaeq = new String[50];
    String[] cmoba = new String[50];
    String[] ctransa = new String[50];
    String[] camounta = new String[50];
    String[] cmessagea = new String[50];
    String[] cstatusa = new String[50];
    String[] cupdatea = new String[50];
    String[] cremarka = new String[50];
    String[] ccompstata = new String[50];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_list);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        final String HttpUrl = launcher_activity.globalurl.concat("ComplainList");
        StringRequest request = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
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
        RequestQueue requestQueue = Volley.newRequestQueue(complaint_list.this);
        requestQueue.add(request);
    }
    public void data(String response) {
        try {
            JSONObject FeedObject = new JSONObject(response);
            error_code = FeedObject.getString("ERROR");
            message = FeedObject.getString("MESSAGE");
            statuscode = FeedObject.getString("STATUSCODE");
            // optJSONArray yields null when REPORT is absent. The following length() call throws,
            // and the catch leaves the list without an adapter.
            complaints = FeedObject.optJSONArray("REPORT");
            recordCount = complaints.length();
            compida = new String[recordCount]; cdtaeq = new String[recordCount];
            cmoba = new String[recordCount]; ctransa = new String[recordCount];
            camounta = new String[recordCount]; cmessagea = new String[recordCount];
            cstatusa = new String[recordCount]; cupdatea = new String[recordCount];
            cremarka = new String[recordCount]; ccompstata = new String[recordCount];
            JSONObject jsonChildNode;
            int j = 0;
            for (int i = 0; i < complaints.length(); i++) {
                jsonChildNode = complaints.getJSONObject(i);
                // optString turns a missing key into "", so a missing field shows blank instead of
                // aborting the parse.
                compida[j] = jsonChildNode.optString("ComplainID");
                cdtaeq[j] = jsonChildNode.optString("Date");
                cmoba[j] = jsonChildNode.optString("MobileNo");
                ctransa[j] = jsonChildNode.optString("TransactionID");
                camounta[j] = jsonChildNode.optString("Amount");
                // The key read is "Massage". Lookups are exact, so a reply that uses "Message"
                // leaves this column blank.
                cmessagea[j] = jsonChildNode.optString("Massage");
                cstatusa[j] = jsonChildNode.optString("Status");
                cupdatea[j] = jsonChildNode.optString("UpdateDate");
                cremarka[j] = jsonChildNode.optString("Remark");
                ccompstata[j] = jsonChildNode.optString("ComplainStatus");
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
            // Inflated fresh for each row; the recycled view passed in is ignored.
            View view1 = getLayoutInflater().inflate(R.layout.viewcomplaintlayout, null);
            TextView cid = (TextView) view1.findViewById(R.id.ccompid);
            TextView dateq = (TextView) view1.findViewById(R.id.ccdate);
            TextView moba = (TextView) view1.findViewById(R.id.ccmobile);
            TextView transa = (TextView) view1.findViewById(R.id.cctransid);
            TextView amu = (TextView) view1.findViewById(R.id.ccamount);
            TextView mess = (TextView) view1.findViewById(R.id.ccmessage);
            TextView stat = (TextView) view1.findViewById(R.id.ccstatus);
            TextView ucpdateaq = (TextView) view1.findViewById(R.id.ccupdate);
            TextView remark = (TextView) view1.findViewById(R.id.ccremark);
            TextView compstata = (TextView) view1.findViewById(R.id.ccomplaintstatus);
            cid.setText(compida[i]);
            dateq.setText(cdtaeq[i]);
            moba.setText(cmoba[i]);
            transa.setText(ctransa[i]);
            amu.setText(camounta[i]);
            mess.setText(cmessagea[i]);
            stat.setText(cstatusa[i]);
            ucpdateaq.setText(cupdatea[i]);
            remark.setText(cremarka[i]);
            compstata.setText(ccompstata[i]);
            return view1;
        }
    }
}
