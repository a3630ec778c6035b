/*
 * Deferred UI task that reads its untyped fields by kind. Kind 0 fills a voice container with
 * two-column rows of voice cards. It highlights the plan's voice and wires the play, select and
 * optional delete handlers, and when deletion is enabled it appends an add tile. Kind 1 handles
 * the result of a voice generation. It adds the used credits to a per-day usage counter in
 * SharedPreferences, charges the core service, and sets or clears its two status items.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.audio.scripts.AudioResult;
import app.audio.scripts.ScriptItem;
import app.audio.scripts.ScriptsPlayer;
import app.common.UpdateInfo;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 延迟任务：构建音色列表、记录语音点数使用
 */
public final class DeferredUiRunnable implements Runnable {
    /**
     * kind 0 builds the voice grid and 1 records credit use.
     */
    public final int kind;
    /**
     * In kind 0 target is a VoiceActivity, data the card container and extra the list of
     * UpdateInfo; in kind 1 they are a ScriptsPlayer, an AudioResult and a ScriptItem.
     */
    public final Object target;
    public final Object data;
    public final Object extra;
    /**
     * In kind 0 it shows the delete icons and the add tile; in kind 1 it removes both status items
     * instead of setting one.
     */
    public final boolean flag;

    public DeferredUiRunnable(Object target, Object data, Object extra, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                VoiceActivity act = (VoiceActivity) target;
                LinearLayout cardContainer = (LinearLayout) data;
                // The container width is read when the task runs, so it must run after layout; a
                // width of 0 gives a negative itemWidth.
                int width = cardContainer.getWidth();
                // Unit 1 is COMPLEX_UNIT_DIP, so 18dp and 12dp become pixels for the current
                // display density.
                int margin = (int) TypedValue.applyDimension(1, 18.0f, act.getResources().getDisplayMetrics());
                int spacing = (int) TypedValue.applyDimension(1, 12.0f, act.getResources().getDisplayMetrics());
                // Two cards share the row minus one margin. For example, width 1080 at density 3
                // gives margin 54 and itemWidth (1080 − 54) / 2 = 513.
                int itemWidth = (width - margin) / 2;
                // The selected id is refreshed from the plan before any card is built, so the
                // highlight matches the plan's current voice.
                act.selectedVoiceId = act.plan.getVoiceId();
                ArrayList updateList = (ArrayList) extra;
                LinearLayout currentRow = null;

                for (int i = 0; i < updateList.size(); i++) {
                    // Every even index starts a new horizontal row, so 5 voices give rows {0,1},
                    // {2,3}, {4}; every row after the first gets the 12dp top gap.
                    if (i % 2 == 0) {
                        currentRow = new LinearLayout(act);
                        currentRow.setOrientation(0);
                        currentRow.setGravity(Gravity.START);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                        if (i != 0) {
                            rowParams.topMargin = spacing;
                        }
                        cardContainer.addView(currentRow, rowParams);
                    }
                    // attachToRoot is false because the card is added below with its own width and
                    // margin params.
                    View inflated = LayoutInflater.from(act).inflate(R.layout.voice_modal, currentRow, false);
                    UpdateInfo voice = (UpdateInfo) updateList.get(i);

                    String selected = act.selectedVoiceId;
                    // A voice is highlighted when its id equals the plan's voice id. With no
                    // voice id, none is highlighted.
                    if (selected != null && selected.equals(voice.id)) {
                        act.selectedVoiceView = inflated;
                        // The matching card gets the selected background and text colour and is
                        // kept in selectedVoiceView on the activity.
                        inflated.setBackgroundResource(R.drawable.selected);
                        TextView title = (TextView) inflated.findViewById(R.id.voice_option_txt);
                        title.setTextColor(ContextCompat.getColor(act, R.color.text_selected));
                        act.selectedVoiceView = inflated;
                    }

                    TextView title = (TextView) inflated.findViewById(R.id.voice_option_txt);
                    title.setText(voice.name);
                    ImageView playBtn = (ImageView) inflated.findViewById(R.id.play_button);
                    // The play button carries the voice URL as its tag, and its
                    // ButtonClickListener (kind 1) receives the button itself.
                    playBtn.setTag(voice.url);
                    playBtn.setOnClickListener(new ButtonClickListener(act, 1, playBtn));

                    // The delete listener gets index i, which is the voice's position in
                    // updateList.
                    if (flag) {
                        ImageView deleteBtn = (ImageView) inflated.findViewById(R.id.voice_delete_icon);
                        deleteBtn.setVisibility(0);
                        deleteBtn.setOnClickListener(new VoiceDeleteClickListener(act, i));
                    }

                    // The card's tag holds its UpdateInfo, so the select listener can tell from
                    // the clicked view which voice was chosen.
                    inflated.setTag(voice);
                    inflated.setOnClickListener(new VoiceOptionClickListener(act, 0));

                    android.view.ViewGroup.MarginLayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, act.itemHeight);
                    // A left card (even index) takes half the margin on its end side and a right
                    // card takes it on its start side, so the two halves form one gap between
                    // them.
                    if (i % 2 == 0) {
                        itemParams.setMarginEnd(margin / 2);
                    } else {
                        itemParams.setMarginStart(margin / 2);
                    }
                    currentRow.addView(inflated, itemParams);
                }

