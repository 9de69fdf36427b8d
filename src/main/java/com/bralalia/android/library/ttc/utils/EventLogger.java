/*
 * Stores event log entries in the SQLite table event_logs inside database "TTCoreDatabase", schema
 * version 2, through one shared helper. logEvent does an upsert: it looks for an existing row with
 * the same logType and uniqueId plus either contentId or, when contentId is null, eventType, then
 * updates that row or inserts a new one. getEventLogs groups every stored eventJson string under
 * its logType in a JSONObject. clearEvents with that object then deletes exactly those rows by
 * logType and JSON text, so events stored after the read survive; the no-argument clearEvents
 * deletes everything. The overridden database getters fall back to opening the file directly when
 * the helper throws.
 */
package com.bralalia.android.library.ttc.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class EventLogger extends SQLiteOpenHelper {
    /**
     * The table has no key or unique constraint; rows are kept unique only by logEvent checking
     * before it writes.
     */
    private static String createTableSql = "create table if not exists event_logs (" +
            "logType text," +
            "uniqueId text," +
            "contentId text," +
            "eventType text," +
            "eventJson text " +
            ")";
    /**
     * Built once with the first Context passed to getInstance; later contexts are ignored.
     */
    private static EventLogger instance;
    private String databasePath;

    public EventLogger(Context context) {
        super(context, "TTCoreDatabase", null, 2);
        // The file path is kept so the database getters can open it directly if the helper fails.
        databasePath = context.getDatabasePath("TTCoreDatabase").getPath();
    }

    public static EventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new EventLogger(context);
        }
        return instance;
    }

    /**
     * Returns true when at least one row matches. With a null contentId the match is by eventType
     * instead; for example, logType "video", uniqueId "u1" and eventType "play" match that user's
     * play row whatever its content id.
     */
    private boolean eventLogExists(String logType, String uniqueId, String contentId, String eventType) {
        SQLiteDatabase database;
        Cursor cursor;
        if (contentId == null) {
            database = getReadableDatabase();
            cursor = database.query("event_logs", new String[]{"logType", "uniqueId", "contentId"}, "logType=? AND uniqueId=? AND eventType=?", new String[]{logType, uniqueId, eventType}, null, null, null);
        } else {
            database = getReadableDatabase();
            cursor = database.query("event_logs", new String[]{"logType", "uniqueId", "contentId"}, "logType=? AND uniqueId=? AND contentId=?", new String[]{logType, uniqueId, contentId}, null, null, null);
        }
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Groups rows by logType; for example, rows (view, A), (view, B) and (share, C) give
     * {"view":["A","B"],"share":["C"]}. Values are put in as strings, not parsed JSON, and an
     * empty table returns {}.
     */
    public JSONObject getEventLogs() {
        JSONObject jsonLog = new JSONObject();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query("event_logs", new String[]{"logType", "eventJson"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    if (jsonLog.has(cursor.getString(0))) {
                        jsonLog.getJSONArray(cursor.getString(0)).put(cursor.getString(1));
                    } else {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(cursor.getString(1));
                        jsonLog.put(cursor.getString(0), jsonArray);
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }
            } while (cursor.moveToNext());
        } else {
            getReadableDatabase().close();
        }
        cursor.close();
        return jsonLog;
    }

    /**
     * ContentValues holds all five columns, so an update overwrites eventJson and every other
     * column of the matching row with the newest values.
     */
    public void logEvent(String logType, String uniqueId, String contentId, String eventType, String eventLog) {
        ContentValues cv = new ContentValues();
        cv.put("logType", logType);
        cv.put("uniqueId", uniqueId);
        cv.put("contentId", contentId);
        cv.put("eventType", eventType);
        cv.put("eventJson", eventLog);
        if (eventLogExists(logType, uniqueId, contentId, eventType)) {
            if (contentId == null) {
                // a null bind argument is rejected, so match by event type like the lookup does
                getWritableDatabase().update("event_logs", cv, "logType=? AND uniqueId=? AND eventType=?", new String[]{logType, uniqueId, eventType});
            } else {
                // With a content id the match ignores eventType, so a later event of another type
                // for the same logType, uniqueId and content replaces the earlier row. For
                // example, "pause" would overwrite an earlier "play" row.
                getWritableDatabase().update("event_logs", cv, "logType=? AND uniqueId=? AND contentId=?", new String[]{logType, uniqueId, contentId});
            }
        } else {
            getWritableDatabase().insert("event_logs", null, cv);
        }
    }

    public void clearEvents() {
        // Deletes every row, including any logged after the last getEventLogs call.
        getWritableDatabase().execSQL("delete from event_logs");
    }

    /**
     * Only rows whose eventJson still equals the text that was read are deleted. A row updated by
     * logEvent after the read no longer matches and is kept, and keys whose value is not an array
     * are skipped.
     */
    public void clearEvents(JSONObject sentLogs) {
        SQLiteDatabase db = getWritableDatabase();
        for (Iterator<String> logTypes = sentLogs.keys(); logTypes.hasNext(); ) {
            String logType = logTypes.next();
            JSONArray logs = sentLogs.optJSONArray(logType);
            for (int i = 0; logs != null && i < logs.length(); i++) {
                db.delete("event_logs", "logType=? AND eventJson=?", new String[]{logType, logs.optString(i)});
            }
        }
    }

    /**
     * On SQLiteException it opens the file directly in read-write mode; that path bypasses
     * onCreate and onUpgrade, so the table is assumed to exist already.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db;
        try {
            db = super.getReadableDatabase();
        } catch (SQLiteException exc) {
            db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return db;
    }

    /**
     * Uses the same fallback as getReadableDatabase; synchronized so concurrent callers do not
     * open the helper at the same moment.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db;
        try {
            db = super.getWritableDatabase();
        } catch (SQLiteException exc) {
            db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // "if not exists" keeps a second run harmless.
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version change drops the table, so any logs not yet sent are lost before the empty
        // table is recreated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS event_logs");
        onCreate(sqLiteDatabase);
    }
}
