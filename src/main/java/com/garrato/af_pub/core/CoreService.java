/*
 * Runs a plan's live session as a foreground service with a floating window. For an intent with a
 * plan_id extra, onStartCommand loads the plan and creates a HandlerThread-backed WorkerHandler.
 * It also creates a script, background music or environment sound player as the plan allows, a
 * local broadcast receiver, a foreground notification and the floating window, then sends message
 * 1 to the worker. startSession writes a live_session row and keeps its id in sessionId. An
 * ACTION_STOP intent runs handleStop, which sets stopping, clears the handler queues and stops the
 * players and countdown; after that, start commands and consumeCredit take their fallback paths.
 * consumeCredit always lowers the locally stored balance.
 */
package com.garrato.af_pub.core;

import lists.CallDispatcher;

import app.callbacks.MultiTypeCallback;

import app.service.CoreServiceStatusStub;
import app.service.CoreServiceReceiver;
import app.service.CoreServiceTask;
import com.garrato.af_pub.records.LiveSession;
import com.garrato.af_pub.records.LiveSessionDao;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.floating.DisplayMode;
import app.floating.FloatingWindow;
import floating.ItemAdapter;
import floating.VoiceItem;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.audio.EnvVolumePlayer;
import app.audio.MusicPlayer;

import app.audio.scripts.ScriptsLoader;
import app.audio.scripts.ScriptsPlayer;

import login.LoginInteractor;

import app.common.AppUtils;
import app.common.CoreHolder;
import app.common.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import androidx.media3.exoplayer.ExoPlayer;

import app.plans.MultiRoleHolder;

import app.adapters.ScriptTask;

import app.media.seek.DispatchingCallback;

import workers.WorkerHandler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import session.Session;

import comparators.ItemComparator;

import collections.CombinedList;

import notifications.NotificationHelper;

import foreground.ForegroundHelper;

import compat.IteratorErrors;

@SuppressLint("DefaultLocale")
public class CoreService extends Service {
    public static final int NO_VALUE = 0x0;
    /**
     * Returned by onBind for every intent.
     */
    public final CoreServiceStatusStub binder = new CoreServiceStatusStub(this);
    public FloatingWindow floatingWindow;
    public WorkerHandler workerHandler;
    public PlanDetails plan;
    public EnvVolumePlayer introPlayer; // 环境音播放器
    public MusicPlayer musicPlayer;
    /**
     * Set once setup begins in onStartCommand. While it is true, later start intents are only
     * logged, and ACTION_STOP runs handleStop only while it is true.
     */
    public boolean serving;
    /**
     * handleStop treats state 2 as nothing to tear down, and sets the state back to 2 at the end
     * of its full path.
     */
    public int serviceState = 2; // 2：未在运行的初始状态
    public CoreHolder countdownTimer;
    public ScriptsPlayer scriptPlayer;
    public final ArrayList pendingItems = new ArrayList<>();
    public LocalBroadcastManager broadcastManager;
    /**
     * Runs on the main looper. startSession posts CoreServiceTask here, and handleStop drops
     * everything still queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MultiTypeCallback creditManager;
    public HandlerThread interactionThread;

    /**
     * Stays -1 until startSession reads a row id. consumeCredit uses 0 or more to decide whether
     * the separate-thread path applies.
     */
    public int sessionId = -1;

    /**
     * volatile so that a write on one thread, such as in startSession, is seen by readers on other
     * threads without locking.
     */
    public volatile Session session;
    public volatile LoginInteractor sessionLock;
    /**
     * stopping is set at the start of handleStop. From then on, onStartCommand only logs,
     * consumeCredit skips the worker and startSession returns early.
     */
    public boolean demonstration, stopping = false, initialized = false;

    public static void throwWrongCall() {
        throw new IllegalStateException("Wrong call in lite mode, or platform not logged in.");
    }

