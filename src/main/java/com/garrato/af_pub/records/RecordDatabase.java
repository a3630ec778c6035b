package com.garrato.af_pub.records;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The Room database of the stream records, kept in the file "live_session_db". RecordDatabase_Impl
 * is its implementation; INSTANCE is built once through Room.databaseBuilder (see
 * MultiTypeCallback(Context)).
 */
@Database(entities = {LiveSession.class}, version = 1, exportSchema = false)
public abstract class RecordDatabase extends RoomDatabase {
    public static volatile RecordDatabase INSTANCE;

    public abstract LiveSessionDao liveSessionDao();
}
