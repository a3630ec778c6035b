package com.garrato.af_pub;

/**
 * The styleable of {@code com.garrato.af_pub.view.InputAssistView}: showAudioRecognition (index 0),
 * showPhotoRecognition (1), showVoiceInput (2).
 */
public final class AssistViewStyleable {

    private AssistViewStyleable() {
    }

    public static final int[] INPUT_ASSIST_VIEW = R.styleable.InputAssistView;
}