    /**
     * 消耗语音点数
     * @param creditToConsume 语音点数
     */
    public final void consumeCredit(int creditToConsume) {
        // While the service is running with a session, the amount goes to the worker as message 12
        // in arg1. Otherwise the remote deduction happens only if a session row id was recorded.
        if (!stopping && workerHandler != null && session != null) {
            workerHandler.obtainMessage(12, creditToConsume, 0).sendToTarget();
        } else if (sessionId >= 0) {
            // 会话已结束，另起线程同步消耗
            Logger.debug("CoreService","Voice credit update when session already ends.");
            // Reuses the credit manager created in onStartCommand, and builds a new one if it was
            // never created.
            MultiTypeCallback manager = creditManager;
            if (manager == null) {
                manager = new MultiTypeCallback(this);
            }
            new Thread(new ScriptTask(this,
                    manager, creditToConsume)).start();
        }
        // The local balance is lowered on every call, even when neither branch ran. A missing key
        // counts as 0, so with a stored 100 and an amount of 7 the result is 93, but with no
        // stored value it is -7.
        int updatedCredit = getSharedPreferences("account_info",
                MODE_PRIVATE).getInt("voice_credit_balance",0) - creditToConsume;
        AppUtils.setVoiceCreditBalance(this,updatedCredit);
        Logger.verbose("CoreService",
                String.format("%d voice credit consumed, balance: %d",
                        creditToConsume, updatedCredit));
    }

    /**
     * Registered in onStartCommand for the actions mute_scripts_player, intro_products_changed and
     * report_time.
     */
    public final CoreServiceReceiver playbackReceiver = new CoreServiceReceiver(0, this);

