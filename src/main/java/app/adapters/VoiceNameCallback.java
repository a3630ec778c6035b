/*
 * Called with the script id when edit mode finds no voice selected.
 */
package app.adapters;

public interface VoiceNameCallback {
    void onVoiceNameChanged(String voiceId);
}
