/*
 * Shows a static screen with a back button handled by an action listener using code 8. On creation
 * the layout is set, a HelperFactory bound to the activity is kept in a field, and an insets
 * listener is applied to the root view.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import U2.ActionClickListener;

import X1.HelperFactory;

import android.os.Bundle;
import android.view.View;

import com.garrato.af_pub.R;

import androidx.appcompat.app.AppCompatActivity;

import g3.InsetsListener;

public class ProfessionalVersionActivity extends AppCompatActivity {
    public HelperFactory accountHelper;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_professional_version);

        accountHelper = new HelperFactory(this);
        View nav = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(nav, new InsetsListener(18));

        View back = findViewById(R.id.professional_version_back_btn);
        back.setOnClickListener(new ActionClickListener(8, this));
    }
}
