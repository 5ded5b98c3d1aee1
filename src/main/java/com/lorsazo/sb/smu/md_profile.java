/*
 * Home screen for signed-in users whose type is not "retailer". It shows the name, mobile and
 * balance that login passed as extras. Its navigation drawer and history buttons open other
 * screens. The refresh button posts login.tokendata to the Walletbal endpoint, and data() puts the
 * returned WBalance into the balance label. Logout clears every default shared preference, empties
 * the static token and restarts login as a fresh task.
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

public class md_profile extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled from intent extras in onCreate; only balance changes afterwards, when data() runs.
     */
    TextView username,mobile,balance;

    ProgressDialog progressDialog;
    String message;
    /**
     * Set by data() from each refresh reply; the shown code only stores it and never branches on
     * it.
     */
    String error_code;

    Button recharge_history,transaction_history;
    FloatingActionButton refresh;

    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        username=(TextView)findViewById(R.id.user_name);
        refresh=(FloatingActionButton)findViewById(R.id.refresh1);

        progressDialog=new ProgressDialog(this);
        recharge_history=(Button)findViewById(R.id.history);
        transaction_history=(Button)findViewById(R.id.ref);


        mobile=(TextView)findViewById(R.id.user_mobile);
        balance=(TextView)findViewById(R.id.balance);


        // A missing extra gives null, and a TextView shows null text as empty.
        username.setText(getIntent().getStringExtra("u_name"));

        mobile.setText(getIntent().getStringExtra("m_no"));
        balance.setText(getIntent().getStringExtra("balance"));

        recharge_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(md_profile.this,recharge_report.class);
                startActivity(i);

            }
        });

        transaction_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(md_profile.this,transaction_histo.class);
                startActivity(i);

            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog has no message set, so only the spinner appears while the request
                // runs.
                progressDialog.show();
                String http=launcher_activity.globalurl.concat("Walletbal");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, http,

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // hide() keeps the dialog object so the next refresh can show it
                                // again with show().
                                if(response!= null) {
                                    progressDialog.hide();
                                    data(response);

                                }
                                else
                                {progressDialog.hide();
                                    Toast.makeText(md_profile.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                }


                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.hide();
                                Toast.makeText(md_profile.this, "Connection error", Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        // The body holds only the static token set at login; after logout it is
                        // "".
                        params.put("Tokenid", login.tokendata);
                        return params;
                    }

                };

                // A new queue is created for every refresh tap.
                RequestQueue requestQueue = Volley.newRequestQueue(md_profile.this);

                requestQueue.add(stringRequest);

            }
        });





        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a second press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.md_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here: every selection goes to the superclass, and its result is
        // returned.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each known drawer id opens one screen on top of this one. An unknown id opens nothing, but
     * the drawer still closes and true is returned, so the item shows as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_profile) {

          startActivity(new Intent(this,profile.class));
        }
        else if (id == R.id.nav_view_member) {

           startActivity(new Intent(this,view_member.class));

        }
        else if (id == R.id.nav_add_member) {

            startActivity(new Intent(this,add_member.class));

        }
        else if (id == R.id.nav_credit) {

            startActivity(new Intent(this,creadit_amount.class));

        }
        else if (id == R.id.nav_debit) {
            startActivity(new Intent(this,debit_wallet.class));
        }
        else if (id == R.id.nav_wallet_request) {
            startActivity(new Intent(this,wallet_request.class));

        }
        else if (id == R.id.nav_bank) {
            startActivity(new Intent(this,bank_details_show.class));

        }
        else if (id == R.id.credit_list) {
            startActivity(new Intent(this,credit_list.class));

        }
        else if (id == R.id.debit_list) {
            startActivity(new Intent(this,debit_list.class));

        }
        else if (id == R.id.nav_wallet_request_to_me) {

            startActivity(new Intent(this,wallet_request_received.class));
        }
        else if (id == R.id.nav_contact) {

            startActivity(new Intent(this,contact_us.class));

        }
        else if (id == R.id.nav_logout) {

            // clear() removes every key in the default preferences, not just "globaltoken".
            SharedPreferences shared_for_data = PreferenceManager.getDefaultSharedPreferences(this);
            shared_for_data.edit().clear().commit();
            login.tokendata="";
            Intent intent=new Intent(this,login.class);
            // NEW_TASK together with CLEAR_TASK empties the whole task, so Back from login cannot
            // reach any screen opened after login. finish() also ends this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }

        // Runs for every item, including logout, before the method returns.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Applies a Walletbal reply. For example, {"ERROR":"0","MESSAGE":"..","WBalance":"150.00"}
     * sets the label to "150.00" and shows the message. The message is shown whatever ERROR holds.
     */
    public void data(String response){

        try {
            JSONObject jobject =new JSONObject(response);
            // ERROR and MESSAGE use getString, so if either is missing the exception skips the
            // balance update and the catch says that something went wrong. WBalance uses
            // optString, so a missing balance blanks the field instead.
            error_code=jobject.getString("ERROR");
            message=jobject.getString("MESSAGE");
            balance.setText(jobject.optString("WBalance"));

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();



        } catch (Exception e) {
            Log.i("Error", "In parsejsondata");
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }
}
