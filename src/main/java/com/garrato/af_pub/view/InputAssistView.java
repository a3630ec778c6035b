/*
 * Shows a horizontal row of three inflated buttons for audio recognition, voice input and photo
 * recognition. Their starting visibility comes from XML attributes, and the setters change it
 * later. Each visibility change re-runs updateChildMargins, which puts gaps only between visible
 * buttons and collapses the row when none is visible.
 */
package com.garrato.af_pub.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garrato.af_pub.AssistViewStyleable;
import com.garrato.af_pub.R;

public class InputAssistView extends LinearLayout {

    public final View audioRecognitionButton;
    public final View voiceInputButton;
    public final View photoRecognitionButton;

    public InputAssistView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_input_assist, this);

        audioRecognitionButton = findViewById(R.id.audioRecognition);
        voiceInputButton = findViewById(R.id.voiceInput);
        photoRecognitionButton = findViewById(R.id.photoRecognition);

        // Indices 0, 2 and 1 are positions in the INPUT_ASSIST_VIEW array, not the button order.
        // Audio and voice default to shown and photo defaults to hidden.
        TypedArray a = context.obtainStyledAttributes(attrs, AssistViewStyleable.INPUT_ASSIST_VIEW, 0, 0);
        audioRecognitionButton.setVisibility(a.getBoolean(0, true) ? VISIBLE : GONE);
        voiceInputButton.setVisibility(a.getBoolean(2, true) ? VISIBLE : GONE);
        photoRecognitionButton.setVisibility(a.getBoolean(1, false) ? VISIBLE : GONE);
        a.recycle();

        // Applies margins and the row's own visibility to match the states just read.
        updateChildMargins();
    }

    /** Spaces visible children apart and hides the whole view when none is visible. */
    public final void updateChildMargins() {
        int margin = getResources().getDimensionPixelSize(R.dimen.af_dimen_8);
        boolean hasVisibleChild = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The cast holds because the inflated children sit in this LinearLayout.
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // Only a visible child after an earlier visible one gets a margin. For children GONE,
            // VISIBLE, VISIBLE the margins are 0, 0 and 8dp.
            layoutParams.setMarginStart(hasVisibleChild && child.getVisibility() == VISIBLE ? margin : 0);
            child.setLayoutParams(layoutParams);
            hasVisibleChild |= child.getVisibility() == VISIBLE;
        }

        // This also makes the row visible again whenever any child is visible.
        setVisibility(hasVisibleChild ? VISIBLE : GONE);
    }

    public void setOnAudioRecognitionClickListener(OnClickListener listener) {
        audioRecognitionButton.setOnClickListener(listener);
    }

    public void setOnPhotoRecognitionClickListener(OnClickListener listener) {
        photoRecognitionButton.setOnClickListener(listener);
    }

    public void setOnVoiceInputClickListener(OnClickListener listener) {
        voiceInputButton.setOnClickListener(listener);
    }

    public void setShowAudioRecognition(boolean show) {
        audioRecognitionButton.setVisibility(show ? VISIBLE : GONE);
        updateChildMargins();
    }

    public void setShowPhotoRecognition(boolean show) {
        photoRecognitionButton.setVisibility(show ? VISIBLE : GONE);
        updateChildMargins();
    }

    public void setShowVoiceInput(boolean show) {
        voiceInputButton.setVisibility(show ? VISIBLE : GONE);
        updateChildMargins();
    }
}
