/*
 * Shows a fixed layout and nothing more, and the screen holds no state.
 */
package com.liu.night.phone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.liu.filterlight.R;

/**
 * Shows the privacy policy.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