                // With an odd count, the add tile fills the free right slot of the last row (last
                // argument true). With an even count, including zero, it goes alone into a new row
                // with the top gap. For example, 3 voices put it beside voice 2, and 4 voices put
                // it in a third row.
                if (flag) {
                    if (updateList.size() % 2 == 1) {
                        if (currentRow != null) {
                            act.addVoiceItem(currentRow, itemWidth, margin, true);
                        }
                    } else {
                        LinearLayout emptyRow = new LinearLayout(act);
                        emptyRow.setOrientation(0);
                        emptyRow.setGravity(Gravity.START);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                        rowParams.topMargin = spacing;
                        cardContainer.addView(emptyRow, rowParams);
                        act.addVoiceItem(emptyRow, itemWidth, margin, false);
                    }
                }
                break;
            case 1:
                ScriptsPlayer player = (ScriptsPlayer) target;
                AudioResult result = (AudioResult) data;
                // The result code is taken as the number of credits used; only a positive value is
                // recorded or charged.
                int credits = result.code;
                CoreService core = player.service;
                if (credits > 0) {
                    ScriptItem item = (ScriptItem) extra;
                    // Only persistent items add to the daily usage total kept in
                    // "daily_interaction_usage".
                    if (item.persistent) {
                        Context ctx = player.context;
                        SharedPreferences prefs = ctx.getSharedPreferences("daily_interaction_usage", Context.MODE_PRIVATE);
                        android.content.SharedPreferences.Editor editor = prefs.edit();
                        // The date string in yyyy-MM-dd format identifies the day. If last_date is
                        // yesterday with total 40 and credits is 5, the prefs are cleared and
                        // total_usage becomes 5; on the same day it would become 45.
                        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        String lastDate = prefs.getString("last_date", "");
                        int used = today.equals(lastDate) ? prefs.getInt("total_usage", 0) : 0;
                        if (!today.equals(lastDate)) {
                            // The clear is applied before the editor's puts, so the new last_date
                            // and total_usage written afterwards are kept.
                            ctx.getSharedPreferences("daily_interaction_usage", Context.MODE_PRIVATE).edit().clear().apply();
                        }
                        editor.putString("last_date", today);
                        editor.putInt("total_usage", used + credits);
                        editor.apply();
                    }
                    // The service is charged only when it exists, but the daily counter above is
                    // still updated when it is null.
                    if (core != null) {
                        core.consumeCredit(credits);
                    }
                }
                if (core != null) {
                    // The status items are updated even when no credits were used. Flag removes
                    // both items 3 and 4. Otherwise, a successful result sets the low-credit
                    // notice on item 3, and a failed one sets the generation-failure notice on
                    // item 4.
                    if (flag) {
                        core.removeItem(3);
                        core.removeItem(4);
                    } else if (result.success) {
                        core.updateItem(3, "当前语音点数不足，未缓存的话术将无法进行语音播报。请及时补充语音点数以继续使用。");
                    } else {
                        core.updateItem(4, "AI语音生成失败，若此错误长期存在，请联系售后人员。");
                    }
                }
                break;
            /* Out of the build: media3 playback metrics set-up under obfuscated names
            default:
                Context context = (Context) target;
                boolean supported = flag;
                l0.B_2 audioPlayer = (l0.B_2) data;
                m0.l_2 metricsHolder = (m0.l_2) extra;

                MediaMetricsManager metricsMgr = (MediaMetricsManager) context.getSystemService("media_metrics");
                m0.k_2 metricsState = null;
                // Without the media_metrics service no state is created and only a warning is
                // logged.
                if (metricsMgr != null) {
                    metricsState = new m0.k_2(context, metricsMgr.createPlaybackSession());
                }
                if (metricsState == null) {
                    h0.a_2.w("ExoPlayerImpl", "MediaMetricsService unavailable.");
                } else {
                    // The state goes to audioPlayer's s field only when metricsReady is true.
                    if (supported) {
                        m0.f_2 ctrl = audioPlayer.s;
                        ctrl.f.a(metricsState);
                    }
                    LogSessionId id = metricsState.d.getSessionId();
                    // The NONE comparison and the new id assignment share the holder's lock, so
                    // they cannot interleave with another writer using it.
                    synchronized (metricsHolder) {
                        MultiTypeCallback holder = metricsHolder.b;
                        h0.a_2.i(((LogSessionId) holder.target).equals(LogSessionId.LOG_SESSION_ID_NONE));
                        holder.target = id;
                    }
                }
                break;
            */
        }
    }
}
