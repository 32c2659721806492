/*
 * Creates the game database file at version 1, with one table for each name in TABLES.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens game.db, creating the tables that GameContentProvider routes to.
 */
public class GameDatabaseHelper extends SQLiteOpenHelper {
  private static final String[] TABLES = { "achievements", "categories", "game_info", "rule_actions", "player_progress", "player", "player_actions" };

  public GameDatabaseHelper(final Context context) {
    super(context, "game.db", null, 1);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    // Every table gets the same schema, an autoincrementing integer _id and a data text column, so
    // rows inserted without an _id are numbered 1, 2 and so on.
    for (final String table : TABLES)
      db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
  }
}
