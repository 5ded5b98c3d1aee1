/*
 * Lists members in a ListView. onCreate shows a wait dialog and POSTs the token to the MEMBERLIST
 * endpoint, asking for page 1 with 40 rows. data copies each returned member's fields into
 * parallel arrays, sets the static memberCount and attaches a CustomAdapter, which renders one row
 * per member from those arrays.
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

public class view_member extends AppCompatActivity {




    String error_code;
    String message;
    String statuscode;
    JSONArray members;
    /**
     * Static; the member count of the latest reply and the adapter's size.
     */
    public static int memberCount;

    /**
     * Parallel arrays with room for 500 members, where index i holds the fields of member i of the
     * reply.
     */
    String[] agentIds = new String[500];
    String[] agentNames = new String[500];
    String[] addresses = new String[500];
    String[] mobiles = new String[500];
    String[] emails = new String[500];
    String[] balances = new String[500];
    String[] types = new String[500];


    ListView repo;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_member);
        progressDialog = new ProgressDialog(view_member.this);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String url= launcher_activity.globalurl.concat("MEMBERLIST");
        StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null){
                    progressDialog.hide();
                    data(response);
                }
                else {
                    progressDialog.hide();
                    Toast.makeText(view_member.this,"Something went wrong",Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();

                        Toast.makeText(view_member.this, "Connection error", Toast.LENGTH_LONG).show();

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TOKENID", login.tokendata);

                // The page and size are fixed, so only the first 40 members are ever requested.
                params.put("PageNumber", String.valueOf(1));
                params.put("PageSize", String.valueOf(40));

                return params;


            }
        };


        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }
    /**
     * Parses the MEMBERLIST reply into the arrays and shows it. The count is set before the loop,
     * so the adapter's size already matches the full reply when it is first attached.
     */
    public void data(String response){
        try{
            JSONObject obj = new JSONObject(response);
            error_code = obj.optString("ERROR");
            statuscode = obj.optString("STATUSCODE");


            // A JSON null MEMBERLIST reads back as the text "null". The toast is shown, and no
            // arrays or adapter are touched.
            if (obj.optString("MEMBERLIST").equals("null")) {
                Toast.makeText(this, "No Record Found",Toast.LENGTH_SHORT).show();
            }
            else {
                members = obj.getJSONArray("MEMBERLIST");
                memberCount = members.length() ;


                // Filling starts at index 0, so a reply overwrites earlier contents rather than
                // appending.
                for (int i = 0; i < members.length() ; i++) {
                    JSONObject JO = members.getJSONObject(i);
                    agentIds[i] = JO.optString("agent_id");
                    agentNames[i] = JO.optString("agent_name");

                    addresses[i] =JO.optString("agent_addressresi");
                    mobiles[i] = JO.optString("agent_regmobile");
                    emails[i] = JO.optString("agent_email");
                    balances[i] = JO.optString("Balance");


                    types[i] = JO.optString("Type");
                    // The list is found and a new adapter attached on every pass, and the last one
                    // stays. With an empty array the loop never runs, so no adapter is set.
                    repo = (ListView) findViewById(R.id.agentlist);

                    CustomAdapter customAdapter = new CustomAdapter();
                    repo.setAdapter(customAdapter);
                }


            }
            // Reached only when parsing succeeds. onResponse has already hidden the dialog in any
            // case.
            progressDialog.dismiss();
        }
        catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }


    class CustomAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Rows shown equal memberCount, so only indexes the loop wrote are read.
            return memberCount;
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
            // A new row view is inflated for each position, and its seven labels are filled from
            // index position of the arrays.
            View view = getLayoutInflater().inflate(R.layout.agent, null);
            TextView aid = (TextView)view.findViewById(R.id.aid);
            TextView aname = (TextView)view.findViewById(R.id.aname);
            TextView aadress = (TextView)view.findViewById(R.id.aadress);
            TextView amob = (TextView)view.findViewById(R.id.amob);
            TextView aemail = (TextView)view.findViewById(R.id.aemail);
            TextView abalance = (TextView)view.findViewById(R.id.abalance);
            TextView atype = (TextView)view.findViewById(R.id.atype);

            aid.setText(agentIds[position]);
            aname.setText(agentNames[position]);
            aadress.setText(addresses[position]);
            amob.setText(mobiles[position]);
            aemail.setText(emails[position]);
            abalance.setText(balances[position]);
            atype.setText(types[position]);


            return view;
        }
    }
}
