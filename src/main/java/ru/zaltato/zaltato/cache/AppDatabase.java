/*
 * Owns one shared SQLite helper for the app's cache, with two tables: providers, which keeps
 * payment providers with a use counter, and payments, which keeps currency and account pairs.
 * Callers get the helper through getInstance and open database handles from it. New databases get
 * both tables in onCreate, while version 1 databases gain payments in onUpgrade.
 */
package ru.zaltato.zaltato.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "zaltato.db";
    /**
     * Raising this number makes Android call onUpgrade on an existing database with its stored
     * version as oldVersion.
     */
    private static final int DATABASE_VERSION = 2;
    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void clearPayments(Context context) {
        SQLiteDatabase database = getInstance(context).getWritableDatabase();
        try {
            // Deletes every row but keeps the table; an SQLiteException from this statement is
            // caught and dropped.
            database.execSQL("delete from " + "payments");
        } catch (SQLiteException ignore) {
        }
    }

    private static void createProvidersTable(SQLiteDatabase database) {
        // providerId has no unique constraint. Only _id is unique, which is why insertProviders'
        // check for a stored providerId is needed.
        String sqlCreateQuery = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER DEFAULT 0);",
                "providers", "_id", "providerId", "name", "min_amount", "commission", "frequency");
        database.execSQL(sqlCreateQuery);
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // Checked again inside the lock so two threads that both saw null still build only
                // one helper.
                if (instance == null) instance = new AppDatabase(context);
            }
        }
        return instance;
    }

    private static void createPaymentsTable(SQLiteDatabase database) {
        // An INTEGER PRIMARY KEY column aliases the rowid, so inserts that leave _id out get a
        // rising id, which DatabaseDao sorts on to find the newest payments.
        String sqlCreateQuery = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT NOT NULL, %s TEXT NOT NULL);",
                "payments", "_id", "currency_id", "account");
        database.execSQL(sqlCreateQuery);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createProvidersTable(database);
        createPaymentsTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // IF NOT EXISTS in the create statement keeps this from failing if the table is already
        // there.
        if (oldVersion < 2) createPaymentsTable(database);
    }
}
