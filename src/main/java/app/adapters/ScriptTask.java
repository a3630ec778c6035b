package app.adapters;

import app.callbacks.MultiTypeCallback;
import app.common.AppUtils;
import app.common.VoiceInputHelper;
import app.database.DatabaseOpener;
import com.garrato.af_pub.records.LiveSession;
import com.garrato.af_pub.records.LiveSessionDao;

import android.database.Cursor;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.records.RecordDatabase;
import com.garrato.af_pub.records.RecordDatabase_Impl;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One Runnable for several deferred actions; kind picks the branch, and owner, index and payload
 * are cast to that branch's types, so a mismatched set throws ClassCastException.
 */
public final class ScriptTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final int index;
    public final Object payload;

    /**
     * Always kind 1; index is the credit amount added to the session.
     */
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

                // The lists may be null or shorter than items, so each is bounds-checked before
                // use.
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
                // The single placeholder is bound to the session id on the next line.
                m1.l_2 query = m1.l_2.t(1, "SELECT * FROM live_session WHERE id = ? LIMIT 1");
                query.f(1, sessionId);
                RecordDatabase database = (RecordDatabase_Impl) dao.database;
                database.b();
                LiveSession session = null;
                Cursor cursor = database.k(query, null);
                try {
                    int idIndex = L2.a_2.k(cursor, "id");
                    int planIdIndex = L2.a_2.k(cursor, "planID");
                    int isDemonIndex = L2.a_2.k(cursor, "isDemon");
                    int startTimeIndex = L2.a_2.k(cursor, "startTime");
                    int endTimeIndex = L2.a_2.k(cursor, "endTime");
                    int creditsIndex = L2.a_2.k(cursor, "voiceCreditsUsed");
                    int qaListIndex = L2.a_2.k(cursor, "audienceQAList");
                    // Without a matching row, session stays null but is dereferenced below, so the
                    // row must exist.
                    if (cursor.moveToFirst()) {
                        session = new LiveSession();
                        session.id = cursor.getInt(idIndex);
                        if (cursor.isNull(planIdIndex)) {
                            session.planID = null;
                        } else {
                            session.planID = cursor.getString(planIdIndex);
                        }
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
                        // Stored as one ";;"-joined string, e.g. "a;;b" becomes [a, b]; the list
                        // from Arrays.asList is fixed-size.
                        session.audienceQAList = qaList != null ? Arrays.asList(qaList.split(";;")) : null;
                    }
                } finally {
                    // Runs even if reading a column throws, so the cursor is always closed and the
                    // query always released.
                    cursor.close();
                    query.u();
                }
                // The updated session is saved whole, overwriting the stored credit count.
                session.voiceCreditsUsed += this.index;
                callback.saveSession(session);
                break;
            }
            case 2: {
                // 依次通知尚未释放的监听者
                for (h0.m_2 entry : (CopyOnWriteArraySet<h0.m_2>) this.owner) {
                    // The set iterates over a snapshot, so listeners added or removed meanwhile do
                    // not break the loop.
                    if (!entry.d) {
                        int i = this.index;
                        // An index of -1 skips entry.b.a, but c is still set and the event still
                        // sent.
                        if (i != -1) {
                            entry.b.a(i);
                        }
                        entry.c = true;
                        h0.k_2 event = (h0.k_2) this.payload;
                        event.b(entry.a);
                    }
                }
                break;
            }
            case 3:
                // 来自DatabaseOpener的逻辑：结果回调
                ((DatabaseOpener) this.owner).callback.onResult(this.index, (java.io.Serializable) this.payload);
                break;
            // Any kind other than 0–3 lands here; index is a string resource id.
            default: {
                // 来自VoiceInputHelper的逻辑：UI更新
                VoiceInputHelper helper = (VoiceInputHelper) this.owner;
                String text = helper.recognizer.getString(this.index);
                helper.callback.showToast(text);
                ((f.e_2) this.payload).dismiss();
                break;
            }
        }
    }
}
