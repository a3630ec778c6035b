package app.callbacks;

import android.widget.EditText;
import android.widget.Toast;
import app.adapters.CommonAiScriptsAdapter;
import app.common.AudioListener;

/**
 * Callback of the voice-input screens (kind 2, target a VoiceInputActivityBase): shows the
 * helper's messages and puts the recognised text into the screen's current text field. Kind 3
 * (target a CommonAiScriptsAdapter) listens to the audio of a chosen voice and plays it when ready.
 */
public final class PermissionCallback implements AudioListener {
    public final int kind;
    public final Object target;

    public PermissionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void showToast(String message) {
        Toast.makeText((VoiceInputActivityBase) target, message, Toast.LENGTH_SHORT).show();
    }

    public final void showError(String message) {
        Toast.makeText((VoiceInputActivityBase) target, message, Toast.LENGTH_LONG).show();
    }

    /** Inserts the text at the cursor of the field voice input was started for. */
    public final void onText(String text) {
        EditText input = ((VoiceInputActivityBase) target).textInput;
        if (input == null || text == null) {
            return;
        }
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        input.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    @Override
    public void onCancelled(int id) {}

    @Override
    public void onStarted(int id) {}

    @Override
    public void onEmpty() {
        CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) target;
        Toast.makeText(adapter.context, "语音点数不足，无法生成语音,建议您及时补足语音点数。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) target;
        Toast.makeText(adapter.context, "AI语音生成失败，请稍后再试。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileReady(String text) {
        CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) target;
        adapter.player.downloadFile(adapter.player.recognizerClient.audioFile(text, true), -1, this);
    }
}
