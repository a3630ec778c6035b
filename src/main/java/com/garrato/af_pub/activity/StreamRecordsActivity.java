/*
 * Shows the stream records layout and applies the shared insets handler with selector 14.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import app.callbacks.MultiTypeHandler;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.garrato.af_pub.R;

import base.BaseActivity;

public class StreamRecordsActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_records);
        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new MultiTypeHandler(14));
    }
}
