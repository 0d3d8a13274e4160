/*
 * An activity that only inflates the activity_testing layout and has no behaviour of its own.
 */
package com.ralleria.www.ralleria;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Testing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
    }
}
