/*
 * Applies one int argument to one target object when run, choosing what to do by a kind number
 * fixed at construction. The target is cast to the type that kind expects: a font callback, a side
 * sheet, one of several activities, a session callback or the core service. Kinds 2 to 7 hand the
 * argument to an EventChannel field of an activity. Kind 8 shows a failure toast, and kind 9
 * reacts to the remaining runtime balance. All three fields are final, so each run of one instance
 * repeats the same action.
 */
package app.dispatch;

import com.garrato.af_pub.R;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.ScriptsPromotionActivity;
import com.garrato.af_pub.activity.SetAiAfterSaleInfoActivity;
import com.garrato.af_pub.activity.SetAiCustomizeInfoActivity;
import com.garrato.af_pub.activity.SetAiProductDescActivity;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;

import app.callbacks.BaseAudioScriptsActivity;
import app.common.Logger;
import app.sync.EventChannel;

public final class TaskRunner implements Runnable {

    /**
     * Selects the branch in run; the target must be of the type that branch casts to, or run
     * throws ClassCastException.
     */
    public final int kind;
    /**
     * A null target passes the cast but fails with NullPointerException at its first use in any of
     * kinds 0 to 9.
     */
    public final Object target;
    public final int arg;

    /**
     * Parameters come in the order arg, kind, target, unlike the fields; both ints share a type,
     * so passing them swapped still compiles and picks the wrong branch.
     */
    public TaskRunner(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        int arg = this.arg;
        Object target = this.target;
        // Any kind other than 0 to 9 does nothing.
        switch (this.kind) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrievalFailed(arg);
                return;
            case 1:
                {
                    // The sheet settles to state arg once its view is laid out.
                    ((SideSheetBehavior) target).setState(arg);
                    return;
                }
            case 2:
                {
                    EventChannel cache = ((BaseAudioScriptsActivity) target).defaultCache;
                    // A channel that has not been set yet makes this a silent no-op rather than a
                    // crash; kinds 3 to 7 follow the same rule with their own field.
                    if (cache != null) {
                        cache.dispatch(arg);
                    }
                    return;
                }
            case 3:
                {
                    EventChannel channel = ((ScriptsPromotionActivity) target).loadingDialog;
                    if (channel != null) {
                        channel.dispatch(arg);
                    }
                    return;
                }
            case 4:
                {
                    EventChannel channel = ((SetAiAfterSaleInfoActivity) target).loadingDialog;
                    if (channel != null) {
                        channel.dispatch(arg);
                    }
                    return;
                }
            case 5:
                {
                    EventChannel channel = ((SetAiCustomizeInfoActivity) target).progressHelper;
                    if (channel != null) {
                        channel.dispatch(arg);
                    }
                    return;
                }
            case 6:
                {
                    EventChannel channel = ((SetAiProductDescActivity) target).progressHelper;
                    if (channel != null) {
                        channel.dispatch(arg);
                    }
                    return;
                }
            case 7:
                {
                    EventChannel channel = ((SetAiTransitionInfoActivity) target).progressHelper;
                    if (channel != null) {
                        channel.dispatch(arg);
                    }
                    return;
                }
            case 8:
                {
                    // The session callback's field c must hold a VoiceActivity, since the toast
                    // uses it as its context.
                    VoiceActivity activity = (VoiceActivity) ((app.callbacks.SessionCallback) target).c;
                    // Code 606 picks the first message; every other code, zero included, gets the
                    // second.
                    if (arg == 606) {
                        Toast.makeText(activity,"删除服务暂时不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            case 9:
                {
                    int noValue = CoreService.NO_VALUE;
                    CoreService service = (CoreService) target;
                    // With a null target this throws NullPointerException before either branch is
                    // taken.
                    service.getClass();
                    // Zero or a negative arg means the balance is spent; the serving and stopping
                    // checks make a repeated call neither stop the service twice nor reopen the
                    // home screen again.
                    if (arg <= 0) {
                        Logger.debug("CoreService", "Runtime Balance runs out, stop streaming.");
                        if (service.serving && !service.stopping) {
                            service.handleStop();
                            Intent intent = new Intent(service, HomeActivity.class);
                            intent.addFlags(335544320);
                            // The extra tells the home screen it was opened because the runtime
                            // balance ran out.
                            intent.putExtra("runtime_runs_out", true);
                            service.startActivity(intent);
                        }
                    } else if (arg <= 5 || arg % 5 == 0) {
                        // Item 5 is removed before it is updated with the formatted minutes text,
                        // so its contents are replaced, not added to.
                        service.removeItem(5);
                        service.updateItem(5, service.getString(R.string.runtime_left_minutes, new Object[]{Integer.valueOf(arg)}));
                    }
                    return;
                }
            /* Out of the build: media3 track group internals under obfuscated names
            case 10:
                {
                    TrackGroup trackGroup = (TrackGroup) target;
                    int trackIndex = ((TrackInfo) trackGroup.tracks[arg].info).index;
                    MediaController controller = trackGroup.controller;
                    controller.sendEvent(controller.currentEventTime(), 1033, new MediaCommand(10));
                    return;
                }
            default:
                {
                    MultiRoleHolder holder = (MultiRoleHolder) target;
                    holder.getClass();
                    String tag = DrmUtils.tag;
                    EventChannel eventChannel = ((PlayerHolder) holder.secondary).primary.channel;
                    MapFunction mapFunction = new MapFunction(arg, 2);
                    eventChannel.getClass();
                    // fallback is always false here, so this requires the caller to be on the
                    // channel's handler looper.
                    Checks.require(Looper.myLooper() == ((HandlerWrapper) eventChannel.handler).looper.getLooper() ? true : fallback);
                    // The counter goes up before the task is posted, so it already counts this
                    // pending task.
                    eventChannel.pendingCount++;
                    eventChannel.post(new UiTaskRunnable(eventChannel, 28, mapFunction));
                    Integer pendingValue = (Integer) eventChannel.pendingValue;
                    eventChannel.commit(arg);
                    return;
                }
            */
        }
    }
}
