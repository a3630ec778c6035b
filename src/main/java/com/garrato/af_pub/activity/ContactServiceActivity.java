/*
 * Shows a contact screen with a QR code image loaded through CodeHelper and a back button wired to
 * an action listener. A HelperFactory bound to the activity is created when the activity is
 * created, and an insets listener is applied to the root view.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import X1.HelperFactory;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garrato.af_pub.R;

import androidx.appcompat.app.AppCompatActivity;

import g3.InsetsListener;

import s3.CodeHelper;

public class ContactServiceActivity extends AppCompatActivity {
    public HelperFactory serviceHelper;
    public Bitmap qrCodeBitmap;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_contact_service);

        serviceHelper = new HelperFactory(this);
        View nav = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(nav, new InsetsListener(1));

        ImageView qr = findViewById(R.id.contact_service_qr);
        // The decoded bitmap is kept in a field alongside the view that displays it.
        qrCodeBitmap = CodeHelper.loadQrCode(this);
        // A null result leaves the ImageView with whatever the layout gives it.
        if (qrCodeBitmap != null) qr.setImageBitmap(qrCodeBitmap);

        View back = findViewById(R.id.contact_service_back_btn);
        back.setOnClickListener(new U2.ActionClickListener(4, this));
    }
}
