package app.callbacks;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.extractor.ts.TsPayloadReader;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.records.LiveSession;
import com.garrato.af_pub.records.LiveSessionDao;
import com.garrato.af_pub.records.RecordDatabase;
import com.garrato.af_pub.records.RecordDatabase_Impl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.adapters.CommonAiScriptsAdapter;
import app.backup.AudienceQA;
import app.backup.ReviewEntry;
import app.common.AppUtils;
import app.common.AudioListener;
import app.common.HttpCallback;
import app.common.Logger;
import app.common.SegmentListener;
import app.dispatch.TaskRunner;

/**
 * 通用回调，按 kind 区分用途，实现多个UI/音频/数据接口
 */
public class MultiTypeCallback extends RoomOpenHelper.Delegate implements HttpCallback, AudioListener, ProfileInstaller.DiagnosticsCallback {

    /**
     * 回调类型
     */
    public final int kind;

    /**
     * 回调目标
     */
    public Object target;

    /**
     * 构造方法
     *
     * @param kind 回调类型
     * @param target 回调目标
     */
    public MultiTypeCallback(int kind, Object target) {
        // The type of target must match kind. onSuccess and onFailure treat kind 0 as
        // SetAiTransitionInfoActivity, 1 as SettingsActivity and any other value as
        // SegmentListener. Every other method casts target to one
        // fixed type whatever kind is, so a wrong pairing fails with ClassCastException only when
        // that method is called. Kind 16 is the open helper delegate of RecordDatabase_Impl
        // (schema version 1).
        super(1);
        this.kind = kind;

        this.target = target;
    }

    /* Out of the build: constructor of the library-internal kinds (obfuscated types)
    public MultiTypeCallback(int kind) {
        this.kind = kind;

        // Kind 25 leaves target null. Every other kind gets a new I.g, the type addIf casts target
        // to.
        switch (kind) {
            case 25:
                break;
            default:
                this.target = new I.g();
                break;
        }
    }

    */
    public MultiTypeCallback(androidx.media3.common.AudioAttributes audioConfig) {
        super(1);
        // Usage 1 is AudioAttributes.USAGE_MEDIA, flags 0 sets none, and the content type comes
        // from audioConfig.contentType.
        this.kind = 11;

        final AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder().setContentType(audioConfig.contentType).setFlags(0).setUsage(1);
        // The helpers run only when the device's API level reaches 29 or 32. On older releases the
        // attributes keep just the three values set above.
        if (Build.VERSION.SDK_INT >= 29) {
            attrBuilder.setAllowedCapturePolicy(audioConfig.allowedCapturePolicy);
        }
        if (Build.VERSION.SDK_INT >= 32) {
            attrBuilder.setSpatializationBehavior(audioConfig.spatializationBehavior);
        }

        this.target = attrBuilder.build();
    }

