/*
 * Loads the fund request list for the token in login.tokendata from the server's FundRequestList
 * endpoint when the screen opens and shows it in a ListView. onCreate posts the token, data()
 * splits the FUNDLIST reply into parallel string arrays and sets recordCount, and CustomAdapter
 * draws one row per record from those arrays. The adapter is attached at the end of data() whether
 * parsing worked or not.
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

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class wallet_request_received extends AppCompatActivity {
/**
 * Shown once in onCreate and dismissed on any reply, since this screen sends only one request.
 */
ProgressDialog progressDialog;
    JSONArray fundRequests;
    /**
     * Starts at 0, so the list has no rows unless data() reads a FUNDLIST; getCount returns it.
     */
    public int recordCount;
    /**
     * Parallel columns indexed by row: entry i of every array comes from FUNDLIST element i. data()
     * sizes them to FUNDLIST.
     */
    String error_code,message, statuscode,wallid[]=new String[50],wallreq[]=new String[50],wallmem[]=new String[50],wallbank[]=new String[50],wallamo[]=new String[50],wallpay[]=new String[50],wallref[]=
                new String[50],wallstat[]=new String[50];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_request_received);
        progressDialog=new ProgressDialog(this);
        progressDialog.show();
        String url= launcher_activity.globalurl.concat("FundRequestList");
        StringRequest request=new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response!=null) {
                    progressDialog.dismiss();
                    data(response);
                }else{
                    progressDialog.dismiss();
                    Toast.makeText(wallet_request_received.this,"Something went wrong",Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(wallet_request_received.this,"Connection error",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<String, String>();
                // This endpoint takes the token under the upper-case key TOKENID.
                map.put("TOKENID",login.tokendata);
                return map;
            }
        };
        // The request starts as soon as the activity is created; data() runs on the main thread
        // when the reply comes back.
        RequestQueue requestQueue= Volley.newRequestQueue(wallet_request_received.this);
        requestQueue.add(request);
    }
    /**
     * getItem and getItemId carry nothing, so the rows depend only on the parallel arrays and on
     * recordCount.
     */
    class CustomAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count comes from recordCount alone, which data() sets to the arrays' length.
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and convertView is not reused; each view shows
            // the entries at this position.
            View view=getLayoutInflater().inflate(R.layout.wallet_rec,null);
            TextView wallid1=(TextView)view.findViewById(R.id.wid);
            TextView wreq=(TextView)view.findViewById(R.id.wreqt);
            TextView wmem=(TextView)view.findViewById(R.id.wmemt);
            TextView wamo=(TextView)view.findViewById(R.id.wamo);
            TextView wpay=(TextView)view.findViewById(R.id.wpaym);
            TextView wbank=(TextView)view.findViewById(R.id.wbank);
            TextView wref=(TextView)view.findViewById(R.id.wrefno);
            TextView wstat=(TextView)view.findViewById(R.id.wstat);

            wallid1.setText(wallid[position]);
            wreq.setText(wallreq[position]);
            wmem.setText(wallmem[position]);
            wamo.setText(wallamo[position]);
            wpay.setText(wallpay[position]);
            wbank.setText(wallbank[position]);
            wref.setText(wallref[position]);
            wstat.setText(wallstat[position]);
            return view;
        }
    }
    public void data(String response){
        try{
            JSONObject jsonObject=new JSONObject(response);
            // ERROR and STATUSCODE are read with optString, so their absence does not stop
            // parsing. A missing FUNDLIST throws before recordCount is set, which leaves the list
            // empty.
            error_code= jsonObject.optString("ERROR");
            statuscode= jsonObject.optString("STATUSCODE");
            fundRequests=jsonObject.getJSONArray("FUNDLIST");
            // E.g. a FUNDLIST of three objects gives recordCount 3, eight arrays of length 3, and
            // rows 0 to 2.
            recordCount = fundRequests.length();
            // Resizing replaces the 50-slot defaults, so the arrays match recordCount.
            wallid=new String[recordCount]; wallreq=new String[recordCount];
            wallmem=new String[recordCount]; wallbank=new String[recordCount];
            wallamo=new String[recordCount]; wallpay=new String[recordCount];
            wallref=new String[recordCount]; wallstat=new String[recordCount];
            for(int i=0;i<fundRequests.length();i++) {
                JSONObject jsonobject=fundRequests.getJSONObject(i);
                // optString gives an empty string for a missing key, so a record with gaps shows
                // blank fields instead of stopping the parse.
                wallid[i]=(jsonobject.optString("ID"));
                wallreq[i]=(jsonobject.optString("Request_time"));
                wallmem[i]=(jsonobject.optString("MemberType"));
                wallamo[i]=(jsonobject.optString("amount"));
                wallpay[i]=(jsonobject.optString("paymentmode"));
                wallbank[i]=(jsonobject.optString("Bank"));
                wallref[i]=(jsonobject.optString("Referenceno"));
                wallstat[i]=(jsonobject.optString("Status_type"));
            }
        }catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
        // Runs after the try/catch, so the list is attached even when parsing failed; a failure
        // inside the loop leaves recordCount rows with blank text where entries were not read.
        ListView listView=(ListView)findViewById(R.id.wflist);
        listView.setAdapter(new CustomAdapter());
    }
}
