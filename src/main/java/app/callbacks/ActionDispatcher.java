package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.adapters.ProductTemplateAdapter;
import app.adapters.ReferenceInfoAdapter;
import app.common.ActionCallback;
import app.common.AppUtils;
import app.common.CompletionCallback;
import app.common.HttpUtils;
import app.common.InfoItem;
import app.common.Logger;
import app.common.TemplateStore;
import app.common.UpdateInfo;
import app.common.UpgradeManager;
import app.dispatch.MessageTask;
import app.guide.GuideCallback;
import app.plans.MultiRoleHolder;
import app.scripts.ActivityRunnable;

import com.google.gson.JsonObject;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.utils.ProductTemplateManager;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Shared callback object; "kind" selects which action runs on target with payload.
public final class ActionDispatcher implements CompletionCallback, ActionCallback, GuideCallback, Runnable {
    /**
     * Kind values are split across the callback methods. Each method's default branch takes every
     * kind it does not list, so a kind meant for another method lands there and fails its cast.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onDismissed() {
        // The mask is hidden before the payload runs, so the task runs with the tips overlay
        // already gone.
        final Object payload = this.payload;
        final Object target = this.target;
        switch (kind) {
            case 2: {
                ((AiAfterSaleScriptsActivity) target).tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            case 4: {
                AiCustomizeScriptsActivity ctx = (AiCustomizeScriptsActivity) target;
                ctx.tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            case 7: {
                AiProductDescScriptsActivity ctx = (AiProductDescScriptsActivity) target;
                ctx.tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            case 10: {
                AiPromotionScriptsActivity ctx = (AiPromotionScriptsActivity) target;
                ctx.tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            case 13: {
                ((AiTransitionScriptsActivity) target).tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            // For these kinds the payload is the tip view itself. The guide is marked disabled
            // under a per-screen key so it does not show again.
            case 15: { // ExecutePlanActivity
                SimpleParagraphTipsView tip = (SimpleParagraphTipsView) payload;

                tip.setVisibility(View.GONE);
                AppUtils.disableGuideStatus((ExecutePlanActivity) target, "ExecutePlanActivity");

                break;
            }
            case 16: { // HomeActivity
                SimpleParagraphTipsView tip = (SimpleParagraphTipsView) payload;

                tip.setVisibility(View.GONE);
                AppUtils.disableGuideStatus((HomeActivity) target, "guide_share_pre_home_welcome");

                // The home screen also queues ActivityRunnable kind 7 on its executor, after the
                // guide flag has been written.
                HomeActivity context = (HomeActivity) target;
                    context.executor.execute(new ActivityRunnable(7, context));

                break;
            }
            case 19: { // RecordVoiceActivity
                SimpleParagraphTipsView tip = (SimpleParagraphTipsView) payload;

                RecordVoiceActivity context = (RecordVoiceActivity) target;

                tip.setVisibility(View.GONE);
                AppUtils.disableGuideStatus(context, "RecordVoiceActivity");

                break;
            }
            case 21: {
                TranscriptScriptActivity ctx = (TranscriptScriptActivity) target;
                ctx.tipsView.setVisibility(View.GONE);
                ((Runnable) payload).run();
                break;
            }
            // Every kind not listed above ends up here. Such a kind throws ClassCastException
            // unless the target is a VoiceActivity and the payload is a tip view.
            default: {  // VoiceActivity
                SimpleParagraphTipsView tip = (SimpleParagraphTipsView) payload;

                VoiceActivity context = (VoiceActivity) target;

                tip.setVisibility(View.GONE);
                AppUtils.disableGuideStatus(context, "VoiceActivity");

                break;
            }
        }
    }

    @Override
    public void onComplete() {
        // The payload is cast to ArrayList before the switch, so every kind routed here must carry
        // a list or null.
        final ArrayList result = (ArrayList) payload;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                ((AiAfterSaleScriptsActivity) target).saveScripts(result);
                break;
            }
            case 3: {
                ((AiCustomizeScriptsActivity) target).saveScripts(result);
                break;
            }
            case 6: {
                ((AiProductDescScriptsActivity) target).saveScripts(result);
                break;
            }
            case 9: {
                ((AiPromotionScriptsActivity) target).saveScripts(result);
                break;
            }
            case 12: {
                ((AiTransitionScriptsActivity) target).saveScripts(result);
                break;
            }
            // Any kind not listed above is handled as a transcript screen and submits the list
            // instead of saving it.
            default: {
                ((TranscriptScriptActivity) target).submitScripts(result);
                break;
            }
        }

    }

    /* Out of the build: media3 playback metrics listener under obfuscated names
    // Reports session, error, track, network and playback state changes to the platform metrics session.
    @Override
    public void c(Object onEventListener, e0.l_2 events) {
        m0.f_2 collector = (m0.f_2) target;
        F0.e_2 player = (F0.e_2) payload;
        m0.k_2 state = (m0.k_2) onEventListener;

        SparseArray events2 = collector.e;

        // Each event flagged in the set is looked up in the collector's table before anything else
        // runs. The getClass() call throws NullPointerException when the table has no entry, so a
        // missing entry fails here instead of partway through the session updates below.
        SparseArray<m0.a_2> metricsEvents = new SparseArray<>(events.a.size());
        for (int i = 0; i < events.a.size(); i++) {
            final int event = events.a(i);
            m0.a_2 metricsEvent = (m0.a_2) events2.get(event);
            metricsEvent.getClass();
            metricsEvents.append(event, metricsEvent);
        }

        state.getClass();

        if (events.a.size() == 0) {
            return;
        }

        // Session bookkeeping runs for every flagged event before any metrics are built. Event 0
        // and event 11 go through the lock, and all other events are passed to the manager's e
        // method.
        for (int i = 0; i < events.a.size(); i++) {
            int event = events.a(i);
            m0.a_2 metricsEvent = metricsEvents.get(event);
            metricsEvent.getClass();
            if (event == 0) {
                m0.h sessionManager = state.c;
                synchronized (sessionManager) {
                    sessionManager.d.getClass();
                    e0.N_2 previousTimeline = sessionManager.e;
                    sessionManager.e = metricsEvent.b;
                    // Entries are removed through the iterator, which avoids
                    // ConcurrentModificationException on the values view. An entry is finished
                    // when b rejects the move from the previous timeline to the new one, or when a
                    // matches this event.
                    Iterator iterator = sessionManager.c.values().iterator();
                    while (iterator.hasNext()) {
                        m0.g sessionEntry = (m0.g) iterator.next();
                        if (!sessionEntry.b(previousTimeline, sessionManager.e)
                                || sessionEntry.a(metricsEvent)) {
                            iterator.remove();
                            if (sessionEntry.e) {
                                // The current session is passed to a before d is told about the
                                // finish. Any entry with e false is dropped without a callback.
                                if (sessionEntry.a.equals(sessionManager.f)) {
                                    sessionManager.a(sessionEntry);
                                }
                                sessionManager.d.d(metricsEvent, sessionEntry.a);
                            }
                        }
                    }
                    sessionManager.d(metricsEvent);
                }
            } else if (event == 11) {
                m0.h sessionManager = state.c;
                int reason = state.l;
                synchronized (sessionManager) {
                    sessionManager.d.getClass();
                    boolean isDefaultReason = reason == 0;
                    Iterator iterator = sessionManager.c.values().iterator();
                    while (iterator.hasNext()) {
                        m0.g sessionEntry = (m0.g) iterator.next();
                        if (sessionEntry.a(metricsEvent)) {
                            iterator.remove();
                            if (sessionEntry.e) {
                                boolean isCurrentSession = sessionEntry.a.equals(sessionManager.f);
                                boolean triggersPlayback = isDefaultReason && isCurrentSession;
                                if (!triggersPlayback || sessionEntry.f) {
                                }
                                if (isCurrentSession) {
                                    sessionManager.a(sessionEntry);
                                }
                                sessionManager.d.d(metricsEvent, sessionEntry.a);
                            }
                        }
                    }
                    sessionManager.d(metricsEvent);
                }
            } else {
                state.c.e(metricsEvent);
            }

        }

        // One timestamp is taken per callback and shared by every event built below. Each event
        // reports it minus state.e: for example, 15000 minus 12000 gives 3000 ms.
        long timeSinceCreatedMillis = SystemClock.elapsedRealtime();
        if (events.a.get(0)) {
            m0.a_2 metricsEvent = metricsEvents.get(0);
            metricsEvent.getClass();
            if (state.k != null) {
                state.c(metricsEvent.b, metricsEvent.d);
            }
        }
        if (events.a.get(2) && state.k != null) {
            l0.B_2 audioPlayer = (l0.B_2) player;
            audioPlayer.Q();
            e0.U_2 trackSelection = audioPlayer.Z.i.d;
            R2.E groupIterator = trackSelection.a.listIterator(0);
            e0.k_2 tracksInfo;
            // The labeled break leaves both loops at the first selected track whose r is non-null.
            // If no group yields one, tracksInfo stays null and no DRM type is written.
            outer:
            while (true) {
                if (!groupIterator.hasNext()) {
                    tracksInfo = null;
                    break;
                }
                e0.T group = (e0.T) groupIterator.next();
                for (int trackIndex = 0; trackIndex < group.a; trackIndex++) {
                    if (group.e[trackIndex]) {
                        tracksInfo = group.b.d[trackIndex].r;
                        if (tracksInfo != null) {
                            break outer;
                        }
                    }
                }
            }

            if (tracksInfo != null) {
                PlaybackMetrics.Builder builder = (PlaybackMetrics.Builder) state.k;
                // Only the first UUID that matches one of the three known schemes is used. If none
                // of them match, the type stays 1.
                int drmType = 1;
                for (int i = 0; i < tracksInfo.d; i++) {
                    UUID uuid = tracksInfo.a[i].b;
                    if (uuid.equals(e0.e_2.d)) {
                        drmType = 3;
                        break;
                    } else if (uuid.equals(e0.e_2.e)) {
                        drmType = 2;
                        break;
                    } else if (uuid.equals(e0.e_2.c)) {
                        drmType = 6;
                        break;
                    }
                }
                m0.i_2.q(builder, drmType);
            }
        }

        if (events.a.get(1011)) {
            state.A++;
        }

        // A pending error is turned into a single error event. Afterwards state.o is cleared, so
        // the same error is never reported twice, and state.B is set.
        l0.n_2 error = state.o;
        if (error != null) {
            boolean isConnectivityProblem = state.w == 4;
            K.r_2 errorInfo;
            // The checks run in priority order. Code 1001 comes first, then IOException subtypes
            // by cause, then renderer position for remote errors, then decoder, audio and crypto
            // exceptions. The first branch that matches wins.
            if (error.a == 1001) {
                errorInfo = new K.r_2(20, 0);
            } else {
                boolean isRemote = error.c == 1;
                int rendererIndex = error.j;
                Throwable cause = error.getCause();
                // The cause must be non-null, because getClass() throws otherwise. Every branch
                // below relies on it.
                cause.getClass();
                if (cause instanceof IOException) {
                    if (cause instanceof j0.t_2) {
                        j0.t_2 httpSourceException = (j0.t_2) cause;
                        errorInfo = new K.r_2(5, httpSourceException.d);
                    } else if (cause instanceof j0.s_2
                            || cause instanceof e0.E) {
                        errorInfo =
                                new K.r_2(isConnectivityProblem ? 10 : 11, 0);
                    } else if (cause instanceof j0.r_2 || cause instanceof j0.z_2) {
                        // Any j0.r_2 or j0.z_2 cause is mapped to code 3 when the network type
                        // reads 1, before its nested cause is checked.
                        if (h0.r_2.a(state.a).b() == 1) {
                            errorInfo = new K.r_2(3, 0);
                        } else {
                            Throwable httpCause = cause.getCause();
                            if (httpCause instanceof UnknownHostException) {
                                errorInfo = new K.r_2(6, 0);
                            } else if (httpCause instanceof SocketTimeoutException) {
                                errorInfo = new K.r_2(7, 0);
                            } else if (cause instanceof j0.r_2
                                    && ((j0.r_2) cause).c == 1) {
                                errorInfo = new K.r_2(4, 0);
                            } else {
                                errorInfo = new K.r_2(8, 0);
                            }
                        }
                    } else {
                        // Error code 1002 is checked ahead of the DRM and file cases. This applies
                        // to any IOException that is not one of the HTTP or connectivity types
                        // above.
                        if (error.a == 1002) {
                            errorInfo = new K.r_2(21, 0);
                        } else if (cause instanceof o0.c) {
                            Throwable drmCause = cause.getCause();
                            drmCause.getClass();
                            if (drmCause instanceof MediaDrm.MediaDrmStateException) {
                                MediaDrm.MediaDrmStateException mediaDrmStateException =
                                        (MediaDrm.MediaDrmStateException) drmCause;
                                int drmErrorCode = h0.z_2.r(mediaDrmStateException.getDiagnosticInfo());
                                // The first value from the diagnostic info is kept as the
                                // sub-code. The value q derives from it only selects the main
                                // code.
                                switch (h0.z_2.q(drmErrorCode)) {
                                    case 6002:
                                        errorInfo = new K.r_2(24, drmErrorCode);
                                        break;
                                    case 6003:
                                        errorInfo = new K.r_2(28, drmErrorCode);
                                        break;
                                    case 6004:
                                        errorInfo = new K.r_2(25, drmErrorCode);
                                        break;
                                    case 6005:
                                        errorInfo = new K.r_2(26, drmErrorCode);
                                        break;
                                    default:
                                        errorInfo = new K.r_2(27, drmErrorCode);
                                        break;
                                }
                            } else if (drmCause instanceof MediaDrmResetException) {
                                errorInfo = new K.r_2(27, 0);
                            } else if (drmCause instanceof NotProvisionedException) {
                                errorInfo = new K.r_2(24, 0);
                            } else if (drmCause instanceof DeniedByServerException) {
                                errorInfo = new K.r_2(29, 0);
                            } else if (drmCause instanceof o0.k_2) {
                                errorInfo = new K.r_2(23, 0);
                            } else if (drmCause instanceof o0.a_2) {
                                errorInfo = new K.r_2(28, 0);
                            } else {
                                errorInfo = new K.r_2(30, 0);
                            }
                        } else if (cause instanceof j0.o_2
                                && cause.getCause() instanceof FileNotFoundException) {
                            Throwable notFoundCause = cause.getCause();
                            notFoundCause.getClass();
                            Throwable osCause = notFoundCause.getCause();
                            if (osCause instanceof ErrnoException
                                    && ((ErrnoException) osCause).errno == OsConstants.EACCES) {
                                errorInfo = new K.r_2(32, 0);
                            } else {
                                errorInfo = new K.r_2(31, 0);
                            }
                        } else {
                            errorInfo = new K.r_2(9, 0);
                        }
                    }
                } else if (!isRemote
                        || !(rendererIndex == 0 || rendererIndex == 1)) {
                    if (!isRemote || rendererIndex != 3) {
                        if (isRemote && rendererIndex == 2) {
                            errorInfo = new K.r_2(23, 0);
                        } else if (cause instanceof q0.p_2) {
                            q0.p_2 decoderException = (q0.p_2) cause;
                            int drmErrorCode = h0.z_2.r(decoderException.d);
                            errorInfo = new K.r_2(13, drmErrorCode);
                        } else if (cause instanceof q0.n_2) {
                            q0.n_2 audioDecoderException =
                                    (q0.n_2) cause;
                            errorInfo = new K.r_2(14, audioDecoderException.a);
                        } else if (cause instanceof OutOfMemoryError) {
                            errorInfo = new K.r_2(14, 0);
                        } else if (cause instanceof n0.l_2) {
                            n0.l_2 audioSinkException =
                                    (n0.l_2) cause;
                            errorInfo = new K.r_2(17, audioSinkException.a);
                        } else if (cause instanceof n0.n_2) {
                            n0.n_2 audioWriteException =
                                    (n0.n_2) cause;
                            errorInfo = new K.r_2(18, audioWriteException.a);
                        } else if (cause instanceof MediaCodec.CryptoException) {
                            MediaCodec.CryptoException cryptoException =
                                    (MediaCodec.CryptoException) cause;
                            int drmErrorCode = cryptoException.getErrorCode();
                            switch (h0.z_2.q(drmErrorCode)) {
                                case 6002:
                                    errorInfo = new K.r_2(24, drmErrorCode);
                                    break;
                                case 6003:
                                    errorInfo = new K.r_2(28, drmErrorCode);
                                    break;
                                case 6004:
                                    errorInfo = new K.r_2(25, drmErrorCode);
                                    break;
                                case 6005:
                                    errorInfo = new K.r_2(26, drmErrorCode);
                                    break;
                                default:
                                    errorInfo = new K.r_2(27, drmErrorCode);
                                    break;
                            }
                        } else {
                            errorInfo = new K.r_2(22, 0);
                        }
                    } else {
                        errorInfo = new K.r_2(15, 0);
                    }
                } else {
                    errorInfo = new K.r_2(35, 0);
                }
            }

            PlaybackErrorEvent errorEvent = m0.i_2.c()
                    .setTimeSinceCreatedMillis(timeSinceCreatedMillis - state.e)
                    .setErrorCode(errorInfo.a).setSubErrorCode(errorInfo.b)
                    .setException(error)
                    .build();

            state.b.execute(new h0.q_2(state, 13, errorEvent));
            state.B = true;
            state.o = null;
        }

        if (events.a.get(2)) {
            l0.B_2 audioPlayer = (l0.B_2) player;
            audioPlayer.Q();
            e0.U_2 trackSelection = audioPlayer.Z.i.d;
            boolean isVideoSelected = trackSelection.a(2);
            boolean isAudioSelected = trackSelection.a(1);
            boolean isTextSelected = trackSelection.a(3);
            // This block runs only when at least one of video, audio or text is selected. A track
            // type that has dropped out of the selection has its stored format cleared and is
            // reported with a null format.
            if (isVideoSelected || isAudioSelected || isTextSelected) {
                if (!isVideoSelected) {
                    if (!Objects.equals(state.s, null)) {
                        int oldPixelWidthHeightRatioAndFormat;
                        if (state.s == null) {
                            oldPixelWidthHeightRatioAndFormat = 1;
                        } else {
                            oldPixelWidthHeightRatioAndFormat = 0;
                        }
                        state.s = null;
                        state.e(1, timeSinceCreatedMillis, null, oldPixelWidthHeightRatioAndFormat);
                    }
                }
                if (!isAudioSelected) {
                    if (!Objects.equals(state.t, null)) {
                        int format;
                        if (state.t == null) {
                            format = 1;
                        } else {
                            format = 0;
                        }
                        state.t = null;
                        state.e(0, timeSinceCreatedMillis, null, format);
                    }
                }
                if (!isTextSelected) {
                    if (!Objects.equals(state.u, null)) {
                        int format;
                        if (state.u == null) {
                            format = 1;
                        } else {
                            format = 0;
                        }
                        state.u = null;
                        state.e(2, timeSinceCreatedMillis, null, format);
                    }
                }
            }
        }

        if (state.a(state.p)) {
            e0.n_2 format = (e0.n_2) state.p.b;
            // A video format whose v is -1 is not applied. In that case state.p stays pending for
            // a later callback. Audio and text formats are always consumed once a is true.
            if (format.v != -1) {
                if (!Objects.equals(state.s, format)) {
                    int selectedFormatChanged;
                    // The flag is 1 when no format was stored before and 0 when one format
                    // replaces another. For example, the first audio format sends 1 and a later
                    // switch sends 0.
                    if (state.s == null) {
                        selectedFormatChanged = 1;
                    } else {
                        selectedFormatChanged = 0;
                    }
                    state.s = format;
                    state.e(1, timeSinceCreatedMillis, format, selectedFormatChanged);
                }
                state.p = null;
            }
        }

        if (state.a(state.q)) {
            e0.n_2 format = (e0.n_2) state.q.b;
            if (!Objects.equals(state.t, format)) {
                int selectedFormatChanged;
                if (state.t == null) {
                    selectedFormatChanged = 1;
                } else {
                    selectedFormatChanged = 0;
                }
                state.t = format;
                state.e(0, timeSinceCreatedMillis, format, selectedFormatChanged);
            }
            state.q = null;
        }

        if (state.a(state.r)) {
            e0.n_2 format = (e0.n_2) state.r.b;
            if (!Objects.equals(state.u, format)) {
                int selectedFormatChanged;
                if (state.u == null) {
                    selectedFormatChanged = 1;
                } else {
                    selectedFormatChanged = 0;
                }
                state.u = format;
                state.e(2, timeSinceCreatedMillis, format, selectedFormatChanged);
            }
            state.r = null;
        }

        // Values not listed here fall back to 1. A network event is sent only when the mapped
        // value differs from state.n, so repeat callbacks stay silent.
        int networkType;
        switch (h0.r_2.a(state.a).b()) {
            case 0:
                networkType = 0;
                break;
            case 1:
                networkType = 9;
                break;
            case 2:
                networkType = 2;
                break;
            case 3:
                networkType = 4;
                break;
            case 4:
                networkType = 5;
                break;
            case 5:
                networkType = 6;
                break;
            case 7:
                networkType = 3;
                break;
            case 9:
                networkType = 8;
                break;
            case 10:
                networkType = 7;
                break;
            default:
                networkType = 1;
                break;
        }
        if (networkType != state.n) {
            state.n = networkType;
            NetworkEvent networkEvent = m0.i_2.b()
                    .setNetworkType(networkType)
                    .setTimeSinceCreatedMillis(timeSinceCreatedMillis - state.e).build();
            state.b.execute(new h0.q_2(state, 12, networkEvent));
        }

        l0.B_2 audioPlayer = (l0.B_2) player;
        // Flag v is cleared whenever the player state leaves 2. Flag x follows whether Z.f is set,
        // and turns on only together with event 10.
        if (audioPlayer.t() != 2) {
            state.v = false;
        }

        audioPlayer.Q();
        if (audioPlayer.Z.f == null) {
            state.x = false;
        } else if (events.a.get(10)) {
            state.x = true;
        }

        int playerState = audioPlayer.t();
        int newPlaybackState;
        // Flags v and x take priority over the player state. After them, states 4, 2, 3 and 1 are
        // checked in that order. Any other state keeps the previous value.
        if (state.v) {
            newPlaybackState = 5;
        } else if (state.x) {
            newPlaybackState = 13;
        } else if (playerState == 4) {
            newPlaybackState = 11;
        } else if (playerState == 2) {
            int currentPlaybackState = state.m;
            // While the player is in state 2, the state stays at 2 if the previous state was 0, 2
            // or 12. Otherwise the result depends on s() and on whether Z.n is zero.
            if (currentPlaybackState == 0
                    || currentPlaybackState == 2
                    || currentPlaybackState == 12) {
                newPlaybackState = 2;
            } else if (!audioPlayer.s()) {
                newPlaybackState = 7;
            } else {
                audioPlayer.Q();
                newPlaybackState = audioPlayer.Z.n == 0 ? 6 : 10;
            }
        } else if (playerState == 3) {
            if (!audioPlayer.s()) {
                newPlaybackState = 4;
            } else {
                audioPlayer.Q();
                newPlaybackState = audioPlayer.Z.n != 0 ? 9 : 3;
            }
        } else if (playerState == 1 && state.m != 0) {
            newPlaybackState = 12;
        } else {
            newPlaybackState = state.m;
        }
        // A state event is sent only on an actual change, and it also sets B.
        if (state.m != newPlaybackState) {
            state.m = newPlaybackState;
            state.B = true;
            PlaybackStateEvent playbackStateEvent =
                    m0.i_2.k()
                            .setState(state.m)
                            .setTimeSinceCreatedMillis(timeSinceCreatedMillis - state.e)
                            .build();
            state.b.execute(new h0.q_2(state, 15, playbackStateEvent));
        }

        if (events.a.get(1028)) {
            m0.h sessionManager = state.c;
            m0.a_2 metricsEvent = metricsEvents.get(1028);
            metricsEvent.getClass();
            synchronized (sessionManager) {
                String currentSessionId = sessionManager.f;
                if (currentSessionId != null) {
                    m0.g sessionEntry = (m0.g) sessionManager.c.get(currentSessionId);
                    sessionEntry.getClass();
                    sessionManager.a(sessionEntry);
                }

                // Event 1028 closes the current session first and then empties the whole map.
                // Every entry with e set is reported, and a null d is skipped.
                Iterator iterator = sessionManager.c.values().iterator();
                while (iterator.hasNext()) {
                    m0.g sessionEntry = (m0.g) iterator.next();
                    iterator.remove();
                    if (sessionEntry.e) {
                        m0.k_2 metricsState = sessionManager.d;
                        if (metricsState != null) {
                            metricsState.d(metricsEvent, sessionEntry.a);
                        }
                    }
                }
            }
        }

    }
    */
    /** Runs the action (callers that hold it as a Runnable, e.g. dialog buttons). */
    @Override
    public void run() {
        onAction();
    }

