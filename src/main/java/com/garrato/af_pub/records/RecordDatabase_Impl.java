package com.garrato.af_pub.records;

import app.callbacks.MultiTypeCallback;

import dispatch.OpenHelperDelegate;

import android.content.Context;

import sessions.SessionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import room.DatabaseConfiguration;
import room.InvalidationTracker;

import sqlite.SupportSQLiteOpenHelper;

import framework.FrameworkSQLiteOpenHelper;

import util.Checks;

/**
 * Database kept in the file "live_session_db", with invalidation tracked for the live_session
 * table.
 */
public final class RecordDatabase_Impl extends RecordDatabase {
    public volatile SessionDao sessionDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so live_session is the only tracked table.
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "live_session");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        OpenHelperDelegate delegate = new OpenHelperDelegate(configuration, new MultiTypeCallback(16, this));
        Context context = configuration.context;
        // A configuration without a context fails here before any open helper is built.
        Checks.checkNotNull("context", context);
        return new FrameworkSQLiteOpenHelper(context, "live_session_db", delegate);
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        // No automatic migrations; each call returns a new empty list.
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap converters = new HashMap();
        // SessionDao requires no type converters.
        converters.put(SessionDao.class, Collections.emptyList());
        return converters;
    }

    @Override
    public final SessionDao sessionDao() {
        if (this.sessionDao != null) {
            return this.sessionDao;
        }

        synchronized (this) {
            if (this.sessionDao == null) {
                this.sessionDao = new SessionDao(this);
            }

            return this.sessionDao;
        }
    }
}
