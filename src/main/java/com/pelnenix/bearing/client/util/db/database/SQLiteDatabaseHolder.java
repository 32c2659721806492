package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds an open SQLiteDatabase and hands on to it the calls that the game provider makes.
 */
public class SQLiteDatabaseHolder {
  private final SQLiteDatabase database;

  public SQLiteDatabaseHolder(final SQLiteDatabase database) {
    this.database = database;
  }

  public Cursor query(final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
    return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
  }

  public long insert(final String table, final String nullColumnHack, final ContentValues values) {
    return database.insert(table, nullColumnHack, values);
  }

  public long insertOrThrow(final String table, final String nullColumnHack, final ContentValues values) {
    return database.insertOrThrow(table, nullColumnHack, values);
  }

  public int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
    return database.update(table, values, whereClause, whereArgs);
  }

  public int delete(final String table, final String whereClause, final String[] whereArgs) {
    return database.delete(table, whereClause, whereArgs);
  }

  public void beginTransaction() {
    database.beginTransaction();
  }

  public void setTransactionSuccessful() {
    database.setTransactionSuccessful();
  }

  public void endTransaction() {
    database.endTransaction();
  }
}
