package com.lorsazo.sb.smu;

import android.os.Bundle;

/**
 * Landline bill payment. It is the postpaid screen with the LANDLINE operators.
 */
public class landline extends post_paid {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = "LANDLINE";
        super.onCreate(savedInstanceState);
    }
}
