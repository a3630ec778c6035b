/*
 * One object serves many unrelated callback interfaces. Each interface method reads type to choose
 * a branch, then casts target to the class that branch expects. If type does not match the
 * target's class, the cast throws ClassCastException, and a default branch takes every type not
 * listed. The branches cover player listener notifications, time conversion for seeking, activity
 * results, back and dismiss handling, and starting batch generation work on an executor.
 */
package app.media.seek;

import app.api.ApiClient;

import app.callbacks.AiTransitionActionRunnable;
import app.callbacks.CustomizeScriptsTask;
import app.callbacks.ExecutePlanCallback;
import app.callbacks.ScriptsListActivityBase;
import app.callbacks.ScriptsPromotionTask;

import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.CompletionCallback;
import app.common.CountCallback;
import app.common.CustomizeStore;
import app.common.DismissListener;
import app.common.ActionCallback;
import app.common.InfoItem;
import app.common.ListViewHost;
import app.common.ReplaceController;

import app.extractor.MigrationStep;
import app.extractor.Request;
import app.extractor.SampleOutput;
import app.extractor.ScriptDeleteListener;

import app.listeners.PayloadListener;

import app.media.TrackHolder;

import app.model.ResultHolder;

import app.nav.NavBackListener;
import app.nav.QuestionIconListener;

import app.player.PlaybackConfig;
import app.player.PlaybackState;
import app.player.PlayerListener;

import app.sync.DrmUtils;
import app.sync.EventChannel;
import app.sync.ResultCallback;
import app.sync.RunnableAction;
import app.sync.SyncListener;

import app.timing.TimeAdjuster;

import app.tracks.TrackConfig;

import base.BaseActivity;

import app.text.StringUtils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.InteractionBgmActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.activity.OrgCustomizeInfoResActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.ScriptsProductDescActivity;
import com.garrato.af_pub.activity.ScriptsPromotionActivity;
import com.garrato.af_pub.activity.SetAiCustomizeInfoActivity;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;

