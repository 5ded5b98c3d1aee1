/*
 * Shows a paged transaction report. onCreate calls getdetails, which POSTs the session token with
 * a page number and size to the TransactionReport endpoint through Volley. The reply reaches data,
 * which copies each row's fields into parallel arrays at nextIndex, advances pageno and
 * totalCount, and rebinds the ListView with a new CustomAdapter. The adapter reads those arrays by
 * position up to totalCount, and while binding rows it wires the more button to request the next
 * page. The page number, the running counts and the arrays are shared by the request, the parser
 * and the adapter.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class transaction_histo extends AppCompatActivity {

    String message;
    String error_code;
    String statuscode;
    /**
     * Parallel arrays: the same index holds one row across all seven, filled in the order the
     * pages arrive.
     */
    String[] date = new String[100000];
    String[] trans = new String[100000];
    String[] openingBalances = new String[100000];
    String[] creditAmounts = new String[100000];
    String[] debitAmounts = new String[100000];
    String[] closingAmounts = new String[100000];
    String[] type = new String[100000];
    /**
     * Static, and set to the row count of the latest page only, not the running total.
     */
    public static int recordCount;
    /**
     * Rows loaded over all pages so far; the adapter reports this as its size.
     */
    public int totalCount = 0;
    /**
     * Next free slot in the arrays; it grows by the same row count as totalCount on each page.
     */
    int nextIndex = 0;
    /**
     * pageno counts pages loaded, 0 before the first reply, so the first request asks for page 1
     * with 10 rows.
     */
    int pagesize = 10;
    int pageno = 0;
    JSONArray records;
    ProgressDialog progressDialog;



    Button but;
    public void onBackPressed() {
        super.onBackPressed();
        totalCount = 0;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_histo);
        progressDialog = new ProgressDialog(transaction_histo.this);
        but = (Button) findViewById(R.id.more_but);
        // The first page is requested as soon as the layout and button exist, because the response
        // callbacks use both.
        getdetails();
    }
    /**
     * Shows the wait dialog, builds the POST with the token and paging parameters, and queues it.
     * The reply is handled later on the main thread by the listeners below.
     */
    public void getdetails() {


        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String url=launcher_activity.globalurl.concat("TransactionReport");
        StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The more button is made clickable again on a reply, so the next page can be
                // asked for.
                but.setClickable(true);
                if (response != null) {
                    progressDialog.hide();
                    data(response);

                } else {
                    progressDialog.hide();
                    Toast.makeText(transaction_histo.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                but.setClickable(true);
                progressDialog.hide();
                Toast.makeText(transaction_histo.this, "Connection error", Toast.LENGTH_LONG).show();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);
                // each request asks for the page after the last one loaded, also when Volley
                // resends it
                params.put("PageNumber", String.valueOf(pageno + 1));
                params.put("PageSize", String.valueOf(pagesize));
                return params;
            }
        };

        // A new queue is created for each call to getdetails.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
        progressDialog.dismiss();
    }

    public void data(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            error_code = obj.optString("ERROR");
            statuscode = obj.optString("STATUSCODE");
            // A JSON null REPORT reads back as the text "null". The more button is then made
            // invisible, since no further rows are expected.
            if (obj.optString("REPORT").equals("null")) {
                but.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "No Record Found ",Toast.LENGTH_LONG).show(); }
            else {
                records = obj.getJSONArray("REPORT");
                // pageno advances only when a REPORT array is parsed, so a reply without rows asks
                // for the same page again next time. Example: after two full pages, pageno is 2,
                // nextIndex is 20, and the next request sends PageNumber 3.
                pageno = pageno + 1;

                recordCount = records.length();

                totalCount += recordCount;

                // rows are appended after those of earlier pages
                for (int i = 0; i < records.length(); i++) {
                    JSONObject JO = records.getJSONObject(i);
                    date[nextIndex] = JO.optString("Date");
                    trans[nextIndex] = JO.optString("TranscationID");
                    openingBalances[nextIndex] = JO.optString("OpneningBalance");
                    creditAmounts[nextIndex] = JO.optString("CreditAmount");
                    debitAmounts[nextIndex] = JO.optString("DebitAmount");
                    closingAmounts[nextIndex] = JO.optString("ClosingAmount");
                    type[nextIndex] = JO.optString("Type");

                    nextIndex = nextIndex + 1;
                }
                // Once 9999 rows are stored, the more button is hidden and no further pages can be
                // asked for.
                if (nextIndex >= 9999) {
                    but.setVisibility(View.INVISIBLE);
                }
                ListView list = (ListView) findViewById(R.id.transrepo);

                // A new adapter over all stored rows replaces the old one, then the list scrolls
                // toward the newest rows.
                list.setAdapter(new CustomAdapter());
                list.smoothScrollToPosition(nextIndex);
            }
        } catch (Exception e) {

            // A malformed reply or a non-array REPORT lands here, and the list keeps its previous
            // contents.
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }



    /**
     * Binds row position n to index n of the parallel arrays. Rows are valid only below
     * totalCount.
     */
    class CustomAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Rows shown equal totalCount, which the loop in data has already filled.
            return totalCount;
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
            // A new row view is inflated on every call, and convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.reportsview, null);

            TextView tdate = (TextView) view.findViewById(R.id.tdate);
            TextView tid = (TextView) view.findViewById(R.id.tid);
            TextView top = (TextView) view.findViewById(R.id.top);
            TextView tca = (TextView) view.findViewById(R.id.tca);
            TextView tda = (TextView) view.findViewById(R.id.tda);
            TextView tcb = (TextView) view.findViewById(R.id.tcb);
            TextView ttype = (TextView) view.findViewById(R.id.type);
            tdate.setText(date[position]);
            tid.setText(trans[position]);
            top.setText(openingBalances[position]);
            tca.setText(creditAmounts[position]);
            tda.setText(debitAmounts[position]);
            tcb.setText(closingAmounts[position]);
            ttype.setText(type[position]);
            // The more button's listener is set again on every row bind. Each click loads the
            // following page; the button stays unclickable until that page's reply or error.
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    but.setClickable(false);
                    getdetails();
                }
            });
            return view;


        }
    }
}
