package com.lorsazo.sb.smu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void launcherOpensLoginWithNumberAndPassword() {
        login screen = open();
        assertNotNull((EditText) screen.findViewById(R.id.mobile_no));
        assertNotNull((EditText) screen.findViewById(R.id.user_password));
    }

    @Test
    public void retailerSignsInToRetailerHome() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        toast("Welcome");
        assertEquals("Ravi Retailer", text(home, R.id.user_name));
        assertEquals(RETAILER, text(home, R.id.user_mobile));
        assertEquals("5000.00", text(home, R.id.balancer));
    }
}
