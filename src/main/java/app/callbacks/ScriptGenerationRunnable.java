/*
 * A background task with three behaviours chosen by kind. Kind 0 is built by
 * AiLoginGuardClickListener for the script editor list and toggles audio for one row: it cancels
 * the row when that row is already active, and otherwise stops the previous row and then plays a
 * cached file, asks before generating, or generates. Kind 1 generates segmented audio for a
 * CommonAiScriptsAdapter row. Any other kind plays a set of files through the manager's
 * recognizerClient. Kind 0 and the last kind share AudioGenerationManager state: activeId marks
 * the row in progress (-1 for none), and requestCounter increases on each new start.
 */
package app.callbacks;

import app.adapters.CommonAiScriptsAdapter;
import app.adapters.ItemViewHolder;
import app.audio.scripts.ScriptsAudioHelper;
import app.common.AppUtils;
import app.common.AudioGenerationManager;
import app.common.AudioListener;
import app.common.GenerateSingleCallback;
import app.common.ResultPoster;
import app.scripts.MultiTaskHandler;
import com.garrato.af_pub.activity.EditScriptsActivity;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

/**
 * 生成或播放语音的后台任务。
 */
public final class ScriptGenerationRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Serializable payload;
    public final int position;
    public final Object callback;

    public ScriptGenerationRunnable(Object owner,
                                    Serializable payload,
                                    int position,
                                    Object callback,
                                    int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ScriptListAdapter adapter = (ScriptListAdapter) this.owner;
                // The flag is true only when the editor's pageType is "create". It is passed on to
                // generation, and when it is true the cost confirmation is skipped.
                boolean isEditMode = Objects.equals(((EditScriptsActivity) adapter.activity).pageType, "create");
                MultiTaskHandler multiTaskHandler = new MultiTaskHandler(adapter, (ScriptViewHolder) this.callback, 4, false);
                AudioGenerationManager audioManager = (AudioGenerationManager) adapter.audioManager;
                int activeId = audioManager.activeId;
                int targetPos = this.position;
                if (activeId == targetPos) {
                    // 再次点击正在处理的条目时取消
                    audioManager.cancelCurrent();
                } else {
                    AudioListener prevListener = audioManager.listener;
                    ScriptsAudioHelper client = audioManager.recognizerClient;
                    if (client != null) {
                        client.release();
                    }
                    // The old session is torn down before the new one starts. activeId is reset,
                    // and requestCounter moves on so that ids captured earlier no longer match it.
                    // The previous listener is detached first and is then told its row was
                    // cancelled, but only if a row was active.
                    audioManager.activeId = -1;
                    audioManager.requestCounter++;
                    audioManager.listener = null;
                    if (activeId != -1 && prevListener != null) {
                        prevListener.onCancelled(activeId);
                    }
                    audioManager.listener = multiTaskHandler;
                    ScriptsAudioHelper audioHelper = audioManager.recognizerClient;
                    String scriptText = (String) this.payload;
                    File audioFile = audioHelper.audioFile(scriptText, true);
                    // An existing file for this text is reused without generating again, so no
                    // confirmation is asked for it.
                    if (audioFile.exists()) {
                        audioManager.downloadFile(audioFile, targetPos, multiTaskHandler);
                    } else if (audioManager.shouldShowWarning() && !isEditMode) {
                        GenerateSingleCallback confirmCallback = new GenerateSingleCallback(audioManager, scriptText, audioFile, targetPos, isEditMode, multiTaskHandler);
                        AppUtils.showConfirmDialog(audioManager.context, "提示",
                                "生成语音将消耗语音点数，是否继续？",
                                "继续", "取消", confirmCallback);
                    } else {
                        audioManager.generateFile(scriptText, audioFile, targetPos, isEditMode, multiTaskHandler);
                    }
                }
                return;
            }

            case 1: {
                CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) this.owner;
                boolean isEditMode = Objects.equals(adapter.mode, "create");
                AudioGenerationManager player = adapter.player;
                MultiTaskHandler multiTaskHandler = new MultiTaskHandler(adapter, (ItemViewHolder) this.callback, 6, false);
                player.generateSegments((String) this.payload, this.position, isEditMode, multiTaskHandler);
                return;
            }
            default: {
                AudioGenerationManager audioManager = (AudioGenerationManager) this.owner;
                // Closes whatever dialog AppUtils tracks as current before playback starts.
                AppUtils.dismissCurrentDialog();
                File[] files = (File[]) this.payload;
                AudioListener listener = (AudioListener) this.callback;
                // The counter is pre-incremented, so this playback gets a fresh id. For example, a
                // counter of 7 becomes 8, and ResultPoster is built with 8 and this position.
                int requestId = ++audioManager.requestCounter;
                int targetPos = this.position;
                audioManager.activeId = targetPos;
                listener.onStarted(targetPos);
                audioManager.recognizerClient.playAudios(files, new ResultPoster(audioManager, requestId, targetPos, 0));
                return;
            }
        }
    }
}
