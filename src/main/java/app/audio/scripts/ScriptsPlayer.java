package app.audio.scripts;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audio.VoicePlayer;
import app.common.Logger;
import app.media.seek.DispatchingCallback;
import app.service.CoreServiceReceiver;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Speaks a plan's scripts round after round: a round from the loader (plus, by the plan's ratio,
 * one automatic question and answer) is optionally rewritten (ScriptsTask 1), its audio is fetched
 * or read from the cache (ScriptsTask 0) and handed to the voice player (DownloadFinishTask). The
 * next round is built when the voice player has no playable task left. The tasks run one at a time
 * on executor and post their results to handler (main thread), where all the fields are used.
 */
public final class ScriptsPlayer {
    private static final String TAG = "ScriptsPlayer";

    /**
     * Report-time lines; expand fills %s with the current time.
     */
    public static final String[] reportTimeTexts = {"现在时间%s"};

    public final Context context;
    public final PlanDetails plan;
    public final ScriptsLoader loader;
    public final CoreService service;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ScriptsAudioHelper audioHelper;
    public final VoicePlayer voicePlayer;
    public final CoreServiceReceiver volumeReceiver = new CoreServiceReceiver(6, this);

    /**
     * The current round, waiting for its rewrite and download.
     */
    public final ArrayList<ScriptItem> scriptQueue = new ArrayList<>();
    /**
     * The latest lines sent to download, at most HISTORY_SIZE.
     */
    public final ArrayList<ScriptItem> history = new ArrayList<>();
    private static final int HISTORY_SIZE = 100;

    public final float rewriteProbability;
    public boolean running = true;
    public boolean streaming = false;
    public boolean finished = false;
    public boolean rewriting = false;
    /**
     * Results of tasks started at or before this time (System.nanoTime) are dropped. It moves on
     * stop and, in playNext, to resetTime, which a product change sets.
     */
    public long productVersion;
    public long resetTime;
    public int pendingDownloads;
    /**
     * Index in scriptQueue of the next rewritten line; rewrite results arrive in order.
     */
    public int rewriteIndex;

    private final Runnable nextRound = new Runnable() {
        @Override
        public void run() {
            playNext();
        }
    };

    public ScriptsPlayer(Context context, PlanDetails plan, ScriptsLoader loader, CoreService service) {
        this.context = context;
        this.plan = plan;
        this.loader = loader;
        this.service = service;
        this.productVersion = System.nanoTime();
        this.rewriteProbability = plan.getScriptsInfo() == null ? 0f : plan.getScriptsInfo().getRewriteRatio();
        this.audioHelper = new ScriptsAudioHelper(context, plan.getVoiceId());
        // The secondary voice folder is named by the plan's secondary voice (male / female).
        this.voicePlayer = new VoicePlayer(context, plan.getSecondaryVoice(), plan.isDynamicVoiceOn(), new DispatchingCallback(0, this));
        LocalBroadcastManager.getInstance(context).registerReceiver(volumeReceiver, new IntentFilter("vocal_volume_changed"));
    }

    /**
     * Fills the report-time placeholder of a line with the current time, e.g. "14点05分".
     */
    public static ScriptItem expand(ScriptItem item) {
        if (item.text == null || !item.text.contains("%s")) {
            return item;
        }
        String time = new SimpleDateFormat("H点mm分", Locale.CHINA).format(new Date());
        return new ScriptItem(item.type, String.format(item.text, time), item.persistent);
    }

    /**
     * Starts the next round, unless one is still being prepared. A product change (resetTime)
     * drops the round in preparation first.
     */
    public final void playNext() {
        handler.removeCallbacks(nextRound);
        if (!running || !streaming) {
            return;
        }
        if (resetTime > productVersion) {
            productVersion = resetTime;
            scriptQueue.clear();
            rewriting = false;
        }
        if (rewriting || pendingDownloads > 0 || !scriptQueue.isEmpty()) {
            return;
        }
        ArrayList<ScriptItem> round = new ArrayList<>(Arrays.asList(loader.buildRounds()));
        addAutoQa(round);
        if (round.isEmpty()) {
            Logger.warn(TAG, "No scripts to play.");
            finished = true;
            return;
        }
        finished = false;
        showProductHint();
        scriptQueue.addAll(round);
        rewriteIndex = 0;
        if (rewriteProbability > 0f) {
            rewriting = true;
            executor.execute(new ScriptsTask(this, round.toArray(new ScriptItem[0]), System.nanoTime(), 1));
        }
        scheduleNext();
    }

