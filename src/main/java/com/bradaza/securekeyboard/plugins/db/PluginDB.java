/*
 * Stores one enabled flag per plugin package in a single SQLite table and hands out one shared
 * helper through get. getPluginState reads the flag for a package and treats a package with no row
 * as enabled. update writes the flag with an insert that replaces any row for the same package
 * name, since that column is the primary key.
 */
package com.bradaza.securekeyboard.plugins.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvofen.kplugins.PluginState;

public class PluginDB extends SQLiteOpenHelper {

    /**
     * Created lazily by get; the class-level lock on get stops two threads from each creating one.
     */
    private static PluginDB instance;

    private static final String DB_NAME = "secure_keyboard_plugins.db";
    private static final int DB_VERSION = 1;

    /**
     * The package name is the primary key, so each package has at most one row, and _enabled holds
     * 1 or 0 as written by update.
     */
    public final static String CREATE_PLUGIN_STATE_DB = "CREATE TABLE PLUGIN_STATE(" +
            "_package_name" + " text primary key, "+
            "_enabled" + " int)";

    public synchronized static PluginDB get(Context pContext) {
        if(instance == null) {
            instance = new PluginDB(pContext);
        }
        return instance;
    }

    public PluginDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PLUGIN_STATE_DB);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //In case of upgrade - implement switch code here.
    }

    public PluginState getPluginState(String pPackageName) {
        PluginState lPluginState;
        SQLiteDatabase lDatabase = null;
        Cursor lCursor = null;
        lPluginState = new PluginState();
        try {
            lDatabase = this.getReadableDatabase();
            // SQLite matches table names without regard to case, so plugin_state finds the
            // PLUGIN_STATE table created in onCreate.
            lCursor = lDatabase.query("plugin_state", null, "_package_name" +"=?", new String[]{pPackageName}, null, null, null);
            // No row means nothing was ever saved for this package, so it counts as enabled.
            if(lCursor.getCount() == 0) {
                lPluginState.setEnabled(true); //First time - always enabled.
            } else {
                lCursor.moveToFirst();
                // Any nonzero stored value reads as enabled.
                lPluginState.setEnabled(lCursor.getInt(lCursor.getColumnIndex("_enabled")) != 0);
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        } finally {
            if(lCursor != null) {
                lCursor.close();
            }
        }
        return lPluginState;
    }

    public void update(String pPackageName, PluginState pPluginState) {
        SQLiteDatabase lDatabase = null;
        ContentValues lContentValues;
        lContentValues = new ContentValues();
        lContentValues.put("_package_name", pPackageName);
        lContentValues.put("_enabled", pPluginState.isEnabled() ? 1 : 0);
        lDatabase = getWritableDatabase();
        // CONFLICT_REPLACE removes the row with the same package name before inserting, so two
        // calls for one package leave a single row with the latest value.
        lDatabase.insertWithOnConflict("plugin_state", null, lContentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
