/*
 * Handles a click on the add-script screen by starting voice input into the topic field or by
 * opening the system document picker for an audio file. The kind given at construction picks the
 * path: 0 starts voice input, and any other value takes the picker path, whose result comes back
 * through the activity's launcher.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.garrato.af_pub.activity.AddScriptActivity;

import app.common.VoiceInputHelper;

/**
 * Starts voice-input for topics or a picker for audio files; kind 0 = voice, 1 = file pick.
 */
public final class AudioPickClickListener implements View.OnClickListener {
    public final AddScriptActivity activity;
    public final int kind;

    public AudioPickClickListener(AddScriptActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind){
            case 0:
                AddScriptActivity addScriptActivity = activity;
                addScriptActivity.startVoiceInput(addScriptActivity.topicInput);
                break;
            default:
                AddScriptActivity scriptActivity = activity;
                // Points the activity's text target at the topic field and creates the voice
                // helper only if none exists yet.
                scriptActivity.textInput = scriptActivity.topicInput;
                if (scriptActivity.voiceInputHelper == null) {
                    scriptActivity.voiceInputHelper = new VoiceInputHelper(scriptActivity, scriptActivity.inputCallback);
                }
                ActivityResultLauncher<Intent> launcher = scriptActivity.permissionLauncher;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.setType("audio/*");
                intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"audio/*", "video/*"});
                intent.addCategory("android.intent.category.OPENABLE");
                launcher.launch(intent);
                break;
        }
    }
}
