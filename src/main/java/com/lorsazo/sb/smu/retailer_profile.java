/*
 * Shows a retailer's name, mobile number and wallet balance passed in through the launching
 * intent, and lets the balance be refreshed from the server. The refresh button posts the stored
 * login token to the Walletbal endpoint with Volley, and the reply goes to data, which parses the
 * JSON, writes the new balance and toasts the outcome. A navigation drawer routes to the service
 * screens, and its logout item wipes the saved preferences and token before restarting at the
 * login screen. One progress dialog is shared: it is shown when a refresh starts and hidden in
 * both the response and the error callbacks.
 */
package com.lorsazo.sb.smu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;

/**
 * Registers itself in onCreate as the listener for its own drawer menu.
 */
public class retailer_profile extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{

    FloatingActionButton refresh;
    Button recharge_history, transaction_history;
    TextView username, mobile, balance;
    /**
     * Hold the ERROR and MESSAGE fields of the last wallet reply that parsed; each refresh
     * overwrites them.
     */
    String error_code,message;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        username = (TextView) findViewById(R.id.user_name);
        progressDialog=new ProgressDialog(this);
        recharge_history = (Button) findViewById(R.id.recharge_history1);
        refresh = (FloatingActionButton) findViewById(R.id.refresh1);
        transaction_history = (Button) findViewById(R.id.transaction_history1);
        mobile = (TextView) findViewById(R.id.user_mobile);
        balance=(TextView)findViewById(R.id.balancer);
        // The three texts come from the extras u_name, m_no and balance; a missing extra yields
        // null, which TextView shows as empty text.
        username.setText(getIntent().getStringExtra("u_name"));
        mobile.setText(getIntent().getStringExtra("m_no"));
        balance.setText(getIntent().getStringExtra("balance"));

        recharge_history.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i=new Intent(retailer_profile.this, recharge_report.class);
                startActivity(i);
            }
        });

        transaction_history.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i=new Intent(retailer_profile.this, transaction_histo.class);
                startActivity(i);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog goes up before the request is queued, and both the success and the
                // error callbacks below hide it again.
                progressDialog.show();
                // The endpoint name is appended to the shared base URL held by launcher_activity.
                String HttpUrl= launcher_activity.globalurl.concat("Walletbal");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {

                        if(ServerResponse!=null){
                            progressDialog.hide();
                            data(ServerResponse);
                        }
                        else
                        {
                            progressDialog.hide();
                            Toast.makeText(retailer_profile.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                progressDialog.hide();
                                Toast.makeText(retailer_profile.this, "Connection error", Toast.LENGTH_LONG).show();
                            }
                        }
                ) {

                    // Volley calls getParams when it builds the POST body, so login.tokendata is
                    // read at send time; after a logout it is the empty string.
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Tokenid", login.tokendata);

                        return params;
                    }

                };

                // A new queue is made for each press and the request is added to it; Volley
                // delivers the reply on the main thread, so the callbacks may touch views
                // directly.
                RequestQueue requestQueue = Volley.newRequestQueue(retailer_profile.this);

                requestQueue.add(stringRequest);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's home button, and syncState makes its icon
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer shut does it fall through to the
        // normal behaviour and leave the activity.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.retailer_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every options item is left to the superclass.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // This check and the chain below are separate ifs, so choosing the profile item both
        // starts the profile screen and shows the toast; for any other id the chain runs at most
        // one branch.
        if(id==R.id.profile){
            Intent i = new Intent(retailer_profile.this, profile.class);
            startActivity(i);
        }
        if (id == R.id.profile)
        {
            Toast.makeText(this,"THIS SERVICE WILL BE AVALIABLE LATER  ",Toast.LENGTH_LONG).show();

        }
      else if (id == R.id.nav_prepaid)
        {
            Intent i = new Intent(retailer_profile.this, prepaid_recharge.class);
            startActivity(i);


        }
        else if (id == R.id.nav_postpaid)
        {
            Intent i = new Intent(retailer_profile.this, post_paid.class);
            startActivity(i);

        }
        else if (id == R.id.wallet)
        {
            Intent i = new Intent(retailer_profile.this, wallet_request.class);
            startActivity(i);

        }
        else if (id == R.id.nav_complaint)
        {
            Intent i = new Intent(retailer_profile.this, complaint_list.class);
            startActivity(i);

        }
        else if (id == R.id.nav_bank)
        {
            Intent i = new Intent(retailer_profile.this, bank_details_show.class);
            startActivity(i);

        }
        else if (id == R.id.nav_Data)
        {
            Intent i = new Intent(retailer_profile.this, data_card.class);
            startActivity(i);

        }
        else if (id == R.id.nav_dth)
        {
            Intent i = new Intent(retailer_profile.this, dth_recharge.class);
            startActivity(i);

        }
        else if (id == R.id.nav_landline)
        {
            Intent i = new Intent(retailer_profile.this, landline.class);
            startActivity(i);
        }
        else if (id == R.id.nav_electricity)
        {
            Intent i = new Intent(retailer_profile.this, electricity.class);
            startActivity(i);

        }
        else if (id == R.id.nav_insurance)
        {
            Intent i = new Intent(retailer_profile.this, insurance.class);
            startActivity(i);

        }
        else if (id == R.id.nav_money_transfer)
        {
            Intent i = new Intent(retailer_profile.this, money_transfer.class);
            startActivity(i);
        }
        else if (id == R.id.nav_contact)
        {
            Intent i = new Intent(retailer_profile.this, contact_us.class);
            startActivity(i);

        }
        else if (id == R.id.nav_logout)
        {
            // commit writes the cleared preferences synchronously before the login screen starts,
            // and blanking login.tokendata means later requests in this process send an empty
            // token.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.clear().commit();
            login.tokendata="";
            Intent i = new Intent(retailer_profile.this, login.class);


            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from
            // the login screen cannot return here; finish ends this one too.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

        // The drawer is closed after any item, logout included, and returning true marks the item
        // as handled so the menu shows it selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * ERROR and MESSAGE are required: if either is missing, getString throws before the balance
     * text is touched and the catch only logs. WBalance is read with optString, so a reply without
     * it blanks the balance. For a reply with MESSAGE SUCCESS and WBalance 250.00, the label shows
     * 250.00 and BALANCE UPDATED is toasted.
     */
    public void data(String response)
    {

        try
        {
            JSONObject obj = new JSONObject(response);
            error_code = obj.getString("ERROR");
            message = obj.getString("MESSAGE");
            // The balance is written before MESSAGE is checked, so a reply that is not SUCCESS
            // still replaces the shown value.
            balance.setText(obj.optString("WBalance"));

            // Only the exact, case-sensitive text SUCCESS counts; the stored ERROR value plays no
            // part in this choice.
            if (message.equals("SUCCESS"))
            {

                Toast.makeText(retailer_profile.this,"BALANCE UPDATED",Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(retailer_profile.this,"TRY AGAIN LATER",Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e)
        {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
        }
    }

}