    /**
     * Sends the waiting round to download once its rewrite is done. With nothing waiting and
     * nothing left to play (e.g. a failed download), the next round is tried 3 s later.
     */
    public final void scheduleNext() {
        if (!running || rewriting || pendingDownloads > 0) {
            return;
        }
        if (scriptQueue.isEmpty()) {
            if (streaming && !voicePlayer.hasNextPlayable()) {
                handler.removeCallbacks(nextRound);
                handler.postDelayed(nextRound, 3000L);
            }
            return;
        }
        ScriptItem[] items = scriptQueue.toArray(new ScriptItem[0]);
        scriptQueue.clear();
        history.addAll(Arrays.asList(items));
        while (history.size() > HISTORY_SIZE) {
            history.remove(0);
        }
        download(items);
    }

    /**
     * Speaks the given lines as soon as their audio is ready, outside the rounds.
     */
    public final void enqueue(ScriptItem[] items) {
        if (!running) {
            return;
        }
        download(items);
    }

    private void download(ScriptItem[] items) {
        pendingDownloads++;
        executor.execute(new ScriptsTask(this, items, System.nanoTime(), 0));
    }

    /**
     * Puts the next rewrite result in place of the line it was made from.
     */
    public final void replaceScript(List<ScriptItem> queue, ScriptItem item) {
        if (rewriteIndex < queue.size()) {
            queue.set(rewriteIndex, item);
        }
        rewriteIndex++;
    }

    /**
     * Drops lines left empty, so no empty text is sent to text-to-speech.
     */
    public final void refreshQueue(List<ScriptItem> queue) {
        for (int i = queue.size() - 1; i >= 0; i--) {
            String text = queue.get(i).text;
            if (text == null || text.trim().isEmpty()) {
                queue.remove(i);
                if (i < rewriteIndex) {
                    rewriteIndex--;
                }
            }
        }
    }

    /**
     * Stops speaking and drops every round in preparation; results of running tasks are ignored.
     */
    public final void stop() {
        running = false;
        streaming = false;
        productVersion = System.nanoTime();
        scriptQueue.clear();
        rewriting = false;
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        voicePlayer.stopAudio();
    }

    /**
     * By the plan's auto-QA ratio, adds one random question ("有家人问，...") and its answer.
     */
    private void addAutoQa(List<ScriptItem> round) {
        PlanInteractionInfo interaction = plan.getInteractionInfo();
        QuestionInteraction qa = interaction == null ? null : interaction.getQuestionInteraction();
        if (qa == null || !qa.isAutoQaActivated() || qa.getQaCount() == 0) {
            return;
        }
        if (new Random().nextFloat() >= qa.getAutoQaRatio()) {
            return;
        }
        String[] pair = qa.pickRandomQa();
        if (pair == null || pair[0] == null || pair[1] == null) {
            return;
        }
        round.add(new ScriptItem(6, String.format(QuestionInteraction.AUTO_RANDOM_QA_TEMPLATE, pair[0]), false));
        round.add(new ScriptItem(6, pair[1], false));
    }

    /**
     * Shows the product of the round on the overlay, unless the voice is muted.
     */
    private void showProductHint() {
        if (service == null || service.floatingWindow == null || service.initialized) {
            return;
        }
        ProductDescBlock productBlock = loader.productBlock;
        ProductDescScriptInfo info = productBlock == null ? null : productBlock.info;
        service.floatingWindow.updateScriptHint(info == null ? null : info.productName, true);
    }
}