    @Override
    public void onAction() {
        final Object payload = this.payload;
        final Object target = this.target;
        switch (kind) {
            case 1: {
                String planId = (String) payload;

                // Each script screen opens the voice editor in edit mode for the given plan.
                // Request code 1001 is what the activity matches when the result comes back.
                Intent intent = new Intent((AiAfterSaleScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiAfterSaleScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 5: {
                String planId = (String) payload;
                Intent intent = new Intent((AiCustomizeScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiCustomizeScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 8: {
                String planId = (String) payload;
                Intent intent = new Intent((AiProductDescScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiProductDescScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 11: {
                String planId = (String) payload;
                Intent intent = new Intent((AiPromotionScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiPromotionScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 14: {
                String planId = (String) payload;
                Intent intent = new Intent((AiTransitionScriptsActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((AiTransitionScriptsActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 17: {
                OverviewScriptsActivity activity = (OverviewScriptsActivity) target;
                // The scripts are removed before the plan is saved, so the saved plan no longer
                // contains them. The refresh comes last so it shows the saved state.
                activity.planDetails.getScriptsInfo().removeScriptsBlock(((BasicScripts) payload).getName());
                activity.planManager.updatePlan(activity.planDetails);
                activity.refreshScripts();
                break;
            }
            case 18: {
                ProductTempActivity activity = (ProductTempActivity) target;
                TemplateStore store = activity.templateManager;
                ProductTemplateManager.ProductTemplate template = (ProductTemplateManager.ProductTemplate) payload;
                store.removeTemplate(template.id, template.platformId);
                // The value "all" selects every template. Any other value filters by platform, so
                // the list stays consistent with the tab that is open.
                List list = activity.filterKey.equals("all")
                        ? activity.templateManager.getAllTemplates()
                        : activity.templateManager.getTemplates(activity.filterKey);
                ProductTemplateAdapter adapter = activity.listAdapter;
                adapter.products = list;
                adapter.notifyDataSetChanged();
                // The follow-up task runs 200 ms later, after the adapter has been given the
                // reloaded list.
                activity.mainHandler.postDelayed(new MessageTask(activity, 12, template), 200L);
                break;
            }
            case 22: {
                String planId = (String) payload;
                Intent intent = new Intent((TranscriptScriptActivity) target, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "edit");
                ((TranscriptScriptActivity) target).startActivityForResult(intent, 1001); // 跳转到VoiceActivity，并携带请求代码
                break;
            }
            case 23: {
                VoiceActivity context = (VoiceActivity) target;
                UpdateInfo updateInfo = (UpdateInfo) payload;

                JsonObject param = new JsonObject();
                // The url field of the update info is what gets sent as audioId.
                param.addProperty("audioId", updateInfo.id);

                HttpUtils.postJson("/api/c/audio/delete", param.toString(),
                        new SessionCallback(context, updateInfo, 7));
                break;
            }
            case 25: {  // ReferenceInfoAdapter
                ReferenceInfoAdapter target1 = (ReferenceInfoAdapter) target;
                View v = (View) payload;
                // The tag must be an Integer. A null tag throws NullPointerException on unboxing,
                // and any other type throws ClassCastException.
                final int tag = (int) v.getTag();
                TemplateStore settings = target1.settings;
                List<InfoItem> list = settings.getInfoItems();
                List<InfoItem> toDelete = new ArrayList<>();

                boolean changed = false;

                // toDelete collects every item whose id differs from the tag, and that list is
                // what gets saved. All items with the matching id are dropped, duplicates
                // included. Nothing is written when no item matches.
                for (InfoItem item : list) {
                    if (item.id != tag) {
                        toDelete.add(item);
                        continue;
                    }
                    changed = true;
                }
                // 保存到SharedPreferences
                if (changed) {
                    String json = settings.gson.toJson(toDelete);
                    settings.preferences.edit().putString("customize_info_items", json).apply();
                }
                // 刷新UI
                target1.items = settings.getInfoItems();
                target1.notifyDataSetChanged();
                break;
            }
            case 26: { // HomeFragmentPlan
                ((HomeFragmentPlan) target).importPlan((Uri) payload);
                break;
            }
            case 27: {
                PlanAbstract plan = (PlanAbstract) payload;
                HomeFragmentPlan context = (HomeFragmentPlan) target;

                String planId = plan.getId();

                Logger.debug("HomeFragmentPlan", "被删除的id为: " + planId);

                MultiRoleHolder planManager = context.planManager;

                String planIdToRemove = plan.getId();

                boolean removed = false;

                // Only the first plan with a matching id is removed, because the loop breaks right
                // after the removal.
                for (int i = 0; i < ((ArrayList) planManager.secondary).size(); i++) {
                    PlanAbstract candidate = (PlanAbstract) ((ArrayList) planManager.secondary).get(i);
                    if (candidate.getId().equals(planIdToRemove)) {
                        // 🔴 删除这一项
                        ((ArrayList) planManager.secondary).remove(i);
                        removed = true;

                        // 1️⃣ 删除 qVector 缓存文件
                        File qVectorFile = new File(((Context) planManager.primary).getFilesDir(), "q_vectors_" + planIdToRemove + ".dat");
                        if (qVectorFile.exists()) {
                            if (qVectorFile.delete()) {
                                Logger.debug("QMatcher", "Cached vectors successfully deleted.");
                            } else {
                                Logger.error("QMatcher", "Failed to delete cached vectors!");
                            }
                        }

                        // The plan list is saved only when deleteDetailsDir returns true.
                        // Otherwise the removal exists only in memory.
                        if (candidate.deleteDetailsDir()) {
                            // 3️⃣ 持久化保存更新后的计划列表
                            planManager.savePlans();
                        }
                        break;
                    }
                }

                // The after-sale entry is removed only when the plan was found. A missing key
                // leaves the preferences untouched. Malformed JSON is logged and the stored data
                // is kept.
                if (removed) {
                    SharedPreferences pref = context.requireContext().getSharedPreferences("afterSaleInfo", Context.MODE_PRIVATE);
                    String oldData = pref.getString("data", "{}");

                    try {
                        JSONObject json = new JSONObject(oldData);
                        // The lookup uses planId, which was read before the loop. It holds the
                        // same value as planIdToRemove.
                        if (json.has(planId)) {
                            json.remove(planId);
                            pref.edit().putString("data", json.toString()).apply();
                        }
                    } catch (JSONException e) {
                        Logger.errorWithThrowable("AfterSalePrefManager", "Error removing after sale info.", e);
                    }
                } else {
                    // A plan that is not in the list throws before refreshPlanList, so the list is
                    // not refreshed.
                    throw new IllegalStateException("尝试删除的方案并不在PlanManager当前的方案例表中！");
                }
                context.refreshPlanList();
                // The refresh runs only when the removal succeeded, because the not-found case
                // throws above.
                break;
            }
            default: {
                UpgradeManager manager = (UpgradeManager) target;

                // readyToInstall is set before installApk is called, and the dialog reference is
                // cleared only after the install call returns.
                manager.readyToInstall = true;
                manager.installApk((Uri) payload);
                manager.dialog = null;
                break;
            }
        }
    }
}
