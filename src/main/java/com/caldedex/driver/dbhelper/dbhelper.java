/*
 * Wraps one SQLite database file as a process-wide singleton and builds its SQL from column maps.
 * createTable and insertTable turn a LinkedHashMap of column name to SQL type into statements, and
 * the query methods return rows as String arrays or counts. getInstance must run before the static
 * executeSql and insertTable, which use the stored instance directly. onCreate makes no tables, so
 * every table must come from a createTable statement run through executeSql.
 */
package com.caldedex.driver.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldedex.driver.extra.Keys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local database; LoadTables creates and reads its tables.
 */
public class dbhelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "caldedex_driver.db";
    private static dbhelper instance;

    private dbhelper(Context context) {
        // The application context keeps the singleton from holding an Activity; the schema version
        // comes from Keys.
        super(context.getApplicationContext(), DATABASE_NAME, null, Keys.Companion.getDBVERSION());
    }

    /**
     * Synchronized, so two threads calling it first at the same time still share one instance.
     */
    public static synchronized dbhelper getInstance(Context context) {
        if (instance == null) {
            instance = new dbhelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void executeSql(String sql) {
        instance.getWritableDatabase().execSQL(sql);
    }

    /** The statement that creates the table with the given columns (name to SQL type). */
    public static String createTable(String tableName, LinkedHashMap<String, String> fields, String primaryKey) {
        // For columns {id: INTEGER, name: TEXT} on table user with key id, this gives CREATE TABLE
        // IF NOT EXISTS user (id INTEGER, name TEXT, PRIMARY KEY (id)). IF NOT EXISTS lets the
        // same statement run again without failing.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        String separator = "";
        for (Map.Entry<String, String> field : fields.entrySet()) {
            sql.append(separator).append(field.getKey()).append(' ').append(field.getValue());
            separator = ", ";
        }
        // A null or empty key leaves out the PRIMARY KEY clause.
        if (primaryKey != null && !primaryKey.isEmpty()) {
            sql.append(", PRIMARY KEY (").append(primaryKey).append(')');
        }
        return sql.append(')').toString();
    }

    /** Inserts one row, the values in the order of the columns; a row with the same key is replaced. */
    public static void insertTable(String tableName, LinkedHashMap<String, String> fields, String primaryKey, List<String> values) {
        // With the same columns, this builds INSERT OR REPLACE INTO user (id, name) VALUES (?, ?).
        // The values are bound in that order, so the list needs one entry per column.
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(tableName).append(" (");
        StringBuilder marks = new StringBuilder();
        String separator = "";
        for (String column : fields.keySet()) {
            sql.append(separator).append(column);
            marks.append(separator).append('?');
            separator = ", ";
        }
        sql.append(") VALUES (").append(marks).append(')');
        instance.getWritableDatabase().execSQL(sql.toString(), values.toArray());
    }

    public Cursor makeQuery(String query) {
        return getReadableDatabase().rawQuery(query, null);
    }

    public ArrayList<String[]> getData(String tableName) {
        return getDatabyqry("SELECT * FROM " + tableName);
    }

    public ArrayList<String[]> getDatabyqry(String query) {
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor cursor = makeQuery(query);
        // Each column is read as text, so every row becomes a String[]; an empty table gives an
        // empty list.
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** The rows whose column `where` equals the value. */
    public int getCount(String tableName, String where, String value) {
        // The value is bound as a parameter, but the table and column names go into the SQL as
        // given.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE " + where + " = ?", new String[]{value});
        return count(cursor);
    }

    public int getCount(String tableName) {
        return count(getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + tableName, null));
    }

    private static int count(Cursor cursor) {
        // When no row is read, the count is 0.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }
}
