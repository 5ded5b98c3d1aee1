package com.lorsazo.sb.smu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Start screen. It sets the backend address that every screen appends its endpoint to, then
 * opens login.
 */
public class launcher_activity extends AppCompatActivity {

    public static String globalurl = "";
    public static String usertype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalurl = getString(R.string.server_url);
        startActivity(new Intent(this, login.class));
        finish();
    }
}
