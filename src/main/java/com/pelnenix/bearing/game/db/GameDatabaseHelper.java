package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Opens game.db, creating the tables that GameContentProvider routes to.
 */
public class GameDatabaseHelper {
  private static final String[] TABLES = { "achievements", "categories", "game_info", "rule_actions", "player_progress", "player", "player_actions" };
  private final SQLiteOpenHelper openHelper;

  public GameDatabaseHelper(final Context context) {
    openHelper = new SQLiteOpenHelper(context, "game.db", null, 1) {
      @Override
      public void onCreate(final SQLiteDatabase db) {
        for (final String table : TABLES)
          db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
      }

      @Override
      public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
      }
    };
  }

  public SQLiteDatabaseHolder getWritableDatabase() {
    return new SQLiteDatabaseHolder(openHelper.getWritableDatabase());
  }
}
