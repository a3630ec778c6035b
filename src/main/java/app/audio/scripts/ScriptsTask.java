/*
 * Does the slow work for the scripts player off its handler thread: job 0 finds or downloads an
 * audio file for each script of a round, and job 1 sends eligible scripts to a remote rewrite
 * endpoint one at a time. Job 0 posts a DeferredUiRunnable for each download and one
 * DownloadFinishTask at the end. Job 1 posts one RewriteFinishTask per processed script. Each
 * posted task carries startTime so that its receiver can compare it with productVersion.
 */
package app.audio.scripts;

import app.callbacks.DeferredUiRunnable;
import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.Logger;
import app.enums.EnumUtils;
import app.rewrite.RewriteResult;

import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Runs one of two jobs chosen by kind. startTime carries the product version the job was started
 * for, and results go back through the player's handler.
 */
public final class ScriptsTask implements Runnable {
    // 0: prepare script audio files, 1: rewrite scripts
    public final int kind;
    public final long startTime;
    /**
     * Both jobs cast target to ScriptsPlayer and arg to ScriptItem[], so any other types throw
     * ClassCastException in run.
     */
    public final Object target;
    public final Object arg;

    public ScriptsTask(Object target, Object arg, long startTime, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        // A kind other than 0 or 1 matches no case and does nothing.
        switch (this.kind) {
            case 0: {
                ScriptsPlayer player = (ScriptsPlayer) this.target;
                // Throws NullPointerException at once if target is null.
                player.getClass();
                ArrayList paths = new ArrayList<>();
                ScriptItem[] scriptItems = (ScriptItem[]) this.arg;
                int length = scriptItems.length;
                int i = 0;
                Handler handler;
                // Walks the scripts in order and stops at the first failed download; a file
                // already on disk is used without a network call.
                while (true) {
                    handler = player.handler;
                    if (i >= length) {
                        break;
                    }
                    ScriptItem scriptItem = scriptItems[i];
                    File audioFile = player.audioHelper.audioFile(scriptItem.text, !scriptItem.persistent);
                    boolean exists = audioFile.exists();
                    String text = scriptItem.text;
                    if (exists) {
                        Logger.verbose("ScriptsPlayer", "Audio file already exists, will load from disk cache: " + text);
                        paths.add(audioFile.getAbsolutePath());
                    } else {
                        Logger.verbose("ScriptsPlayer", "Can not find audio file, will download from server: " + text);
                        AudioResult downloadScriptAudio = player.audioHelper.downloadScriptAudio(text, audioFile, false);
                        String path = downloadScriptAudio.body;
                        // TextUtils.isEmpty is true for both null and empty, so either one marks
                        // the download as failed.
                        boolean isEmpty = TextUtils.isEmpty(path);
                        // Posted before the failure check, so the handler also hears about failed
                        // downloads, with the flag set to false.
                        handler.post(new DeferredUiRunnable(player, downloadScriptAudio, scriptItem, !isEmpty, 1));
                        if (isEmpty) {
                            Logger.error("ScriptsPlayer", "Audio download failed for: " + text + ". Aborting all tasks.");
                            // Clearing the list makes DownloadFinishTask skip the whole round,
                            // including files that were already found; the one-second pause
                            // happens before the finish task is posted.
                            paths.clear();
                            AppUtils.sleepInBackground(1000L);
                            break;
                        }
                        paths.add(path);
                    }
                    i++;
                }
                // Posted exactly once per run of job 0, whether the loop ended normally or on a
                // failure.
                long version = this.startTime;
                handler.post(new DownloadFinishTask(player, paths, version, scriptItems));
                return;
            }
            case 1: {
                ScriptsPlayer scriptsPlayer = (ScriptsPlayer) this.target;
                ScriptItem[] scriptItems = (ScriptItem[]) this.arg;
                long version = this.startTime;
                scriptsPlayer.getClass();
                Logger.verbose("ScriptsPlayer", String.format("[ScriptsRewrite]Start rewriting, starting index: %d.", Integer.valueOf(0)));
                int rewrittenCount = 0;
                // Each iteration posts at most one RewriteFinishTask, and the loop stops early
                // once a newer product version appears.
                for (int i = 0; i < scriptItems.length; i++) {
                    ScriptItem scriptItem = scriptItems[i];
                    float probability = scriptsPlayer.rewriteProbability;
                    boolean attempted = false;
                    // A probability of zero or less turns rewriting off, and only types 1 to 5
                    // qualify. For example, with probability 0.3 a draw of 0.25 sends a request,
                    // while a draw of 0.42 keeps the original text.
                    if (probability > 0.0f) {
                        int type = scriptItem.type;
                        String text = scriptItem.text;
                        if ((type == 1 || type == 2 || type == 3 || type == 4 || type == 5)
                                && new Random().nextFloat() <= probability) {
                            attempted = true;
                            long currentTimeMillis = System.currentTimeMillis();
                            // Stays empty unless the service answers with success and a non-empty
                            // rewrite, so every failure path ends in the "use origin" branch
                            // below.
                            String rewritten = "";
                            try {
                                try {
                                    JSONObject request = new JSONObject();
                                    request.put("script", text);
                                    request.put("type", EnumUtils.ordinal(type) + 1);
                                    AudioResult response = HttpUtils.post("/api/c/rewrite-proxy/rewrite", request.toString());
                                    String body = response.body;
                                    if (response.success) {
                                        // If the response has no data object, the next line
                                        // throws; the catch below logs it and rewritten stays
                                        // empty.
                                        JSONObject data = new JSONObject(body).optJSONObject("data");
                                        data.optDouble("credit", 0.0);
                                        rewritten = data.optString("rewrite", "");
                                        if (rewritten.isEmpty()) {
                                            Logger.error("ScriptsAudioHelper", "Rewrite result is empty.");
                                        }
                                    } else {
                                        int code = response.code;
                                        // Status 500 gets its own fixed message; any other failure
                                        // logs the code and the body.
                                        if (code == 500) {
                                            Logger.error("ScriptsAudioHelper", "\u6587\u5b57\u70b9\u6570\u4e0d\u8db3");
                                        } else {
                                            Logger.error("ScriptsAudioHelper", String.format("Rewrite failed: %d, %s", code, body));
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.errorWithThrowable("ScriptsAudioHelper", "Error rewriting - out:", e);
                                }
                            } catch (Throwable ignored) {
                                // any other error falls back to the text obtained so far
                            }
                            RewriteResult rewriteResult = new RewriteResult(rewritten, (byte) 0);
                            String rewrittenText = rewriteResult.text;
                            if (!TextUtils.isEmpty(rewrittenText)) {
                                Logger.verbose("ScriptsPlayer", String.format("[ScriptsRewrite]\n\tOrigin: %s\n\tRewritten:%s\n\tTime cost:%dms", text, rewrittenText, Long.valueOf(System.currentTimeMillis() - currentTimeMillis)));
                                // Only the local reference is replaced, and scriptItems[i] keeps
                                // the original text, which the count below compares against.
                                scriptItem = new ScriptItem(type, rewrittenText, scriptItem.persistent);
                            } else {
                                Logger.error("ScriptsPlayer", "[ScriptsRewrite]Failed, use origin.");
                            }
                        }
                    }
                    if (!attempted) {
                        Logger.verbose("ScriptsPlayer", "[ScriptsRewrite]No need to rewrite: " + scriptItem + ".");
                    }
                    // Checked after the request, so a product change seen here discards this item
                    // and posts nothing more for the round, not even the task flagged as last.
                    if (version < scriptsPlayer.productVersion) {
                        Logger.debug("ScriptsPlayer", "[ScriptsRewrite]Product changed during scripts round preparation, cease rewriting.");
                        break;
                    }
                    // Counts items whose text actually changed. For example, with three scripts
                    // where only the first and third are rewritten, the posted counts are 1, 1 and
                    // 2.
                    rewrittenCount += !TextUtils.equals(scriptItem.text, scriptItems[i].text) ? 1 : 0;
                    // True only at the end of a loop that did not break, so this is the only place
                    // a task that ends the round is created.
                    boolean last = i == scriptItems.length - 1;
                    scriptsPlayer.handler.post(new RewriteFinishTask(scriptsPlayer, version, scriptItem, last, rewrittenCount));
                }
                return;
            }
        }
    }
}
