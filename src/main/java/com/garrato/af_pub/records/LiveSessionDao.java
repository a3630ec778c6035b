package com.garrato.af_pub.records;

import android.text.TextUtils;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Data access of the live_session table, written as Room generates it: the callers run their
 * queries on database and insert or replace rows through insertAdapter.
 */
public final class LiveSessionDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<LiveSession> insertAdapter;

    public LiveSessionDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<LiveSession>(database) {
            @Override
            protected String createQuery() {
                // An id of 0 lets SQLite assign the next one.
                return "INSERT OR REPLACE INTO `live_session` (`id`,`planID`,`isDemon`,`startTime`,`endTime`,`voiceCreditsUsed`,`audienceQAList`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, LiveSession session) {
                statement.bindLong(1, session.id);
                if (session.planID == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, session.planID);
                }
                statement.bindLong(3, session.isDemon ? 1 : 0);
                statement.bindLong(4, session.startTime);
                statement.bindLong(5, session.endTime);
                statement.bindLong(6, session.voiceCreditsUsed);
                if (session.audienceQAList == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, TextUtils.join(";;", session.audienceQAList));
                }
            }
        };
    }
}