public final class DispatchingCallback
        implements ScriptDeleteListener,
        PayloadListener,
        ResultCallback,
        NavBackListener,
        ActionCallback,
        ActivityResultCallback,
        CompletionCallback,
        QuestionIconListener,
        CountCallback,
        TimeAdjuster,
        DismissListener,
        SyncListener
{

    /**
     * Chooses the branch in each switching method. The listed values are 5 to 10, 15 to 17, 20,
     * 23, 25, 27 and 28. Methods without a switch ignore type.
     */
    public final int type;
    public final Object target;

    public DispatchingCallback(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public void onDismiss(boolean b) {
        switch (type) {
            case 25: {
                BooleanCallback booleanCallback = (BooleanCallback) target;
                // Only this branch skips a null callback; the default branch calls its callback
                // unconditionally.
                if (booleanCallback != null) {
                    booleanCallback.onResult(b);
                    break;
                }
                break;
            }
            default: {
                // Every type other than 25 treats target as an ExecutePlanCallback.
                ExecutePlanCallback executePlanCallback = (ExecutePlanCallback) target;
                executePlanCallback.onResult(b);
                break;
            }
        }
    }

    @Override
    public void onResult(Object obj) {
        // Here the argument is the listener and target is the value handed to it, the reverse of
        // most other methods.
        PlayerListener listener = (PlayerListener) obj;
        switch (type) {
            case 27:
                listener.onConfigChanged((PlaybackConfig) target);
                return;
            case 28:
                listener.onStateChanged((PlaybackState) target);
                return;
            default:
                listener.onTracksChanged((TrackConfig) target);
                return;
        }
    }

    @Override
    public long adjustTimeUs(long timeUs) {
        Request request = (Request) target;
        // Converts microseconds into the request's timescale units and clamps the result to [0,
        // durationUs - 1]. With timeUs 2000000 and timescale 90000 the result is 180000, as long
        // as durationUs exceeds that. Multiplying before dividing keeps the precision.
        return DrmUtils.clamp(((timeUs * request.timescale) / 1000000), 0L, request.durationUs - 1);
    }

    @Override
    public final void onPayload(Object obj) {
        // Passes the payload unchanged to the ApiClient held as target.
        ResultHolder modelResult = (ResultHolder) obj;
        ((ApiClient) target).handleResult(modelResult);
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        InteractionBgmActivity activity = (InteractionBgmActivity) target;
        // -1 is Activity.RESULT_OK. A cancelled picker or a result without data falls through to
        // the toast at the end.
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            if (data != null) {
                Uri uri = data.getData();
                // Persisting read and write permission keeps access to the chosen tree across
                // restarts.
                activity.getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                TextView view = activity.selectedDirText;
                // Cutting the 14-character prefix shows /tree/primary:Music/Bgm as Music/Bgm. Any
                // other path is shown whole.
                String path = uri.getPath();
                // show the path relative to the primary storage root
                view.setText(path.startsWith("/tree/primary:") ? path.substring(14) : path);
                activity.selectedDirText.setVisibility(View.VISIBLE);
                activity.selectedDirLabel.setVisibility(View.VISIBLE);
                activity.bgmSettings.setDirUri(uri);
                activity.refreshBgmList();
                return;
            }
        }
        Toast.makeText(activity, "\u76ee\u5f55\u9009\u62e9\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onComplete() {
        OrgCustomizeInfoResActivity activity = (OrgCustomizeInfoResActivity) target;
        String str = StringUtils.getText(activity.polishedEditText);
        InfoItem infoItem2 = new InfoItem(str, activity.description);
        // The value returned by addItem goes back to the caller as newInfoId with RESULT_OK, and
        // then the activity closes.
        int num = activity.tracker.addInfoItem(infoItem2);

        Intent intent = new Intent();
        intent.putExtra("newInfoId", num);
        activity.setResult(-1, intent);
        activity.finish();
    }

    @Override
    public final void onAction() {
        switch (this.type) {
            case 10: {
                ScriptsListActivityBase activity = (ScriptsListActivityBase) this.target;
                // Types 10, 15 and 23 only close their activity, but the cast still checks the
                // activity's class.
                activity.finish();
                return;
            }
            case 15: {
                ScriptsProductDescActivity activity = (ScriptsProductDescActivity) this.target;
                activity.finish();
                return;
            }
            case 23: {
                BaseActivity activity = (BaseActivity) this.target;
                activity.finish();
                return;
            }
            // The default branch stores the search and replace pair as a list entry, then drops
            // the match state; currentIndex -1 means no match is selected. controller.listView
            // must implement ListViewHost, or the casts throw.
            default: {
                ReplaceController controller = (ReplaceController) this.target;
                String searchText = controller.searchText;
                String replaceText = controller.replaceText;
                BaseActivity listView = controller.listView;
                ((ListViewHost) listView).addItem(searchText, replaceText);
                controller.matches.clear();
                controller.currentIndex = -1;
                ((ListViewHost) listView).clear();
                ((ListViewHost) listView).notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onSampleRead(long timeUs, RunnableAction timestamp) {
        switch (type) {
            case 20: {
                // Both branches pass the sample time and buffer to MigrationStep. They differ only
                // in which object owns the SampleOutput array and which helper is called.
                MigrationStep.applyFirst(timeUs, timestamp, (SampleOutput[]) ((CustomizeStore) target).items);
                return;
            }
            default: {
                MigrationStep.applySecond(timeUs, timestamp, (SampleOutput[]) ((TrackHolder) target).samples);
                return;
            }
        }
    }

    @Override
    public void showErrorDialog() {
        Object obj = target;
        switch (type) {
            case 5: {
                AiAfterSaleScriptsActivity activity = (AiAfterSaleScriptsActivity) obj;
                // Only the after-sale screen sets a RESULT_OK result before asking for
                // confirmation.
                activity.setResult(-1, new Intent());
                AppUtils.showReturnConfirm(activity, R.string.exit_after_delete_ai_after_sale_scripts);
                return;
            }
            case 6: {
                AiCustomizeScriptsActivity activity = (AiCustomizeScriptsActivity) obj;
                AppUtils.showReturnConfirm(activity, R.string.exit_after_delete_ai_customize_scripts);
                return;
            }
            case 7: {
                AiProductDescScriptsActivity activity = (AiProductDescScriptsActivity) obj;
                AppUtils.showReturnConfirm(activity, R.string.exit_after_delete_ai_product_desc_scripts);
                return;
            }
            case 8: {
                AiPromotionScriptsActivity activity = (AiPromotionScriptsActivity) obj;
                AppUtils.showReturnConfirm(activity, R.string.exit_after_delete_ai_promotion_scripts);
                return;
            }
            case 9: {
                AiTransitionScriptsActivity activity = (AiTransitionScriptsActivity) obj;
                AppUtils.showReturnConfirm(activity, R.string.exit_after_delete_ai_transition_scripts);
                return;
            }
            default: {
                OpenWebPageActivity activity = (OpenWebPageActivity) obj;
                WebView webView = activity.webView;
                // The default branch acts as back navigation. It steps back in the WebView history
                // when there is one, and otherwise closes the page.
                if (webView != null && webView.canGoBack()) {
                    activity.webView.goBack();
                } else {
                    activity.finish();
                }
                return;
            }
        }
    }

    @Override
    public final void onQuestionIconClick() {
        RecordVoiceActivity activity = (RecordVoiceActivity) this.target;
        // Only makes the voice effect container visible.
        activity.findViewById(R.id.voice_effect_container).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCountSelected(int count) {
        switch (type) {
            case 16: {
                // Each branch follows the same order. It stores the chosen count, zeroes the
                // progress counter and clears collected items, shows a progress dialog sized by
                // the count, then starts the worker on the executor. Resetting first makes the
                // dialog and the worker start from zero instead of from an earlier batch.
                ScriptsPromotionActivity activity = (ScriptsPromotionActivity) target;
                activity.totalCount2 = count;
                activity.loadedCount = 0;
                activity.loadedItems.clear();

                String message = activity.getString(R.string.preparing_promotion_script);
                EventChannel handler = new EventChannel(activity.totalCount2, activity, message);
                activity.loadingDialog = handler;
                handler.show();

                activity.executor2.execute(new ScriptsPromotionTask(activity, 1));
                return;
            }
            case 17: {
                SetAiCustomizeInfoActivity activity = (SetAiCustomizeInfoActivity) this.target;
                activity.targetCount = count;
                activity.generatedCount = 0;
                activity.batchItems.clear();
                String message = activity.getString(R.string.customize_scripts_create);
                EventChannel countdownStarter = new EventChannel(activity.targetCount, activity, message);
                activity.progressHelper = countdownStarter;
                countdownStarter.show();
                activity.executor.execute(new CustomizeScriptsTask(activity, 1));
                return;
            }
            default: {
                SetAiTransitionInfoActivity activity = (SetAiTransitionInfoActivity) target;
                activity.targetCount = count;
                activity.generatedCount = 0;
                activity.storeItems.clear();
                // This message also takes the selected store name.
                String message = activity.getString(R.string.progress_dialog_generating_scripts_for_5d,
                        activity.selectedStoreName);
                EventChannel countdownTimerHelper = new EventChannel(activity.targetCount, activity, message);
                activity.progressHelper = countdownTimerHelper;
                countdownTimerHelper.show();

                activity.executor.execute(new AiTransitionActionRunnable(activity, 1));
                return;
            }
        }
    }

}
