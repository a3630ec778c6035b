package app.dispatch;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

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
import app.plans.MultiRoleHolder;
import app.sync.Checks;
import app.sync.DrmUtils;
import app.sync.EventChannel;
import app.sync.HandlerWrapper;

import app.player.MapFunction;
import app.player.PlayerHolder;
import app.player.TrackGroup;
import app.player.TrackInfo;

import app.media.MediaCommand;
import app.media.MediaController;

/**
 * Runs one of several small jobs on a target chosen by kind. The target must be the type that
 * kind's branch casts to, or run() throws ClassCastException.
 */
public final class TaskRunner implements Runnable {

    public final int kind;
    public final Object target;
    public final int arg;

    public TaskRunner(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Always builds a kind 10 task. The boolean is ignored.
     */
    public TaskRunner(TrackGroup trackGroup, int arg, boolean z) {
        kind = 10;
        target = trackGroup;
        this.arg = arg;
    }

    @Override
    public final void run() {
        boolean fallback = false;
        int arg = this.arg;
        Object target = this.target;
        // Any kind other than 0 to 10 falls through to the default branch.
        switch (this.kind) {
            case 0:
                ((MigrationStep) target).migrate(arg);
                return;
            case 1:
                {
                    SideSheetBehavior behavior = (SideSheetBehavior) target;
                    View view = (View) behavior.p.get();
                    // Does nothing when get() yields null.
                    if (view != null) {
                        behavior.t(view, arg, false);
                    }
                    return;
                }
            case 2:
                {
                    EventChannel cache = ((BaseAudioScriptsActivity) target).defaultCache;
                    // A null channel turns the post into a no-op rather than a crash. The next
                    // five branches follow the same rule.
                    if (cache != null) {
                        cache.dispatch(arg);
                    }
                    return;
                }
            case 3:
                {
                    EventChannel channel = ((ScriptsPromotionActivity) target).eventChannel;
                    if (channel != null) {
                        channel.dispatch(arg);
                    }
                    return;
                }
            case 4:
                {
                    EventChannel channel = ((SetAiAfterSaleInfoActivity) target).eventChannel;
                    if (channel != null) {
                        channel.dispatch(arg);
                    }
                    return;
                }
            case 5:
                {
                    EventChannel channel = ((SetAiCustomizeInfoActivity) target).eventChannel;
                    if (channel != null) {
                        channel.dispatch(arg);
                    }
                    return;
                }
            case 6:
                {
                    EventChannel channel = ((SetAiProductDescActivity) target).eventChannel;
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
                    VoiceActivity activity = (VoiceActivity) ((android.support.v4.media.session.o_2) target).c;
                    // Code 606 gets its own message. Every other code shows the generic failure
                    // text.
                    if (arg == 606) {
                        Toast.makeText(activity,"删除服务暂时不可用，请稍后重试", 0).show();
                    } else {
                        Toast.makeText(activity, "删除失败", 0).show();
                    }
                    return;
                }
            case 9:
                {
                    int noValue = CoreService.NO_VALUE;
                    CoreService service = (CoreService) target;
                    service.getClass();
                    // Zero or a negative balance means the runtime has run out.
                    if (arg <= 0) {
                        Logger.debug("CoreService", "Runtime Balance runs out, stop streaming.");
                        // The guard keeps a second expiry from stopping twice or reopening the
                        // home screen again.
                        if (service.serving && !service.stopping) {
                            service.handleStop();
                            Intent intent = new Intent(service, HomeActivity.class);
                            // 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP.
                            // NEW_TASK is required when starting an activity from a service
                            // context.
                            intent.addFlags(335544320);
                            intent.putExtra("runtime_runs_out", true);
                            service.startActivity(intent);
                        }
                    } else if (arg <= 5 || arg % 5 == 0) {
                        service.removeItem(5);
                        service.updateItem(5, service.getString(2131755130, new Object[]{Integer.valueOf(arg)}));
                    }
                    return;
                }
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
        }
    }
}
