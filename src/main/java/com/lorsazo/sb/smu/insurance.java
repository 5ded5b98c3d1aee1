package com.lorsazo.sb.smu;

import android.os.Bundle;

/**
 * Insurance premium payment. It is the postpaid screen with the INSURANCE operators.
 */
public class insurance extends post_paid {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = "INSURANCE";
        super.onCreate(savedInstanceState);
    }
}
