/*
 * Fills an editable field with the selling points passed in the launching intent, one per line,
 * and keeps a confirm button enabled only while that text holds something other than whitespace.
 * The layout is built and the field filled first, then a text watcher and click listener are
 * attached, and the button state is computed once directly so it matches the starting text before
 * any edit. buttonStateInitialized lets that first computation always run, while later calls skip
 * work when nothing changed.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import U2.ConfirmTextWatcher;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garrato.af_pub.R;

import androidx.appcompat.app.AppCompatActivity;

import g3.ConfirmClickListener;
import g3.InsetsListener;



public class ConfirmProductSellingPointsActivity extends AppCompatActivity {
    public CommonBtn confirmButton;

    /**
     * False until updateConfirmButton has styled the button once, which forces the first call
     * through the early return.
     */
    public boolean buttonStateInitialized;

    // The button is enabled once the text holds at least one non-whitespace character
    public final void updateConfirmButton(CharSequence s) {
        boolean enabled = false;
        for (int index = 0; index < s.length(); index++) {
            if (!Character.isWhitespace(s.charAt(index))) {
                enabled = true;
                break;
            }
        }

        // Skips the rebuild when the state would not change; typing "a" and then "ab" enables the
        // button on the first edit and returns here on the second.
        if (buttonStateInitialized && this.confirmButton.isEnabled() == enabled) return;

        this.confirmButton.rebuildWithText(enabled ? R.layout.common_btn_layout : R.layout.common_btn_disable_layout,
                getString(R.string.confirm));
        this.confirmButton.setEnabled(enabled);
        this.confirmButton.setAlpha(enabled ? 1.0f : 0.55f);
        buttonStateInitialized = true;
    }

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_confirm_product_selling_points);

        View nav = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(nav, new InsetsListener(0));

        EditText input = findViewById(R.id.confirm_product_selling_points_et);
        confirmButton = findViewById(R.id.confirm_product_selling_points_full_width_btn);

        // The intent's points are joined only on a fresh start, not when the activity is recreated
        // with saved state.
        if (saved == null) {
            String[] points = getIntent().getStringArrayExtra("selling_points");
            StringBuilder text = new StringBuilder();
            if (points != null) {
                for (String item : points) {
                    // Null or empty items are dropped and a newline goes only between kept items,
                    // so ["A", "", "B"] becomes "A\nB".
                    if (item == null || item.isEmpty()) continue;
                    if (text.length() > 0) text.append('\n');
                    text.append(item);
                }
            }
            input.setText(text.toString());
        }

        input.addTextChangedListener(new ConfirmTextWatcher(this, 2));
        // Runs once by hand so the button matches the prefilled text even if the user never edits
        // it.
        updateConfirmButton(input.getText());
        confirmButton.setOnClickListener(new ConfirmClickListener(this, input, 0));
    }
}
