/*
 * Lists a remitter's beneficiaries from the JSON in the "bene" intent extra, with a transfer and a
 * delete action on each row. data() copies every entry into seven parallel fixed arrays, then sets
 * an adapter whose count is recordCount, so row positions match array slots. The transfer button
 * opens main_money with that row's details. The delete button posts the row's code to
 * DeleteBeneficiary and, when the reply's RESPONSE STATUS is SUCCESS, opens the otp screen.
 */
package com.lorsazo.sb.smu;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class money_beneficery_list extends AppCompatActivity {

    /**
     * Number of rows fully parsed, which is also the adapter's item count. Each array index below
     * recordCount holds one complete beneficiary.
     */
    int recordCount = 0;
    /**
     * These three fields are shared by all rows and set by each delete reply, so the latest
     * reply's values overwrite earlier ones.
     */
    String error_code;

    String statuscode;

    String message;

    /**
     * Each array has room for 50 entries. A 51st entry throws ArrayIndexOutOfBoundsException at
     * becode[50], which the catch in data() absorbs. With 60 entries, recordCount stops at 50 and
     * 50 rows show.
     */
    String[] becode = new String[50];
    String[] bename = new String[50];
    String[] bemob = new String[50];
    String[] beacno = new String[50];
    String[] bebank = new String[50];
    String[] beifsc = new String[50];
    String[] bestat = new String[50];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_beneficery_list);

        data();
    }

    public void data() {
        try {
            // Expected shape:
            // {"beneficiary":[{"id","name","mobile","account","bank","ifsc","status"}, ...]}. A
            // missing extra, bad JSON or a missing array ends parsing with recordCount at 0, and an
            // empty list is shown.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("bene"));
            JSONArray jsonArray = jsonObject.getJSONArray("beneficiary");
            // The index i and recordCount stay equal, because any failure leaves the loop through
            // the exception rather than skipping an entry.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                // If an entry lacks any field, getString throws partway through. The fields
                // already read are written into that slot, but recordCount is not incremented, so
                // that entry and all later ones are left out.
                becode[recordCount] = jsonObject2.getString("id");
                bename[recordCount] = jsonObject2.getString("name");
                bemob[recordCount] = jsonObject2.getString("mobile");
                beacno[recordCount] = jsonObject2.getString("account");
                bebank[recordCount] = jsonObject2.getString("bank");
                beifsc[recordCount] = jsonObject2.getString("ifsc");
                bestat[recordCount] = jsonObject2.getString("status");

                recordCount++;
            }
        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }

        // Outside the try, so the adapter is set even after a parse failure, and the list then
        // shows zero rows.
        ListView l = (ListView) findViewById(R.id.moneybeflii);
        l.setAdapter(new CustomAdapter());
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordCount;
        }

        /**
         * No item object or id is given to callers; getView reads row data straight from the
         * arrays by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Every call inflates a new row instead of reusing convertView, so each row's
            // listeners capture their own position and views.
            @SuppressLint({"ViewHolder", "InflateParams"}) View v = getLayoutInflater().inflate(R.layout.money_bene, null);
            final TextView bef_code = (TextView) v.findViewById(R.id.bef_code);
            final TextView bef_name = (TextView) v.findViewById(R.id.bef_name);
            final TextView bef_mob = (TextView) v.findViewById(R.id.bef_mob);
            final TextView bef_acno = (TextView) v.findViewById(R.id.bef_acno);
            final TextView bef_ifsc = (TextView) v.findViewById(R.id.bef_ifsc);
            final TextView bef_stat = (TextView) v.findViewById(R.id.bef_stat);
            final TextView bef_bank = (TextView) v.findViewById(R.id.bef_bank);
            final Button transferbutton = (Button) v.findViewById(R.id.bef_trans);
            Button deletebutton = (Button) v.findViewById(R.id.mdele);

            bef_code.setText(becode[position]);
            bef_mob.setText(bemob[position]);
            bef_name.setText(bename[position]);
            bef_acno.setText(beacno[position]);
            bef_ifsc.setText(beifsc[position]);

            // Status "0" shows ACTIVE; any other value, such as "1", shows INACTIVE.
            if (bestat[position].equals("0")) {
                bef_stat.setText("ACTIVE");
            } else {
                bef_stat.setText("INACTIVE");
            }

            bef_bank.setText(bebank[position]);

            deletebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This request only starts the deletion; on success the user goes to the otp
                    // screen, which gets the url name "BeneficaryDeleteVarifyotp" as an extra.
                    String http = launcher_activity.globalurl.concat("DeleteBeneficiary");

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, http,

                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(final String response) {

                                    if (response != null) {
                                        try {
                                            JSONObject jobject = new JSONObject(response);
                                            error_code = jobject.getString("ERROR");
                                            statuscode = jobject.getString("STATUSCODE");
                                            message = jobject.getString("MESSAGE");


                                            // A RESPONSE that is absent or not a JSON object gives
                                            // "TRY AGAIN LATER", whatever ERROR holds.
                                            if (jobject.optJSONObject("RESPONSE") == null) {
                                                Toast.makeText(money_beneficery_list.this, "TRY AGAIN LATER", Toast.LENGTH_LONG).show();
                                            } else {


                                                // STATUS must equal "SUCCESS" exactly; any other
                                                // value shows the top-level MESSAGE.
                                                if (jobject.getJSONObject("RESPONSE").getString("STATUS").equals("SUCCESS")) {
                                                    String mess = jobject.getJSONObject("RESPONSE").getString("MESSAGE");
                                                    Toast.makeText(money_beneficery_list.this, mess, Toast.LENGTH_LONG).show();
                                                    Intent intent = new Intent(money_beneficery_list.this, otp.class);
                                                    intent.putExtra("url", "BeneficaryDeleteVarifyotp");
                                                    // The code is read from the row's captured label,
                                                    // which holds becode for this position.
                                                    intent.putExtra("beid", bef_code.getText().toString());
                                                    // The "mo" extra comes from
                                                    // money_transfer.money_mob, while the request itself
                                                    // sent transfer_home.mmob.
                                                    intent.putExtra("mo", money_transfer.money_mob);
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(money_beneficery_list.this, message, Toast.LENGTH_SHORT).show();

                                                }

                                            }


                                        } catch (Exception e) {
                                            // If the reply does not parse or lacks a required key,
                                            // it is only logged and the user sees no toast.
                                            Log.i("Error", "In parsejsondata");
                                            e.printStackTrace();
                                        }


                                    } else {
                                        Toast.makeText(money_beneficery_list.this, response, Toast.LENGTH_LONG).show();
                                    }


                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Toast.makeText(money_beneficery_list.this, error.toString(), Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {


                            Map<String, String> params = new HashMap<String, String>();
                            // The request carries the token, the agent mobile, this row's
                            // beneficiary code and the static remitter id from transfer_home.
                            params.put("Tokenid", login.tokendata);
                            params.put("MobileNo", transfer_home.mmob);
                            params.put("Beneficiaryid", bef_code.getText().toString());
                            params.put("Remitterid", transfer_home.remitter);

                            return params;
                        }


                    };

                    // Each delete tap creates its own queue.
                    RequestQueue requestQueue = Volley.newRequestQueue(money_beneficery_list.this);

                    requestQueue.add(stringRequest);

                }
            });

            transferbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra keys match the ones main_money reads in onCreate and getParams;
                    // position picks the same array slot the row displays.
                    Intent i = new Intent(money_beneficery_list.this, main_money.class);
                    i.putExtra("benificary_code", becode[position]);
                    i.putExtra("account_no", beacno[position]);
                    i.putExtra("ifsc", beifsc[position]);
                    i.putExtra("bef_name", bename[position]);
                    i.putExtra("bef_no", bemob[position]);
                    startActivity(i);
                }
            });

            return v;
        }
    }
}
