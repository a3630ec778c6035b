/*
 * Room database implementation for the single live_session table, stored in the file
 * live_session_db. createOpenHelper builds the SQLite helper and records the configuration that
 * onDatabaseOpened later reads, so the helper must exist before the database opens. The
 * invalidation tracker, table clearing and the lazily built LiveSessionDao all cover only this
 * table.
 */
package com.garrato.af_pub.records;

import app.callbacks.MultiTypeCallback;

import androidx.room.RoomOpenHelper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import java.util.Objects;

public final class RecordDatabase_Impl extends RecordDatabase {
    // Identity of the live_session schema, kept in room_master_table.
    private static final String IDENTITY_HASH = "0e37403c878334d8ec3056d7cda87647";

    /**
     * Read without a lock in liveSessionDao, so volatile makes a fully built DAO visible to other
     * threads.
     */
    public volatile LiveSessionDao sessionDao;
    // The configuration the open helper was built with; its callbacks hear onCreate/onOpen.
    public DatabaseConfiguration configuration;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // With no shadow or view tables, observers are notified only for changes to live_session.
        return new InvalidationTracker(this, shadowTables, viewTables, "live_session");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        this.configuration = configuration;
        // The identity hash is passed as both the current and the legacy hash, so RoomOpenHelper
        // accepts an existing stored hash only if it equals this value.
        RoomOpenHelper delegate = new RoomOpenHelper(configuration, new MultiTypeCallback(16, this), IDENTITY_HASH, IDENTITY_HASH);
        Context context = configuration.context;
        Objects.requireNonNull(context, "context");
        return new FrameworkSQLiteOpenHelper(context, "live_session_db", delegate, false, false);
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap converters = new HashMap();
        // LiveSessionDao requires no type converters.
        converters.put(LiveSessionDao.class, Collections.emptyList());
        return converters;
    }

    @Override
    public final LiveSessionDao liveSessionDao() {
        if (this.sessionDao != null) {
            return this.sessionDao;
        }

        // The lock is taken only while no DAO exists, and the second check stops two threads from
        // each building one.
        synchronized (this) {
            if (this.sessionDao == null) {
                this.sessionDao = new LiveSessionDao(this);
            }

            return this.sessionDao;
        }
    }

    @Override
    public final void clearAllTables() {
        // Only live_session is emptied.
        performClear(false, "live_session");
    }

    /**
     * Called by the open helper's delegate once the database is open, as generated code does:
     * keeps the database, starts invalidation tracking and tells the callbacks.
     */
    public final void onDatabaseOpened(SupportSQLiteDatabase db) {
        // The database is stored and its tracker started before any callback runs, so onOpen
        // callbacks see tracking active. callbacks is null when none were configured, hence the
        // check.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (configuration.callbacks != null) {
            for (RoomDatabase.Callback callback : configuration.callbacks) {
                callback.onOpen(db);
            }
        }
    }
}
