/*
 * Lists the recharge records from a search reply handed over in the status extra. onCreate parses
 * the REPORT array into parallel string arrays and sets recordCount, and the inner adapter builds
 * one row per record from those arrays. Rows whose status reads SUCCESS get a complaint button
 * that opens the complaint screen with that row's transaction id and mobile number.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class searchreport extends AppCompatActivity {
    ListView rep;
    ProgressDialog progressDialog;
    String error_code;
    String statuscode;
    String message;
    JSONArray records;
    /**
     * Drives getCount; it stays 0 when REPORT is null, absent or not parsed, which leaves the list
     * empty.
     */
    int recordCount=0;
    /**
     * Parallel arrays indexed by row position, sized to the REPORT length when it is read.
     */
    String[] date= new String[500];
    String[] trans= new String[500];
    String[] rch= new String[500];
    String[] mobno1= new String[500];
    String[] opera= new String[500];
    String[] amou= new String[500];
    String[] med= new String[500];
    String[] sta= new String[500];
    String[] oopid=new String[500];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchreport);
        progressDialog=new ProgressDialog(this);
        String report= getIntent().getStringExtra("status");
        rep=(ListView)findViewById(R.id.reabcd);
        CustomAdapter c=new CustomAdapter();
        // The adapter is attached before parsing; the list asks for getCount when it lays out
        // after onCreate returns, by which time recordCount has been set.
        rep.setAdapter(c);

        try {
            JSONObject obj = new JSONObject(report);
            error_code = obj.getString("ERROR");
            statuscode = obj.getString("STATUSCODE");
            // optJSONArray gives null when REPORT is not an array. getString returns the text null
            // for a JSON null value and throws when the key is absent, which lands in the catch
            // with recordCount still 0.
            records = obj.optJSONArray("REPORT");
            if (obj.getString("REPORT").equals("null")) {
                Toast.makeText(searchreport.this, "No Record Found", Toast.LENGTH_SHORT).show();
            } else {

                recordCount = records.length();
                date = new String[recordCount]; trans = new String[recordCount]; rch = new String[recordCount];
                mobno1 = new String[recordCount]; opera = new String[recordCount]; amou = new String[recordCount];
                med = new String[recordCount]; sta = new String[recordCount]; oopid = new String[recordCount];
                // j advances together with i, so record i fills index i of every array.
                int j = 0;
                for (int i = 0; i < records.length(); i++) {
                    JSONObject jsonobject = records.getJSONObject(i);
                    date[j] = jsonobject.optString("Date");
                    trans[j] = jsonobject.optString("TranscationID");
                    rch[j] = jsonobject.optString("RechargeID");
                    mobno1[j] = jsonobject.optString("MobileNO");
                    opera[j] = jsonobject.optString("Operator");
                    amou[j] = jsonobject.optString("Amount");
                    sta[j] = jsonobject.optString("Status");
                    med[j] = jsonobject.optString("Medium");
                    oopid[j] = jsonobject.optString("OrignalOperatorId");
                    j++;
                }
            }
        }
        catch (Exception e)
        {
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
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row rather than reusing convertView, so no button
            // visibility or listener carries over from an earlier row.
            View view=getLayoutInflater().inflate(R.layout.rechreport,null);
            TextView da=(TextView)view.findViewById(R.id.da);
            TextView rtid=(TextView)view.findViewById(R.id.rtid123);
            TextView rchid=(TextView)view.findViewById(R.id.rechid);
            TextView m=(TextView)view.findViewById(R.id.mobno123);
            TextView o=(TextView)view.findViewById(R.id.opera);
            TextView oop=(TextView)view.findViewById(R.id.oop);
            TextView am=(TextView)view.findViewById(R.id.amou);
            TextView mm=(TextView)view.findViewById(R.id.mem);
            TextView status=(TextView)view.findViewById(R.id.stat);
            Button but=(Button)view.findViewById(R.id.complaint);

            da.setText(date[position]);
            rtid.setText(trans[position]);
            rchid.setText(rch[position]);
            m.setText(mobno1[position]);
            o.setText(opera[position]);
            am.setText(amou[position]);
            mm.setText(med[position]);
            status.setText(sta[position]);
            oop.setText(oopid[position]);

            // Only rows whose status text is SUCCESS have the complaint button made visible and
            // wired; other rows leave the button as the layout defines it.
            if(status.getText().equals("SUCCESS"))
            {
                but.setVisibility(View.VISIBLE);
                but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final, so when pressed the click reads this row's
                        // transaction id and mobile number from the arrays.
                        Intent i=new Intent(searchreport.this,complaint.class);
                        i.putExtra("txnid",trans[position]);
                        i.putExtra("mobile_no",mobno1[position]);
                        startActivity(i);
                    }
                });
            }
            return view;

        }
    }
}
