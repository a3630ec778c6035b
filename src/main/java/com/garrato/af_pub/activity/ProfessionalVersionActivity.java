package com.garrato.af_pub.activity;

import L.ViewInsetsHelper;

import U2.ActionClickListener;

import X1.HelperFactory;

import android.os.Bundle;
import android.view.View;

import com.garrato.af_pub.R;

import f.CompatActivity;

import g3.InsetsListener;

public class ProfessionalVersionActivity extends CompatActivity {
    public HelperFactory accountHelper;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_professional_version);

        accountHelper = new HelperFactory(this);
        // Views are looked up only after setContentView. Before it, findViewById returns null.
        View nav = findViewById(R.id.main);
        ViewInsetsHelper.setInsetsListener(nav, new InsetsListener(18));

        View back = findViewById(R.id.professional_version_back_btn);
        back.setOnClickListener(new ActionClickListener(8, this));
    }
}
