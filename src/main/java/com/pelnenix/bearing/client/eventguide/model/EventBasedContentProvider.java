/*
 * Stores rows of one SQLite table, each keyed by a text oid with a data text column, and serves
 * them through content URIs. Subclasses supply the table and oid column names, and onCreate sets
 * up a helper whose database file is named after the table. Each query, update and delete passes
 * its URI through getSelection and getSelectionArgs. A URI ending in an oid is narrowed to that
 * row, while a collection URI keeps the caller's selection.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Provider over one table whose rows are identified by an oid column. Collection URIs are
 * content://authority/packageName/path; one more segment, an oid, names one row.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    private SQLiteOpenHelper openHelper;

    /**
     * Returns a builder rather than a Uri so callers can append an oid before building.
     */
    public static Uri.Builder getUri(final String authority, final String packageName, final String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(packageName).appendPath(path);
    }

    public abstract String getTableName();

    public abstract String getOidColumn();

    @Override
    public boolean onCreate() {
        // The helper opens or creates the file only when a database is first requested, so the
        // CREATE TABLE below runs on the first query or write.
        openHelper = new SQLiteOpenHelper(getContext(), getTableName() + ".db", null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + getTableName() + " (" + getOidColumn() + " TEXT PRIMARY KEY, data TEXT)");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return openHelper.getReadableDatabase().query(getTableName(), projection, getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final long id = openHelper.getWritableDatabase().insert(getTableName(), null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as a repeated oid, which gives
        // Uri.EMPTY. Otherwise the row URI is the given URI plus the inserted oid, so
        // .../httpRetry with oid a1 gives .../httpRetry/a1.
        return id < 0 ? Uri.EMPTY : uri.buildUpon().appendPath(values.getAsString(getOidColumn())).build();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return openHelper.getWritableDatabase().delete(getTableName(), getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return openHelper.getWritableDatabase().update(getTableName(), values, getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
    }

    /**
     * The oid that a row URI ends in, or null for a collection URI.
     */
    private String getOid(final Uri uri) {
        // Collection URIs have two path segments, the package name and the path, so a third
        // segment makes this a row URI: /pkg/httpRetry/a1 yields a1.
        return uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : null;
    }

    // A row URI selects its own row alone; a collection URI keeps the caller's selection.
    private String getSelection(final Uri uri, final String selection) {
        return getOid(uri) == null ? selection : getOidColumn() + " = ?";
    }

    private String[] getSelectionArgs(final Uri uri, final String[] selectionArgs) {
        final String oid = getOid(uri);
        return oid == null ? selectionArgs : new String[] { oid };
    }
}
