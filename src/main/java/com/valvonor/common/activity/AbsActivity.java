package com.valvonor.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen: shows the layout getLayoutId names; mContext is the screen itself.
 */
public abstract class AbsActivity extends AppCompatActivity {
    protected Context mContext;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
    }
}
