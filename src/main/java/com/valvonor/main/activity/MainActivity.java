/*
 * Shows the home screen as one centred TextView built in code. forward passes whether the user is
 * an agent, and onCreate picks the agent or the regular home text from that flag.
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
 * The home screen a returning user reaches after login; agents see the agent home.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Intent extra key shared by forward and onCreate.
     */
    public static final String EXTRA_IS_AGENT = "isAgent";

    public static void forward(Context context, boolean isAgent) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_IS_AGENT, isAgent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        // A missing extra counts as not an agent, so the regular home text is shown.
        text.setText(getIntent().getBooleanExtra(EXTRA_IS_AGENT, false) ? R.string.main_home_agent : R.string.main_home);
        setContentView(text);
    }
}
