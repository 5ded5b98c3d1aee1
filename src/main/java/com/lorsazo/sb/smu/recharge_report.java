/*
 * Lists the user's recharge transactions page by page from the RechargeReport endpoint.
 * getReport() posts the token with PageNumber pageno + 1 and PageSize 10. data() appends each
 * returned record to nine parallel arrays at recordIndex, counts pages in pageno and sets a new
 * CustomAdapter that shows totalRecords rows from those arrays. The more button asks for the next
 * page and is unclickable while its request is pending. When either usertype field equals
 * retailer, a search button opens search_tran, and rows with status SUCCESS offer a complaint
 * button that opens complaint with that row's transaction ID and mobile number.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class recharge_report extends AppCompatActivity {
    String statuscode;
    String error_code;
    JSONArray records;
    ListView rep;
    FloatingActionButton search;
    int pageRecords;
    ProgressDialog progressDialog;
    Button but;

    /**
     * Parallel per-record arrays: index k in each holds one field of the k-th record received,
     * across all pages. Their fixed size of 10000 bounds how many records this screen can hold.
     */
    String date[] = new String[10000];
    String trans[] = new String[10000];
    String rch[] = new String[10000];
    String mobno1[] = new String[10000];
    String opera[] = new String[10000];
    String amou[] = new String[10000];
    String med[] = new String[10000];
    String sta[] = new String[10000];
    String oopid[] = new String[10000];
    /**
     * Number of rows the adapter shows. It grows by each page's length, in step with recordIndex,
     * so both equal the number of stored records.
     */
    public int totalRecords = 0;
    String message;

    /**
     * Next free index in the record arrays.
     */
    int recordIndex = 0;
    /**
     * Sent as PageSize on every request.
     */
    int pagesize = 10;
    /**
     * The number of pages loaded. It starts at 0 and grows when a page arrives, so the first
     * request sends PageNumber 1 and a resent request asks for the same page.
     */
    int pageno = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);

        progressDialog = new ProgressDialog(recharge_report.this);
        but = (Button) findViewById(R.id.more_butrec);

        // The first page loads asynchronously; the list stays empty until data() runs.
        getReport();

        // Either usertype field equal to retailer is enough; both are static fields of other
        // screens, and equals is called on them, so they must be non-null here.
        if (launcher_activity.usertype.equals("retailer") || login.usertype.equals("retailer")) {
            search = (FloatingActionButton) findViewById(R.id.search_trans);
            search.setVisibility(View.VISIBLE);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(recharge_report.this, search_tran.class);
                    startActivity(intent);

                }
            });
        }
    }

    public void getReport() {
        progressDialog.show();

        String HttpUrl = launcher_activity.globalurl.concat("RechargeReport");

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, HttpUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Made clickable before the null check, so the more button works again whatever
                // the reply held.
                but.setClickable(true);
                if (response != null) {
                    progressDialog.hide();
                    data(response);
                } else {
                    progressDialog.hide();
                    Toast.makeText(recharge_report.this, "Something went wrong", Toast.LENGTH_LONG).show();

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                but.setClickable(true);
                progressDialog.hide();
                Toast.makeText(recharge_report.this, "Connection error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);
                // pageno counts the pages already loaded, so this asks for the next one: after two
                // loaded pages it sends 3.
                params.put("PageNumber", String.valueOf(pageno + 1));
                params.put("PageSize", String.valueOf(pagesize));
                return params;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(recharge_report.this);
        requestQueue.add(stringRequest);
    }

    public void data(String mdata) {
        try {
            JSONObject json = new JSONObject(mdata);
            error_code = json.getString("ERROR");
            statuscode = json.getString("STATUSCODE");

            // optString returns the text null when REPORT is a JSON null, which is treated as no
            // more records. A missing REPORT gives an empty string, skips this branch and makes
            // getJSONArray throw into the catch.
            if (json.optString("REPORT").equals("null")) {
                but.setVisibility(View.INVISIBLE);
                Toast.makeText(recharge_report.this, "No Record Found ", Toast.LENGTH_LONG).show();
            } else {
                records = json.getJSONArray("REPORT");
                pageno++;
                pageRecords = records.length();
                // For a full page of 10 after one earlier page, pageRecords is 10 and totalRecords
                // goes from 10 to 20.
                totalRecords += pageRecords;
                for (int i = 0; i < records.length(); i++) {
                    JSONObject jsonObject = records.getJSONObject(i);
                    date[recordIndex] = jsonObject.optString("Date");
                    // TranscationID and MobileNO use getString, so a record missing either one
                    // ends the loop by throwing; the other fields use optString and become empty
                    // strings when missing.
                    trans[recordIndex] = jsonObject.getString("TranscationID");
                    rch[recordIndex] = jsonObject.optString("RechargeID");
                    mobno1[recordIndex] = jsonObject.getString("MobileNO");
                    opera[recordIndex] = jsonObject.optString("Operator");
                    amou[recordIndex] = jsonObject.optString("Amount");
                    sta[recordIndex] = jsonObject.optString("Status");
                    med[recordIndex] = jsonObject.optString("Medium");
                    oopid[recordIndex] = jsonObject.optString("OrignalOperatorId");
                    recordIndex++;
                }

                // 9999 is one below the array size; once that many records are stored, the more
                // button is hidden. For example, recordIndex 9990 after a page leaves it visible.
                if (recordIndex >= 9999) {
                    but.setVisibility(View.INVISIBLE);
                }
                rep = (ListView) findViewById(R.id.re123);
                // A fresh adapter per page. It reads the shared arrays by position, so earlier
                // pages stay in the list.
                CustomAdapter customAdapter = new CustomAdapter();
                rep.setAdapter(customAdapter);

            }
        } catch (Exception e) {

            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }

    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            // The row count is the running total, not the size of the last page.
            return totalRecords;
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
        public View getView(final int position, View view, ViewGroup parent) {
            // Each row is inflated anew; the view passed in is not reused.
            view = getLayoutInflater().inflate(R.layout.rechreport, null);
            TextView da, rtid, rechid, mobno, opera, oop, amou, mem, stat;

            da = (TextView) view.findViewById(R.id.da);
            rtid = (TextView) view.findViewById(R.id.rtid123);
            rechid = (TextView) view.findViewById(R.id.rechid);
            mobno = (TextView) view.findViewById(R.id.mobno123);
            opera = (TextView) view.findViewById(R.id.opera);
            oop = (TextView) view.findViewById(R.id.oop);
            amou = (TextView) view.findViewById(R.id.amou);
            mem = (TextView) view.findViewById(R.id.mem);
            stat = (TextView) view.findViewById(R.id.stat);
            Button complaint = (Button) view.findViewById(R.id.complaint);

            da.setText(date[position]);
            rtid.setText(trans[position]);
            rechid.setText(rch[position]);
            mobno.setText(mobno1[position]);
            opera.setText(recharge_report.this.opera[position]);
            amou.setText(recharge_report.this.amou[position]);
            mem.setText(med[position]);
            stat.setText(sta[position]);
            oop.setText(oopid[position]);
            // The more button gets its listener only here, when a row is drawn: each drawn row
            // sets the same listener again, and before any row exists the button has none.
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    but.setClickable(false);
                    // getReport() only queues the request; its reply or error makes the button
                    // clickable again.
                    getReport();
                }
            });


            // The complaint button shows only for rows whose status reads exactly SUCCESS, and
            // only for retailers; on other rows it keeps its layout visibility.
            if (stat.getText().equals("SUCCESS"))
            {
                if (launcher_activity.usertype.equals("retailer") || login.usertype.equals("retailer"))
                {
                    complaint.setVisibility(View.VISIBLE);
                    complaint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(recharge_report.this, complaint.class);
                            // position is final, so the listener sends this row's transaction ID
                            // and number, not those of a row drawn later.
                            intent.putExtra("txnid", trans[position]);
                            intent.putExtra("mobile_no", mobno1[position]);
                            startActivity(intent);
                        }
                    });
                }
            }


            return view;
        }
    }

}