    public MultiTypeCallback(Context context) {
        super(1);
        this.kind = 15;

        // The outer check skips the lock once the database exists. The inner check stops two
        // threads that both saw null from building it twice.
        if (RecordDatabase.INSTANCE == null) {
            synchronized (RecordDatabase.class) {
                if (RecordDatabase.INSTANCE == null) {
                    // The application context is used so the shared database is built from a
                    // context that outlives any single activity.
                    final Context appContext = context.getApplicationContext();
                    RecordDatabase.INSTANCE = Room.databaseBuilder(appContext, RecordDatabase.class, "live_session_db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }

        this.target = RecordDatabase.INSTANCE.liveSessionDao();
    }

    /* Out of the build: fragment internals and media3 audio sink error callback under obfuscated names
    public void refreshFragment() {
        final androidx.fragment.app.u_2 activity = (androidx.fragment.app.u_2) this.target;

        activity.d.I();
    }

    */
    /**
     * 音频渲染器错误
     *
     * @param audioSinkError 错误
     */
    /* Out of the build: fragment internals and media3 audio sink error callback under obfuscated names
    public void onAudioSinkError(Exception audioSinkError) {
        h0.a_2.n(audioSinkError, "MediaCodecAudioRenderer", "Audio sink error");

        final n0.C_2 renderer = (n0.C_2) this.target;

        final O1.a_2 dispatcher = renderer.H0;
        Handler handler = (Handler) dispatcher.b;
        // The error is always logged, but it reaches the dispatcher only when the dispatcher has a
        // handler. It is posted so it runs on that handler's thread.
        if (handler != null) {
            handler.post(new n0.h(dispatcher, audioSinkError, 5));
        }
    }

    */
    /**
     * 显示文案
     *
     * @param text 文案
     */
    public void showToast(String text) {
        final VoiceInputActivityBase activity = (VoiceInputActivityBase) this.target;

        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void onAudioTrackInitialized(AudioSink.AudioTrackConfig config) {
    }

    /**
     * 请求成功时回调
     */
    @Override
    public void onSuccess(String response) {
        switch (this.kind) {
            case 0: {
                final SetAiTransitionInfoActivity activity = (SetAiTransitionInfoActivity) this.target;

                try {
                    final JsonObject entry = JsonParser.parseString(response).getAsJsonObject();
                    final JsonObject data = entry.getAsJsonObject("data");
                    final JsonArray scripts = data.getAsJsonArray("scripts");
                    activity.usedTemplateIds = data.get("usedTemplateIds").getAsString();
                    // Template IDs are saved before the scripts are read, so a later failure still
                    // leaves them saved and keeps any scripts already appended.
                    AppUtils.saveTemplateId(activity, "transition", activity.platformId, activity.usedTemplateIds);

                    for (final JsonElement element : scripts) {
                        // Scripts are appended to storeItems rather than replacing it, so
                        // generatedCount is the total after this response.
                        activity.storeItems.add(element.getAsString());
                    }

                    activity.generatedCount = activity.storeItems.size();
                    activity.runOnUiThread(new TaskRunner(activity.generatedCount, 7, activity));
                    activity.generateTransitionScripts();
                } catch (Exception e) {
                    // Any missing field or wrong type ends here, and the activity is told through
                    // AiTransitionActionRunnable with 0, as in onFailure.
                    final Object[] array = {"/api/c/script/expand", e};
                    final int length = SetAiTransitionInfoActivity.INITIAL_SELECTION;
                    activity.runOnUiThread(new AiTransitionActionRunnable(activity, 0));
                    Logger.error("BaseAudioScriptsActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", array));
                }
            }
            break;
            // Success posts UploadResultToast with 1, and onFailure posts it with 0.
            case 1: {
                ((SettingsActivity) this.target).runOnUiThread(new UploadResultToast(this, 1));
            }
            break;
            default: {
                final SegmentListener listener = (SegmentListener) this.target;

                try {
                    final JsonObject entry = JsonParser.parseString(response).getAsJsonObject();
                    final JsonObject data = entry.getAsJsonObject("data");
                    final boolean isForbidden = data.get("isForbidden").getAsBoolean();
                    final JsonArray forbiddenWords = data.getAsJsonArray("forbiddenWords");

                    // A response that is not forbidden starts the listener. A forbidden one hands
                    // it the flagged words, which may be none.
                    if (!isForbidden) {
                        listener.onBegin();
                    } else {
                        final ArrayList<String> list = new ArrayList<>();
                        if (!forbiddenWords.isEmpty()) {
                            for (int i = 0; i < forbiddenWords.size(); i++) {
                                list.add(forbiddenWords.get(i).getAsString());
                            }
                        }

                        listener.onSegments(list);
                    }
                } catch (Exception e) {
                    // A missing isForbidden, a forbidden response without forbiddenWords, or an
                    // exception from the listener all end in onDone, as a failed request does.
                    Logger.error("ContentSecurityChecker", "解析失败：" + e);
                    e.toString();
                    listener.onDone();
                }
            }
            break;
        }
    }

    public boolean shouldOverrideRequest(String url) {
        return false;
    }

    /**
     * 失败时回调
     */
    @Override
    public void onFailure(int code, String message) {
        switch (kind) {
            case 0: {
                final int length = SetAiTransitionInfoActivity.INITIAL_SELECTION;
                final SetAiTransitionInfoActivity activity = (SetAiTransitionInfoActivity) this.target;
                activity.runOnUiThread(new AiTransitionActionRunnable(activity, 0));
                Logger.error("BaseAudioScriptsActivity", "request \"/api/c/script/expand\" onFailure. code: " + code + ", message: " + message + ";");
            }
            break;
            case 1: {
                Logger.error("SettingsActivity", "request \"/api/c/upload/log\" onFailure. code: " + code + ", message: " + message + ";");
                ((SettingsActivity) this.target).runOnUiThread(new UploadResultToast(this, 0));
            }
            break;
            default:
                Logger.error("ContentSecurityChecker", "接口请求失败：" + message);
                ((SegmentListener) this.target).onDone();
                break;
        }
    }

    /**
     * AI语音生成失败提示
     */
    @Override
    public void onError() {
        final CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) this.target;

        Toast.makeText(adapter.context, "AI语音生成失败，请稍后再试。", Toast.LENGTH_SHORT).show();
    }

    /* Out of the build: animation end callback and media3 DRM getters under obfuscated names
    @Override
    public void c() {
        switch (kind) {
            // Kind 4 ends the animation. Every other kind expects a P_2 target.
            case 4: {
                ((Animator) this.target).end();
            }
            break;
            default: {
                ((androidx.fragment.app.P_2) this.target).a();
            }
            break;
        }
    }

    public k0.a_2 getDefaultDrmConfig() {
        return null;
    }

    public o0.c getConfig() {
        return (o0.c) this.target;
    }

    public int getTrackType() {
        return 1;
    }

    public UUID getDrmUuid() {
        return e0.e_2.a;
    }

    */
    /**
     * 音频重新生成成功提示
     */
    @Override
    public void onFileReady(String result) {
        final CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) this.target;

        Toast.makeText(adapter.context, "音频重新生成成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 语音点数不足提示
     */
    @Override
    public void onEmpty() {
        final CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) this.target;

        Toast.makeText(adapter.context, "语音点数不足，无法生成语音,建议您及时补足语音点数。", Toast.LENGTH_SHORT).show();
    }

    public void onAudioTrackReleased(AudioSink.AudioTrackConfig config) {
    }

    /**
     * 解析 CEA-608/708 字幕服务描述（标签 134），无该描述时返回原列表
     *
     * @param closedCaptionList 描述数据
     */
    public List parseClosedCaptions(TsPayloadReader.EsInfo closedCaptionList) {
        final ParsableByteArray buffer = new ParsableByteArray(closedCaptionList.descriptorBytes);
        List payload = (List) this.target;
        while (buffer.bytesLeft() > 0) {
            final int x = buffer.readUnsignedByte();
            final int y2 = buffer.readUnsignedByte();
            // i2 marks the end of this descriptor, taken from its length byte y2. setPosition(i2) below
            // moves there after every descriptor, so descriptors with other tags are skipped
            // whole.
            final int i2 = y2 + buffer.getPosition();
            if (x == 134) {
                final List list2 = new ArrayList();
                // Only the low 5 bits hold the service count, so there are 0 to 31 entries; for
                // example, a count byte of 0xE3 gives 3.
                final int i3 = buffer.readUnsignedByte() & 31;
                for (int i4 = 0; i4 < i3; i4++) {
                    final String s2 = buffer.readString(3, StandardCharsets.UTF_8);
                    final int i5 = buffer.readUnsignedByte();
                    // A set high bit marks a CEA-708 service whose number is in the low 6 bits, so
                    // 0x85 gives service 5. A clear bit marks CEA-608, which is always recorded as
                    // channel 1.
                    final boolean b3 = (i5 & 0x80) != 0x0;
                    final String s3;
                    int i6;
                    if (b3) {
                        i6 = (i5 & 0x3F);
                        s3 = "application/cea-708";
                    } else {
                        s3 = "application/cea-608";
                        i6 = 1;
                    }
                    final int i7 = (byte) buffer.readUnsignedByte();
                    buffer.skipBytes(1);
                    List list3;
                    if (b3) {
                        // For CEA-708 only, bit 0x40 of this byte becomes a one-byte
                        // initialization entry holding 1 or 0. CEA-608 entries get none.
                        final boolean b4 = (i7 & 0x40) != 0x0;
                        byte[] d;
                        if (b4) {
                            d = new byte[]{1};
                        } else {
                            d = new byte[]{0};
                        }
                        list3 = Collections.singletonList(d);
                    } else {
                        list3 = null;
                    }
                    final Format.Builder formatBuilder = new Format.Builder();
                    formatBuilder.setSampleMimeType(s3);
                    formatBuilder.setLanguage(s2);
                    formatBuilder.setAccessibilityChannel(i6);
                    formatBuilder.setInitializationData(list3);
                    list2.add(formatBuilder.build());
                }
                // A later tag-134 descriptor replaces the list built from an earlier one. With no
                // such descriptor, the list held in target is returned unchanged.
                payload = list2;
            }
            buffer.setPosition(i2);
        }
        return payload;
    }

    @Override
    public void onCancelled(int index) {
    }

    public void onItemProgress(int index) {
    }

    public void onItemFinished(int index) {
    }

    @Override
    public void onStarted(int index) {
    /* Out of the build: appcompat menu-presenter and ActionMenuView callbacks under obfuscated names
    }

    public void addIf(int newVal, boolean isNewItem) {
        final I.g b = (I.g) this.target;

        // Only a new item is added. Otherwise the getClass() call only makes a null target fail
        // here.
        if (isNewItem) {
            b.a(newVal);
        } else {
            b.getClass();
        }
    }

    @Override
    public void r(j.l_2 menu, j.n_2 listener) {
        ((j.f_2) this.target).i.removeCallbacksAndMessages(menu);
    }

    @Override
    public void d(j.l_2 menu, j.n_2 lp) {
        final j.f_2 adapterView = (j.f_2) this.target;

        // A null token removes every pending callback, including one posted by an earlier d()
        // call.
        adapterView.i.removeCallbacksAndMessages(null);

        final ArrayList menuInfos = adapterView.k_3;
        final int size = menuInfos.size();

        int index = -1;

        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }

            if (menu == ((j.e_2) menuInfos.get(i)).b) {
                index = i;

                break;
            }

            i++;
        }

        // A menu that is not in the list schedules nothing, after the pending callbacks have
        // already been cleared.
        if (index == -1) {
            return;
        }

        // This is the menu after this one, or null when it is last; index 2 of 3 gives null.
        int i2 = index + 1;
        j.e_2 item;

        if (i2 < menuInfos.size()) {
            item = (j.e_2) menuInfos.get(i2);
        } else {
            item = null;
        }

        final T1.a_2 runnable = new T1.a_2(this, item, lp, menu);
        final long delayMs = SystemClock.uptimeMillis() + 200L;
        // The runnable is posted with the menu as token, 200 ms ahead on the uptime clock. So r()
        // for this menu, or the next d(), can cancel it before it runs.
        adapterView.i.postAtTime(runnable, menu, delayMs);
    }

    @Override
    public void a(j.l_2 menu, boolean allMenusAreClosing) {
        // Only E menus get c(false), and that happens before the presenter's callback, if any, is
        // told.
        if (menu instanceof app.ui.menu.E) {
            ((app.ui.menu.E) menu).z.k().c(false);
        }

        final j.x_2 callback = ((k.i_2) this.target).h;
        if (callback != null) {
            callback.a(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean b(j.l_2 subMenu) {
        final k.i_2 presenter = (k.i_2) this.target;
        // The presenter's own menu c is never forwarded. false means the submenu was not handled
        // here.
        if (subMenu == presenter.c) {
            return false;
        }

        app.ui.menu.E subMenuBuilder = (app.ui.menu.E) subMenu;
        subMenuBuilder.A.getClass();
        presenter.getClass();

        final j.x_2 menuPresenterCallback = presenter.h;
        if (menuPresenterCallback != null) {
            return menuPresenterCallback.b(subMenu);
        }
        return false;
    }

    @Override
    public void f(j.l_2 menu) {
        final k.c1_2 presenter = ((ActionMenuView) this.target).x;
        if (presenter != null) {
            presenter.f(menu);
        }
    }

    @Override
    public boolean g(j.l_2 subMenu, MenuItem menuItem) {
        final k.l_2 callback = ((ActionMenuView) this.target).C;
        if (callback != null) {
            final Iterator iterator = ((CopyOnWriteArrayList) ((k.c1_2) callback).a.J.c_2).iterator();
            if (iterator.hasNext()) {
                throw K.m_2.h(iterator);
            }
        }

        return false;
    */
    }

    /**
     * 记录 ProfileInstaller 结果并设置广播结果码
     */
    @Override
    public void onResultReceived(int code, Object data) {
        String s;
        switch (code) {
            case 1:
                s = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                s = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                s = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                s = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                s = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                s = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                s = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                s = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                s = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                s = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            // Codes without a name, such as 9 or 12, log an empty message but are still set as the
            // result code.
            default:
                s = "";
                break;
        }
        // Codes 6, 7 and 8 log data as the cause, so for them data must be a Throwable or null.
        // Any other type throws ClassCastException before the result code is set.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", s);
        } else {
            Log.e("ProfileInstaller", s, (Throwable) data);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(code);
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * 查询所有直播记录并转换为展示条目
     */
    public ArrayList loadLiveSessions() {
        final LiveSessionDao liveSessionDao = (LiveSessionDao) this.target;
        // Newest sessions come first, and the returned entries keep that order.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM live_session ORDER BY startTime DESC", 0);
        final RecordDatabase_Impl database = (RecordDatabase_Impl) liveSessionDao.database;
        database.assertNotSuspendingTransaction();
        final Cursor query = database.query(acquire, null);

        final ArrayList<LiveSession> list;

        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "planID");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "isDemon");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "startTime");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "endTime");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "voiceCreditsUsed");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "audienceQAList");

            list = new ArrayList<LiveSession>(query.getCount());

            while (query.moveToNext()) {
                final LiveSession session = new LiveSession();
                session.id = query.getInt(columnIndexOrThrow);

                if (query.isNull(columnIndexOrThrow2)) {
                    session.planID = null;
                } else {
                    session.planID = query.getString(columnIndexOrThrow2);
                }

                session.isDemon = query.getInt(columnIndexOrThrow3) != 0;
                session.startTime = query.getLong(columnIndexOrThrow4);
                session.endTime = query.getLong(columnIndexOrThrow5);
                session.voiceCreditsUsed = query.getInt(columnIndexOrThrow6);

                String string;
                if (query.isNull(columnIndexOrThrow7)) {
                    string = null;
                } else {
                    string = query.getString(columnIndexOrThrow7);
                }

                List asList;
                if (string == null) {
                    asList = null;
                } else {
                    // audienceQAList is stored as one string with its entries joined by ";;". An
                    // empty stored string splits into one empty entry, which the "::" check below
                    // drops.
                    asList = Arrays.asList(string.split(";;"));
                }
                session.audienceQAList = asList;
                list.add(session);
            }
        } finally {
            // The cursor is closed and the statement released even when reading a row throws.
            query.close();
            acquire.release();
        }

        final ArrayList<ReviewEntry> arrayList2 = new ArrayList<ReviewEntry>();

        for (final LiveSession session : list) {
            final ReviewEntry entry = new ReviewEntry();
            entry.id = session.id;
            entry.planID = session.planID;
            entry.isDemon = session.isDemon;

            final long d;
            d = session.startTime;
            final long e;
            e = session.endTime;
            entry.startTimeText = AppUtils.formatDateTime(d, true);

            // 时长按分钟计，至少 1 分钟
            final long n = (Math.max(d + 60000L, e) - d) / 60000L;
            // A 90.5-minute session gives n = 90 and the text "1小时30分钟", and 120 minutes gives
            // "2小时". An end time earlier than one minute after the start gives "1分钟".
            final long i8 = n / 60L;
            final long j = n % 60L;

            String s4;
            if (i8 > 0L) {
                s4 = i8 + "小时";
            } else {
                s4 = "";
            }

            // Minutes are appended when there are no hours or when they are nonzero, so the text
            // is never empty and a whole hour shows no "0分钟".
            s4 += s4.length() == 0 || j > 0L ? j + "分钟" : "";
            entry.durationText = s4;

            entry.voiceCreditsUsed = session.voiceCreditsUsed;

            final List audienceQAList = session.audienceQAList;
            final ArrayList<AudienceQA> list3 = new ArrayList<AudienceQA>();

            if (audienceQAList != null) {
                final Iterator<String> iterator3 = audienceQAList.iterator();
                while (iterator3.hasNext()) {
                    // Limit 2 splits only at the first "::", so an answer may itself contain "::".
                    // An entry with no "::" is skipped.
                    final String[] split3 = iterator3.next().split("::", 2);
                    if (split3.length != 2) {
                        continue;
                    }

                    final String s6 = split3[0];
                    final String s7 = split3[1];
                    final AudienceQA audienceQA = new AudienceQA();
                    audienceQA.question = s6;
                    audienceQA.answer = s7;
                    list3.add(audienceQA);
                }
            }

            ArrayList<AudienceQA> list2;
            // Zero or one entry cannot hold a duplicate, so the list is used as it is.
            if (list3.isEmpty()) {
                list2 = list3;
            } else if (list3.size() == 1) {
                list2 = list3;
            } else {
                // 按问题去重，保留首次出现的条目
                final ArrayList<AudienceQA> list4 = new ArrayList<AudienceQA>();
                final HashSet<String> hashSet = new HashSet<String>();

                for (final AudienceQA qa : list3) {
                    final String question = qa.question;
                    if (hashSet.contains(question)) {
                        continue;
                    }

                    hashSet.add(question);
                    list4.add(qa);
                }

                list2 = list4;
            }

            entry.audienceQAs = list2;
            arrayList2.add(entry);
        }

        return arrayList2;
    }

    /**
     * 保存LiveSession
     */
    public void saveSession(LiveSession session) {
        // A null session is ignored before any database call is made.
        if (session == null) {
            return;
        }

        final LiveSessionDao dao = (LiveSessionDao) this.target;
        final RecordDatabase_Impl database = (RecordDatabase_Impl) dao.database;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();

        // endTransaction() in the finally runs even when the insert throws. The transaction is
        // marked successful only after a successful insert.
        try {
            dao.insertAdapter.insert(session);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 校验 live_session 表结构
     */
    public static RoomOpenHelper.ValidationResult validateLiveSessionTable(SupportSQLiteDatabase database) {
        // The expected schema has seven columns, with id as the primary key at position 1. planID
        // and audienceQAList are nullable TEXT and the others are NOT NULL, and no foreign keys or
        // indices are expected.
        final HashMap<String, TableInfo.Column> hashMap = new HashMap<String, TableInfo.Column>(7);
        hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, TableInfo.CREATED_FROM_ENTITY));
        hashMap.put("planID", new TableInfo.Column("planID", "TEXT", false, 0, (String) null, TableInfo.CREATED_FROM_ENTITY));
        hashMap.put("isDemon", new TableInfo.Column("isDemon", "INTEGER", true, 0, (String) null, TableInfo.CREATED_FROM_ENTITY));
        hashMap.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, (String) null, TableInfo.CREATED_FROM_ENTITY));
        hashMap.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, (String) null, TableInfo.CREATED_FROM_ENTITY));
        hashMap.put("voiceCreditsUsed", new TableInfo.Column("voiceCreditsUsed", "INTEGER", true, 0, (String) null, TableInfo.CREATED_FROM_ENTITY));
        hashMap.put("audienceQAList", new TableInfo.Column("audienceQAList", "TEXT", false, 0, (String) null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet set = new HashSet<Object>(0);
        final HashSet set2 = new HashSet<Object>(0);
        final TableInfo expectedInfo3 = new TableInfo("live_session", hashMap, set, set2);

        // A table that does not exist reads as one without columns, which does not match.
        final TableInfo expectedInfo4 = TableInfo.read(database, "live_session");
        // On a mismatch the result carries both schemas in its message together with false. A
        // match gives a null message and true.
        if (!expectedInfo3.equals(expectedInfo4)) {
            return new RoomOpenHelper.ValidationResult(false, "live_session(com.garrato.af_pub.records.LiveSession).\n Expected:\n" + expectedInfo3 + "\n Found:\n" + expectedInfo4);
        }
        return new RoomOpenHelper.ValidationResult(true, (String) null);
    }

    // Kind 16: the open helper delegate of RecordDatabase_Impl (target), as Room generates it.

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `live_session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `planID` TEXT, `isDemon` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `voiceCreditsUsed` INTEGER NOT NULL, `audienceQAList` TEXT)");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `live_session`");
        for (RoomDatabase.Callback callback : openCallbacks()) {
            callback.onDestructiveMigration(db);
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        for (RoomDatabase.Callback callback : openCallbacks()) {
            callback.onCreate(db);
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        ((RecordDatabase_Impl) this.target).onDatabaseOpened(db);
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        return validateLiveSessionTable(db);
    }

    private List<RoomDatabase.Callback> openCallbacks() {
        final List<RoomDatabase.Callback> callbacks = ((RecordDatabase_Impl) this.target).configuration.callbacks;
        return callbacks != null ? callbacks : Collections.<RoomDatabase.Callback>emptyList();
    }

}