    // 处理服务停止
    public final void handleStop() {
        Logger.debug("CoreService","Start handling stop.");
        stopping = true;
        // Both branches drop the queued work of the main and worker handlers. Only a running state
        // also stops the players. Message 10 is sent after the worker queue is cleared, so it is
        // not removed along with the old messages.
        if (serviceState == 2) {
            mainHandler.removeCallbacksAndMessages(null);
            workerHandler.removeCallbacksAndMessages(null);
        } else {
            mainHandler.removeCallbacksAndMessages(null);
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.sendEmptyMessage(10);
            // 停止音频播放
            if (musicPlayer != null) {
                ExoPlayer player = musicPlayer.player;
                // 检查播放器是否在正常播放
                if (player != null && player.getPlaybackState() == 3 && player.isPlaying()) {
                    // 暂停播放
                    player.pause();
                    // 检查是否需要释放
                    if (player.getMediaItemCount() == 0) {
                        musicPlayer.player.release();
                    }
                }
                musicPlayer.pendingTracks.clear();
            }
            // 停止环境音播放
            if (introPlayer != null) {
                // Pauses the environment player and removes its pending volume callback from its
                // handler, so no volume change runs after the stop.
                introPlayer.player.setPlayWhenReady(false);
                introPlayer.mainHandler.removeCallbacks(introPlayer.volumeListener);
            }
            // 停止脚本播放
            if (scriptPlayer != null) {
                scriptPlayer.stop();
            }
            floatingWindow.updateScriptHint(getString(R.string.common_script_texts_loading), false);
            // The countdown's scheduled task is cancelled with interruption and the holder is
            // cleared, so a later stop finds null and skips this step.
            Future future = (ScheduledFuture) countdownTimer.holder;
            if (future != null) {
                future.cancel(true);
                countdownTimer.holder = null;
            }
            countdownTimer.started = false;
            serviceState = 2;
        }
        // Sent in both branches, after the queues were cleared, so this message is not discarded.
        workerHandler.sendEmptyMessage(14);
        FloatingWindow window = floatingWindow;
        window.stopped = true;
        // 收起已展开的列表与面板
        View listView = (View) window.errorList.view;
        // The error list counts as shown only when its view exists and has a positive id. A null
        // view maps to -1, so the collapse is skipped.
        if ((listView == null ? -1 : listView.getId()) > 0) {
            window.setErrorListVisible(false);
        }
        View panel = window.rootView.findViewById(R.id.panelAdditional);
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            window.setPanelVisible(false);
        }
        window.uiHandler.removeCallbacksAndMessages(null);
        window.setTitle(window.context.getString(R.string.overlay_title_stopped));
        // 设置窗口小化显示
        window.setDisplayMode(DisplayMode.small);
    }

    /**
     * Removes the first entry with itemId from the displayed items and from pendingItems. Each
     * loop stops at its first match, so any further entries with the same id remain.
     */
    public final void removeItem(int itemId) {
        FloatingWindow floatingWindow = this.floatingWindow;
        if (floatingWindow != null) {
            CallDispatcher errorList = floatingWindow.errorList;
            // An empty displayed list skips everything, including the search in pendingItems and
            // the badge update.
            if (((ArrayList) errorList.items).size() > 0) {
                ArrayList items = (ArrayList) errorList.items;
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    VoiceItem item = (VoiceItem) iterator.next();
                    if (item.itemId == itemId) {
                        iterator.remove();
                        break;
                    }
                }
                iterator = ((ArrayList) errorList.pendingItems).iterator();
                while (iterator.hasNext()) {
                    VoiceItem item2 = (VoiceItem)iterator.next();
                    if (item2.itemId == itemId) {
                        iterator.remove();
                        break;
                    }
                }
                // The list is re-sorted only when an adapter exists; without one, the items keep
                // their current order and only the badge refreshes.
                ItemAdapter adapter = (ItemAdapter) errorList.listAdapter;
                if (adapter != null) {
                    Collections.sort(items, new ItemComparator(4));
                    adapter.notifyDataSetChanged();
                }
                floatingWindow.updateBadge();
            }
        }
    }

    /**
     * Applies the same id and text to both the displayed and the pending list, whatever their
     * size, then re-sorts and refreshes the badge in the same way as removeItem.
     */
    public final void updateItem(int itemId, String itemText) {
        FloatingWindow floatingWindow = this.floatingWindow;
        if (floatingWindow != null) {
            CallDispatcher errorList = floatingWindow.errorList;
            ArrayList items = (ArrayList) errorList.items;
            CallDispatcher.updateEntry(itemId, itemText, items);
            CallDispatcher.updateEntry(itemId, itemText, (ArrayList) errorList.pendingItems);
            ItemAdapter adapter = (ItemAdapter) errorList.listAdapter;
            if (adapter != null) {
                Collections.sort(items, new ItemComparator(4));
                adapter.notifyDataSetChanged();
            }
            floatingWindow.updateBadge();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // stopping is checked first, so while a stop is in progress even a null or ACTION_STOP
        // intent is only logged. Every path returns START_STICKY. After a restart, the system
        // delivers a null intent, which the next branch answers with stopSelf.
        if (stopping) {
            // This should be rare
            Logger.warn("CoreService","THIS SHOULD BE RARE: onStartCommand received when stop-cleaning...");
        } else if (intent == null) {
            // 这是一个重启的服务请求，不允许服务重启
            Logger.warn("CoreService","Start with no intent, supposed to be a restart after crash, quit.");
            stopSelf();
        } else if ("ACTION_STOP".equals(intent.getAction())) {
            if (serving) {
                handleStop();
            } else {
                // This should be rare
                Logger.warn("CoreService","THIS SHOULD BE RARE: stop action received while is NOT serving...");
                stopSelf();
            }
        } else {
            if (serving) {
                // This should be rare
                Logger.warn("CoreService","THIS SHOULD BE RARE: start action received while is serving...");
            } else {
                // A missing plan_id stops the service. Otherwise serving is set before any setup,
                // so every later start intent only logs.
                String planId = intent.getStringExtra("plan_id");
                if (planId == null) {
                    Logger.debug("CoreService","Service started with no plan id, quiting...");
                    stopSelf();
                } else {
                    serving = true;
                    MultiRoleHolder planManager = MultiRoleHolder.getInstance(this);
                    // The plan must exist, because its fields are read right away without a null
                    // check.
                    PlanDetails detailsPlan = planManager.findPlanDetails(planId);
                    Logger.debug("CoreService", "Service started, plan info: " + detailsPlan.getDisplayName() + ", " + detailsPlan.getPlatformLabel());
                    plan = detailsPlan;
                    // The demonstration flag defaults to false and is later stored as isDemon in
                    // the live_session row.
                    demonstration = intent.getBooleanExtra("***demonstration***", false);
                    // 获取平台ID
                    String platformID = detailsPlan.getPlatformID();
                    getSharedPreferences("platform_login_info", Context.MODE_PRIVATE).getBoolean(platformID, false);
                    creditManager = new MultiTypeCallback(this);
                    // 创建用于处理与WebView交互的线程与调度器
                    interactionThread = new HandlerThread("WebViewInteractionThread");
                    interactionThread.start();
                    Looper workerLooper = interactionThread.getLooper();
                    workerHandler = new WorkerHandler(this, workerLooper, 3);
                    final DispatchingCallback smallWindowClickCallback = new DispatchingCallback(19,this);
                    countdownTimer = new CoreHolder(this, smallWindowClickCallback);
                    broadcastManager = LocalBroadcastManager.getInstance(this);
                    IntentFilter playbackFilter = new IntentFilter("mute_scripts_player");
                    playbackFilter.addAction("intro_products_changed");
                    playbackFilter.addAction("report_time");
                    broadcastManager.registerReceiver(playbackReceiver, playbackFilter);
                    PlanScriptsInfo scriptPlan = detailsPlan.getScriptsInfo();
                    ScriptsLoader scriptLoader = new ScriptsLoader(scriptPlan);
                    String voiceId = detailsPlan.getVoiceId();
                    // A null or empty voice id leaves scriptPlayer null; handleStop checks for
                    // null before stopping it.
                    if (!TextUtils.isEmpty(voiceId)) {
                        scriptPlayer = new ScriptsPlayer(getApplicationContext(),
                                detailsPlan, scriptLoader, this);
                    } else {
                        scriptPlayer = null;
                        Logger.warn("CoreService", "No voice ID, no vocal scripts and interaction will be played.");
                    }
                    PlanInteractionInfo interactionPlan = detailsPlan.getInteractionInfo();
                    Uri musicDirUri = interactionPlan.getBgMusicUri();
                    // Without a music directory URI, musicPlayer stays null, and handleStop checks
                    // for that.
                    if (musicDirUri != null) {
                        Context context = getApplicationContext();
                        // 将目录树 URI 转为该目录的文档 URI
                        Uri treeUri = DocumentsContract.buildDocumentUriUsingTree(musicDirUri, DocumentsContract.getTreeDocumentId(musicDirUri));
                        MultiRoleHolder manager = new MultiRoleHolder(this, 4, treeUri);
                        musicPlayer = new MusicPlayer(context, manager);
                    }
                    // 创建环境音播放器
                    boolean isEnvSoundOn = interactionPlan.isEnvSoundOn();
                    // introPlayer is created only when the plan enables environment sound;
                    // otherwise it stays null, and handleStop skips it.
                    if (isEnvSoundOn) {
                        Context context = getApplicationContext();
                        introPlayer = new EnvVolumePlayer(context);
                    }
                    // 创建在前台显示的通知
                    AppUtils.createMusicNotificationChannel(this);
                    Context context = getApplicationContext();
                    String titleText = getString(R.string.service_launched_text, detailsPlan.getDisplayName());
                    CharSequence contentTitle = titleText;
                    String tailText = getString(R.string.service_launched_text_tail);
                    CharSequence contentText = tailText;
                    ArrayList actions = new ArrayList<>();
                    ArrayList persons = new ArrayList<>();
                    ArrayList invisibleActions = new ArrayList<>();
                    // This Notification only carries the default values (when, icon, flags) that
                    // are copied into the builder; it is never posted itself.
                    Notification notification = new Notification();
                    notification.when = System.currentTimeMillis();
                    notification.audioStreamType = -1;
                    ArrayList people = new ArrayList<>();
                    // 标题与正文最长 5120 个字符
                    if (contentTitle != null && titleText.length() > 5120) {
                        contentTitle = titleText.subSequence(0, 5120);
                    }
                    notification.icon = android.R.drawable.ic_menu_info_details;
                    // The ongoing and only-alert-once flags are read back further down into
                    // setOngoing and setOnlyAlertOnce, which both become true.
                    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
                    // An empty tail text becomes null, so the builder gets no content text.
                    if (!TextUtils.isEmpty(contentText)) {
                        if (contentText != null && tailText.length() > 5120) {
                            contentText = tailText.subSequence(0, 5120);
                        }
                    } else {
                        contentText = null;
                    }
                    new ArrayList<>();
                    Bundle ignoredExtras = new Bundle();
                    final String chId = "music_channel";
                    // 创建通知构造器
                    Notification.Builder builder = new Notification.Builder(context, chId)
                            .setWhen(notification.when)

                            .setSmallIcon(notification.icon, notification.iconLevel)
                            .setContent(notification.contentView)
                            .setTicker(notification.tickerText, null)

                            .setVibrate(notification.vibrate)

                            .setLights(notification.ledARGB, notification.ledOnMS,
                                    notification.ledOffMS)

                            .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                            .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                            .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                            .setDefaults(notification.defaults)

                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setContentInfo(null)
                            .setContentIntent(null)
                            .setDeleteIntent(notification.deleteIntent)
                            .setFullScreenIntent(null,
                                    (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                            .setLargeIcon((Bitmap) null)
                            .setNumber(0)
                            .setProgress(0, 0, false);
                    builder.setSubText(null)
                            .setUsesChronometer(false)
                            .setPriority(Notification.PRIORITY_HIGH);
                    // actions was created empty just above, so this branch is skipped and no
                    // action is added.
                    Iterator actionIterator = actions.iterator();
                    if (actionIterator.hasNext()) {
                        throw IteratorErrors.castError(actionIterator);
                    }
                    builder.setShowWhen(true);
                    builder.setLocalOnly(false)
                            .setGroup(null)
                            .setGroupSummary(false)
                            .setSortKey(null);
                    builder.setCategory(null)
                            .setColor(Notification.COLOR_DEFAULT)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setPublicVersion(null)
                            .setSound(notification.sound, notification.audioAttributes);
                    // Below API 28, persons are merged ahead of people through CombinedList. With
                    // both lists empty here, people stays empty.
                    if (Build.VERSION.SDK_INT < 28) {
                        // 旧版本把人员合并进 people 列表
                        ArrayList personUris = new ArrayList<>(persons.size());
                        Iterator personIterator = persons.iterator();
                        if (personIterator.hasNext()) {
                            throw IteratorErrors.castError(personIterator);
                        }
                        CombinedList combinedList = new CombinedList(people.size() + personUris.size());
                        combinedList.addAll(personUris);
                        combinedList.addAll(people);
                        people = new ArrayList<>(combinedList);
                    }
                    // Each entry in people is added as a person string; an empty list adds none.
                    if (!people.isEmpty()) {
                        Iterator peopleIterator = people.iterator();
                        while (peopleIterator.hasNext()) {
                            // 调用addPerson方法添加每个人员
                            builder.addPerson((String) peopleIterator.next());
                        }
                    }
                    Bundle carBundle;
                    // invisibleActions is empty, so carBundle stays null and the builder gets null
                    // extras.
                    if (invisibleActions.size() > 0) {
                        carBundle = new Bundle();
                        Bundle extensionBundle = carBundle.getBundle("android.car.EXTENSIONS");
                        if (extensionBundle == null) {
                            extensionBundle = new Bundle();
                        }
                        Bundle unmodifiableBundle = new Bundle(extensionBundle);
                        Bundle invisiblesBundle = new Bundle();
                        if (invisibleActions.size() > 0) {
                            Integer.toString(0);
                            if (invisibleActions.get(0) == null) {
                                new Bundle();
                                throw null;
                            }
                            throw new ClassCastException();
                        }
                        extensionBundle.putBundle("invisible_actions", invisiblesBundle);
                        unmodifiableBundle.putBundle("invisible_actions", invisiblesBundle);
                        carBundle.putBundle("android.car.EXTENSIONS", extensionBundle);
                        ignoredExtras.putBundle("android.car.EXTENSIONS", unmodifiableBundle);
                    } else {
                        carBundle = null;
                    }
                    builder.setExtras(carBundle)
                            .setRemoteInputHistory((CharSequence[]) null);
                    // 使用 setBadgeIconType
                    builder.setBadgeIconType(Notification.BADGE_ICON_NONE)
                            .setSettingsText(null)
                            .setShortcutId(null)
                            .setTimeoutAfter(0)
                            .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);

                    // chId is a non-empty constant, so sound, defaults, lights and vibration are
                    // always cleared on the builder, and alerts depend on the channel settings.
                    if (!TextUtils.isEmpty(chId)) {
                        builder.setSound(null)
                                .setDefaults(0)
                                .setLights(0, 0, 0)
                                .setVibrate(null);
                    }


                    if (Build.VERSION.SDK_INT >= 28) {
                        Iterator personIterator = persons.iterator();
                        if (personIterator.hasNext()) {
                            throw IteratorErrors.castError(personIterator);
                        }
                    }

                    // Extra builder flags are applied through helpers, on API 29 and higher and
                    // again on API 31 and higher.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.applyChannelFlags(builder);
                        NotificationHelper.applyCompatFlags(builder);
                    }

                    if (Build.VERSION.SDK_INT >= 31) {
                        ForegroundHelper.applyForegroundFlags(builder);
                    }

                    // The service becomes a foreground service with notification id 1 before the
                    // floating window is created.
                    startForeground(1, builder.build());
                    // 创建悬浮窗并显示在桌面上
                    this.floatingWindow = new FloatingWindow(this, planId, this);
                    floatingWindow.updateScriptHint(getString(R.string.common_script_texts_loading), false);
                    // sessionLock is cleared first and set to the new LoginInteractor only when no
                    // stop is in progress. startSession clears it again once the session exists.
                    sessionLock = null;
                    // 获取会话
                    getApplicationContext();
                    LoginInteractor loginInteractor = new LoginInteractor(0x11);
                    // Only while not stopping does the session request start: the title changes to
                    // the session text and the worker gets message 1.
                    if (!stopping) {
                        sessionLock = loginInteractor;
                        floatingWindow.setTitle(getString(R.string.service_get_session_text));
                        workerHandler.obtainMessage(1).sendToTarget();
                    }
                    // 添加悬浮窗视图到窗口管理器
                    FloatingWindow window = this.floatingWindow;
                    View floatingView = window.floatingView;
                    // The view is added only when it has no parent, so it is never attached twice.
                    // The snap mode comes from common_settings and defaults to 0.
                    if (floatingView.getParent() == null) {
                        window.applySnapMode(window.context.getSharedPreferences("common_settings", MODE_PRIVATE).getInt("floating_win_snap_mode", 0));
                        window.bindSideButton();
                        WindowManager.LayoutParams layoutParams = window.layoutParams;
                        window.windowManager.addView(floatingView, layoutParams);
                    }
                    // 发送启动方案的广播，通知其他组件
                    Intent broadcastIntent = new Intent("com.garrato.af_pub.plan_activated");
                    broadcastIntent.putExtra("plan_id", planId);
                    // setPackage limits the plan_activated broadcast to receivers in this app.
                    broadcastIntent.setPackage(getPackageName());
                    sendBroadcast(broadcastIntent);
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Starts the live session on the worker thread (worker message 1): writes its live_session
     * row, keeps the row id for the credit accounting and tells the main thread that streaming
     * started.
     */
    public final void startSession() {
        if (stopping) {
            return;
        }
        // Start and end times are both set to the current time when the row is created.
        LiveSession row = new LiveSession();
        row.planID = plan.getId();
        row.isDemon = demonstration;
        row.startTime = System.currentTimeMillis();
        row.endTime = row.startTime;
        creditManager.saveSession(row);
        // The new row's id is found by querying for the latest row with the same planID and
        // startTime. If two rows share both values, ORDER BY id DESC LIMIT 1 picks the highest id.
        android.database.Cursor cursor = ((LiveSessionDao) creditManager.target).database.query(
                "SELECT id FROM live_session WHERE planID = ? AND startTime = ? ORDER BY id DESC LIMIT 1",
                new Object[]{row.planID, row.startTime});
        // The cursor is closed in finally, even if reading fails. If no row matches, sessionId
        // keeps its earlier value, which is -1 on the first session.
        try {
            if (cursor.moveToFirst()) {
                sessionId = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        // The session is built from that id. Clearing sessionLock and posting CoreServiceTask
        // hands the follow-up work to the main thread.
        session = new Session(sessionId, row.startTime);
        sessionLock = null;
        mainHandler.post(new CoreServiceTask(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug("CoreService","Service destroyed");
    }


}
