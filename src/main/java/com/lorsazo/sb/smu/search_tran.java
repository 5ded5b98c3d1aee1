/*
 * Searches recharge records either by a mobile number alone or by a date range plus a number,
 * sending each search as a Volley POST that carries the login token. Two buttons swap which search
 * card is visible, and the date card's from and to buttons share one date picker: dateTarget
 * records which label the picked date belongs to, and updateDisplay writes pYear, pMonth and pDay
 * into that label. Both searches pass the reply to change, which toasts the server message and, on
 * SUCCESS, closes this screen and opens searchreport with the raw JSON.
 */
package com.lorsazo.sb.smu;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class search_tran extends AppCompatActivity {


    private Button databutton_sub,mobilenosearch,mobsub_search,fromdate_but,todate_but,datesearch;

    CardView date_card,mobile;
    private TextView todate,fromdate;
    EditText search_mondate,searchmobile_no;

    String error_code ="";
    String statuscode ="";
    String message = "";
    /**
     * Zero sends the next date to the from label; any other value, including this starting 3,
     * sends it to the to label.
     */
    int dateTarget = 3;
    String HttpUrl;
    ProgressDialog progressDialog;
    /**
     * The id passed to showDialog; onCreateDialog builds the date picker for it.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * The date last chosen, or today once onCreate has run; pMonth is zero based as in Calendar.
     */
    private int pYear;
    private int pMonth;
    private int pDay;

    /**
     * Runs when the user confirms a date; it stores the choice and rewrites whichever label
     * dateTarget selects.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };

    /**
     * Formats the label as month/day/year with a trailing space, so pMonth 0 and pDay 5 give text
     * starting 1/5/ followed by the year and a space. The date search later sends this text
     * exactly as written.
     */
    private void updateDisplay() {
        if (dateTarget == 0) {
            this.fromdate.setText(
                    new StringBuilder()
                            // Month is 0 based so add 1
                            .append(pMonth + 1).append("/")
                            .append(pDay).append("/")
                            .append(pYear).append(" "));
        } else {
            this.todate.setText(
                    new StringBuilder()
                            // Month is 0 based so add 1
                            .append(pMonth + 1).append("/")
                            .append(pDay).append("/")
                            .append(pYear).append(" "));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tran);


        datesearch = (Button)findViewById(R.id.date_search);
        date_card= (CardView)findViewById(R.id.date_card123);
        mobilenosearch = (Button)findViewById(R.id.mobileno_search);
        mobile = (CardView)findViewById(R.id.mob_card123);
        // INVISIBLE keeps the hidden card's space in the layout; the mobile card starts shown and
        // the two search-mode buttons swap the pair.
        date_card.setVisibility(View.INVISIBLE);
        progressDialog = new ProgressDialog(this);
        mobile.setVisibility(View.VISIBLE);
        fromdate=(TextView)findViewById(R.id.fromdate);
        todate = (TextView)findViewById(R.id.todate);
        fromdate_but = (Button)findViewById(R.id.fromdate_but);
        search_mondate = (EditText)findViewById(R.id.search_mondate) ;
        todate_but = (Button)findViewById(R.id.todate_but);
        databutton_sub = (Button)findViewById(R.id.date_sub);
        searchmobile_no = (EditText)findViewById(R.id.searchmobile_no123);
        mobsub_search=(Button)findViewById(R.id.mobsub_search);
        mobilenosearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_card.setVisibility(View.INVISIBLE);
                mobile.setVisibility(View.VISIBLE);
            }
        });

        mobsub_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile search and the date search post to different endpoints built on the
                // same base URL, and both share the HttpUrl field.
                HttpUrl = launcher_activity.globalurl.concat("SearchRecharge");

                StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String ServerResponse) {

                                if (ServerResponse!=null)
                                {
                                    change(ServerResponse);

                                }
                                else
                                {
                                  Toast.makeText(search_tran.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError)
                            {
                                Toast.makeText(search_tran.this, "Connection error", Toast.LENGTH_LONG).show();
                            }
                        }
                ) {

                    // Read when Volley builds the body, so the number in the box at send time is
                    // used; an empty box sends an empty MobileNo.
                    @Override
                    protected Map<String, String> getParams()
                    {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Tokenid", login.tokendata);
                        params.put("MobileNo", searchmobile_no.getText().toString());

                        return params;
                    }

                };

                RequestQueue requestQueue = Volley.newRequestQueue(search_tran.this);

                requestQueue.add(stringRequest);
            }
        });




        datesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_card.setVisibility(View.VISIBLE);
                mobile.setVisibility(View.INVISIBLE);
                // The from and to picker buttons only get listeners once the date search button
                // has been pressed, so before that they do nothing; each later press replaces the
                // listeners with equivalent ones.
                fromdate_but.setOnClickListener(new View.OnClickListener()  {

                    public void onClick(View v) {
                        dateTarget =0;
                        // showDialog builds the picker through onCreateDialog the first time and
                        // reuses that dialog afterwards. updateDisplay runs at once, before the
                        // user picks anything, so the from label is filled with the current pYear,
                        // pMonth and pDay straight away.
                        showDialog(DATE_DIALOG_ID);
                        updateDisplay();
                    }
                });

                todate_but.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Same as the from button, but aimed at the to label.
                        dateTarget = 1;
                        showDialog(DATE_DIALOG_ID);
                        updateDisplay();
                    }
                });
            }
        });

          databutton_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 HttpUrl = launcher_activity.globalurl.concat("SearchRechargeByDate");

                StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String ServerResponse) {

                                if (ServerResponse!=null)
                                {
                                    change(ServerResponse);

                                }
                                else
                                {
                                   Toast.makeText(search_tran.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError)
                            {
                                Toast.makeText(search_tran.this, "Connection error", Toast.LENGTH_LONG).show();
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams()
                    {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Tokenid", login.tokendata);
                        // The labels are sent as updateDisplay formatted them, or empty if no date
                        // was ever set; MobileNo here comes from the date card's own field, not
                        // the one on the mobile card.
                        params.put("Startdate", fromdate.getText().toString());
                        params.put("Enddate", todate.getText().toString());
                        params.put("MobileNo", search_mondate.getText().toString());

                        return params;
                    }

                };

                RequestQueue requestQueue = Volley.newRequestQueue(search_tran.this);

                requestQueue.add(stringRequest);
            }
        });
            // Seeds the picker with today's date; the picker buttons can only be pressed after
            // onCreate returns, so this is in place before any dialog opens.
            final Calendar c = Calendar.getInstance();
            pYear = c.get(Calendar.YEAR);
            pMonth = c.get(Calendar.MONTH);
            pDay = c.get(Calendar.DAY_OF_MONTH);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID is recognised; any other id returns null, so no dialog is shown.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);

        }
        return null;
    }


    /**
     * ERROR, STATUSCODE and MESSAGE are all required: a missing one throws before the toast, and
     * the catch only logs. Whatever the message says, it is toasted to the user.
     */
    public void change(String response)
    {

        try
        {
            JSONObject obj = new JSONObject(response);
            error_code = obj.getString("ERROR");
            statuscode = obj.getString("STATUSCODE");
            message = obj.getString("MESSAGE");
            Toast.makeText(search_tran.this, message, Toast.LENGTH_LONG).show();


            if (message.equals("SUCCESS"))
            {
                // On an exact SUCCESS this screen is finished and searchreport receives the whole
                // reply string under the extra status, which it parses again itself.
                finish();
                Intent i = new Intent(search_tran.this,searchreport.class);
                i.putExtra("status",response);


                startActivity(i);

            }

        } catch (Exception e)
        {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }

    public void call()
    {
    }

}
