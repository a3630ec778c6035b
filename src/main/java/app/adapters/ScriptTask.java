/*
 * A Runnable that does one of three jobs, chosen by kind: highlighting a script row's keywords,
 * adding used voice credits to a stored live session, or showing a voice-input message and closing
 * a dialog. owner and payload are untyped and cast per kind, so the constructor arguments must
 * match the kind. The CoreService constructor always sets kind 1, while the four-argument one
 * takes kind from its caller.
 */
package app.adapters;

import app.callbacks.MultiTypeCallback;
import app.common.AppUtils;
import app.common.VoiceInputHelper;
import com.garrato.af_pub.records.LiveSession;
import com.garrato.af_pub.records.LiveSessionDao;

import android.database.Cursor;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.records.RecordDatabase;
import com.garrato.af_pub.records.RecordDatabase_Impl;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ScriptTask implements Runnable {
    public final int kind;
    public final Object owner;
    /**
     * What this means depends on kind: a row position for 0, a credit amount to add for 1, and a
     * string resource id for any other kind.
     */
    public final int index;
    public final Object payload;

    public ScriptTask(CoreService owner, MultiTypeCallback payload, int index) {
        this.kind = 1;
        this.owner = owner;
        this.payload = payload;
        this.index = index;
    }

    public ScriptTask(Object owner, int index, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                // 来自CommonAiScriptsAdapter的逻辑：高亮显示关键词
                CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) this.owner;
                android.content.Context context = adapter.context;
                int i = this.index;
                ItemViewHolder holder = (ItemViewHolder) this.payload;

                // A row with no entry in a list, or with an empty array, gets no highlighting from
                // it; voiceIds entries are applied before options entries on the same EditText.
                if (adapter.voiceIds != null && i < adapter.voiceIds.size()) {
                    String[] voiceIds = (String[]) adapter.voiceIds.get(i);
                    if (voiceIds != null && voiceIds.length > 0) {
                        AppUtils.highlightKeywords(context, holder.editText, voiceIds);
                    }
                }
                if (adapter.options != null && i < adapter.options.size()) {
                    String[] options = (String[]) adapter.options.get(i);
                    if (options != null && options.length > 0) {
                        AppUtils.highlightKeywords(context, holder.editText, options);
                    }
                }
                break;
            }
            case 1: {
                // 来自CoreService的逻辑：读取当前直播会话并累加已用语音额度
                int sessionId = ((CoreService) this.owner).sessionId;
                MultiTypeCallback callback = (MultiTypeCallback) this.payload;
                LiveSessionDao dao = (LiveSessionDao) callback.target;
                // Room's pooled query with one bind slot; the finally block releases it and closes
                // the cursor even if a column lookup throws.
                androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM live_session WHERE id = ? LIMIT 1", 1);
                query.bindLong(1, sessionId);
                RecordDatabase database = (RecordDatabase_Impl) dao.database;
                // Room's guard against running this blocking query inside a suspending
                // transaction.
                database.assertNotSuspendingTransaction();
                LiveSession session = null;
                Cursor cursor = database.query(query, null);
                try {
                    int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int planIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "planID");
                    int isDemonIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isDemon");
                    int startTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                    int endTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                    int creditsIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "voiceCreditsUsed");
                    int qaListIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "audienceQAList");
                    // LIMIT 1 yields at most one row; with no match, session stays null.
                    if (cursor.moveToFirst()) {
                        session = new LiveSession();
                        session.id = cursor.getInt(idIndex);
                        if (cursor.isNull(planIdIndex)) {
                            session.planID = null;
                        } else {
                            session.planID = cursor.getString(planIdIndex);
                        }
                        // The flag is stored as an integer, and any nonzero value means true.
                        session.isDemon = cursor.getInt(isDemonIndex) != 0;
                        session.startTime = cursor.getLong(startTimeIndex);
                        session.endTime = cursor.getLong(endTimeIndex);
                        session.voiceCreditsUsed = cursor.getInt(creditsIndex);
                        String qaList;
                        if (cursor.isNull(qaListIndex)) {
                            qaList = null;
                        } else {
                            qaList = cursor.getString(qaListIndex);
                        }
                        // The QA list is stored as one string joined by ";;", e.g. "a;;b" gives
                        // [a, b]; Arrays.asList returns a fixed-size list.
                        session.audienceQAList = qaList != null ? Arrays.asList(qaList.split(";;")) : null;
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                // index is added as a credit count, e.g. 10 used plus index 3 saves 13 through the
                // callback.
                session.voiceCreditsUsed += this.index;
                callback.saveSession(session);
                break;
            }
            // Any other kind lands here; index is a string resource id.
            default: {
                // 来自VoiceInputHelper的逻辑：UI更新
                VoiceInputHelper helper = (VoiceInputHelper) this.owner;
                // Resolves the message through the helper's recognizer, shows it with the helper's
                // callback, then closes the dialog passed as payload.
                String text = helper.recognizer.getString(this.index);
                helper.callback.showToast(text);
                ((android.app.Dialog) this.payload).dismiss();
                break;
            }
        }
    }
}
