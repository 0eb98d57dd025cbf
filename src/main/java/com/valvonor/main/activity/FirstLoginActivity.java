/*
 * Shows a welcome message centred in a plain TextView that is built in code instead of coming from
 * a layout file. forward starts the screen from any context.
 */
package com.valvonor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.valvonor.main.R;

/**
 * The welcome screen a user reaches after their first login.
 */
public class FirstLoginActivity extends AppCompatActivity {

    public static void forward(Context context) {
        context.startActivity(new Intent(context, FirstLoginActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        // The text comes from a string resource.
        text.setText(R.string.first_login_welcome);
        setContentView(text);
    }
}
