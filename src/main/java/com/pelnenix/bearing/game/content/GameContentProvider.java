/*
 * Exposes the game tables (player, achievements, categories, game info, rule actions, player
 * progress and player actions) through one content authority, mapping each matched URI to a table
 * name and running the SQL call on the shared helper's writable database. Every CRUD method
 * resolves the table first with getTableName, so an unmatched URI throws before the database is
 * touched. Successful writes notify observers of the request URI, and query cursors register that
 * same URI, so readers refresh after an insert, update, delete or bulk insert. getUri and
 * getUpdateUri build the URIs that callers pass back in.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider {
  private static final String TAG = GameContentProvider.class.getSimpleName();
  /**
   * Static, so all instances share one helper; each onCreate replaces it, and every CRUD call
   * reads it.
   */
  private static GameDatabaseHelper database;
  /**
   * Match codes use 1xx for a table's base path, 2xx for its item path with a numeric id and 3xx
   * for an update path; the last digit ties the codes of one table together.
   */
  private static final int ACHIEVEMENTS = 100;
  private static final int ACHIEVEMENTS_ID = 200;

  private static final int CATEGORIES = 101;
  private static final int CATEGORIES_ID = 201;

  private static final int GAME_INFO = 102;
  private static final int GAME_INFO_ID = 202;

  private static final int RULE_ACTIONS = 103;
  private static final int RULE_ACTIONS_ID = 203;

  private static final int PLAYER_PROGRESS = 104;
  private static final int PLAYER_PROGRESS_ID = 204;
  private static final int PLAYER_PROGRESS_UPDATE = 304;

  private static final int PLAYER = 105;
  private static final int PLAYER_ID = 205;
  private static final int PLAYER_UPDATE = 305;

  private static final int PLAYER_ACTIONS = 106;
  private static final int PLAYER_ACTIONS_ID = 206;

  private static final UriMatcher uriMatcher;

  static {
    // Registers the path shapes for each table: .../game/player/ matches PLAYER,
    // .../game/player/12 matches PLAYER_ID, and .../game/update/player/ matches PLAYER_UPDATE.
    // Only player and player_progress get update paths.
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getBasePath("achievements"), ACHIEVEMENTS);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getItemBasePath("achievements"), ACHIEVEMENTS_ID);

    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getBasePath("categories"), CATEGORIES);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getItemBasePath("categories"), CATEGORIES_ID);

    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getBasePath("game_info"), GAME_INFO);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getItemBasePath("game_info"), GAME_INFO_ID);

    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getBasePath("rule_actions"), RULE_ACTIONS);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getItemBasePath("rule_actions"), RULE_ACTIONS_ID);

    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getBasePath("player_progress"), PLAYER_PROGRESS);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getItemBasePath("player_progress"), PLAYER_PROGRESS_ID);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getUpdatePlayerBasePath("player_progress"), PLAYER_PROGRESS_UPDATE);

    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getBasePath("player"), PLAYER);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getItemBasePath("player"), PLAYER_ID);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getUpdatePlayerBasePath("player"), PLAYER_UPDATE);

    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getBasePath("player_actions"), PLAYER_ACTIONS);
    uriMatcher.addURI("com.pelnenix.appCb1ARbfyFG.game.provider", getItemBasePath("player_actions"), PLAYER_ACTIONS_ID);
  }

  private static String getBasePath(final String tableName) {
    return "game/" + tableName + "/";
  }

  private static String getItemBasePath(final String tableName) {
    // The # wildcard matches one numeric segment, so game/achievements/5 matches but
    // game/achievements/abc does not.
    return getBasePath(tableName) + "#";
  }

  private static String getUpdatePlayerBasePath(final String tableName) {
    return "game/update/" + tableName + "/";
  }

  public static Uri getUri(final String tableName) {
    return Uri.parse("content://com.pelnenix.appCb1ARbfyFG.game.provider/" + getBasePath(tableName));
  }

  /**
   * An update URI resolves to the same table as the base URI but is a distinct URI for
   * notifications and getType.
   */
  public static Uri getUpdateUri(final String tableName) {
    return Uri.parse("content://com.pelnenix.appCb1ARbfyFG.game.provider/" + getUpdatePlayerBasePath(tableName));
  }

  @Override
  public boolean onCreate() {
    // Every CRUD method dereferences this helper, so all of them depend on onCreate having run
    // first.
    database = new GameDatabaseHelper(getContext());
    return false;
  }

  @Override
  public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
    // The numeric id of an item URI only picks the table; which rows are read depends solely on
    // selection and selectionArgs.
    final String tableName = getTableName(uri);
    final SQLiteDatabase sqlDatabase = database.getWritableDatabase();
    Cursor returnValue;
    // An actual SQLiteDatabase is routed through SQLiteInstrumentation so the New Relic agent
    // records the call.
    if (!(sqlDatabase instanceof SQLiteDatabase))
      returnValue = sqlDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    else
      returnValue = SQLiteInstrumentation.query(sqlDatabase, tableName, projection, selection, selectionArgs, null, null, sortOrder);
    // Registering the request URI means a later notifyChange on that same URI from a write reaches
    // observers of this cursor.
    if (returnValue != null) {
      final ContentResolver contentResolver = getContentResolver();
      if (contentResolver != null)
        returnValue.setNotificationUri(contentResolver, uri);
    }
    return returnValue;
  }

  @Override
  public String getType(final Uri uri) {
    String returnValue = null;
    // Only the two update URIs have a type; every other URI, matched or not, yields null.
    switch (uriMatcher.match(uri)) {
    case PLAYER_UPDATE:
      returnValue = "playerUpdateType";
      break;
    case PLAYER_PROGRESS_UPDATE:
      returnValue = "playerProgressUpdateType";
      break;
    }
    return returnValue;
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    final String tableName = getTableName(uri);
    final SQLiteDatabase sqlDatabase = database.getWritableDatabase();
    long id = 0;
    if (!(sqlDatabase instanceof SQLiteDatabase))
      id = sqlDatabase.insert(tableName, null, values);
    else
      id = SQLiteInstrumentation.insert(sqlDatabase, tableName, null, values);
    // SQLiteDatabase.insert returns -1 on failure, which leaves Uri.EMPTY and sends no
    // notification.
    Uri returnValue = Uri.EMPTY;
    if (id >= 0) {
      // The new row URI is built from the table's base URI, e.g. id 7 in player gives
      // .../game/player/7, while observers are notified on the request URI.
      returnValue = ContentUris.withAppendedId(getUri(tableName), id);
      notifyChange(uri);
    }
    return returnValue;
  }

  @Override
  public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
    final String tableName = getTableName(uri);
    final SQLiteDatabase sqlDatabase = database.getWritableDatabase();
    int rowsDeleted = 0;
    // Any exception from the delete is logged and swallowed, so the caller sees 0 rows and no
    // notification is sent.
    try {
      if (!(sqlDatabase instanceof SQLiteDatabase))
        rowsDeleted = sqlDatabase.delete(tableName, selection, selectionArgs);
      else
        rowsDeleted = SQLiteInstrumentation.delete(sqlDatabase, tableName, selection, selectionArgs);
    }
    catch (Exception e) {
      CCLogger.error(TAG, e.getMessage());
    }
    if (rowsDeleted > 0)
      notifyChange(uri);
    return rowsDeleted;
  }

  @Override
  public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
    final String tableName = getTableName(uri);
    final SQLiteDatabase sqlDatabase = database.getWritableDatabase();
    int rowsUpdated = 0;
    if (!(sqlDatabase instanceof SQLiteDatabase))
      rowsUpdated = sqlDatabase.update(tableName, values, selection, selectionArgs);
    else
      rowsUpdated = SQLiteInstrumentation.update(sqlDatabase, tableName, values, selection, selectionArgs);
    // Observers are notified only when at least one row changed.
    if (rowsUpdated > 0)
      notifyChange(uri);
    return rowsUpdated;
  }

  @Override
  public int bulkInsert(final Uri uri, final ContentValues[] values_array) {
    final String tableName = getTableName(uri);
    final SQLiteDatabase sqlDatabase = database.getWritableDatabase();
    int inserted = 0;
    // All rows go in one transaction: any exception, such as insertOrThrow failing on a
    // constraint, skips setTransactionSuccessful, so endTransaction rolls back every row and the
    // exception propagates.
    sqlDatabase.beginTransaction();
    try {
      for (final ContentValues values : values_array) {
        long newID;
        if (!(sqlDatabase instanceof SQLiteDatabase))
          newID = sqlDatabase.insertOrThrow(tableName, null, values);
        else
          newID = SQLiteInstrumentation.insertOrThrow(sqlDatabase, tableName, null, values);
        // A negative id stops the loop, and the rows inserted before it are still committed below.
        if (newID < 0)
          break;
        inserted++;
      }
      // inserted starts at 0 and only grows, so this branch commits and notifies on every path
      // that reaches it, including an empty values_array.
      if (inserted >= 0) {
        sqlDatabase.setTransactionSuccessful();
        notifyChange(uri);
      }
    }
    finally {
      // endTransaction must run even when an exception is thrown so the transaction is closed;
      // without setTransactionSuccessful it rolls back.
      sqlDatabase.endTransaction();
    }
    return inserted;
  }

  /**
   *  Maps a matched URI to its table; update URIs resolve to the table they update.
   */
  private String getTableName(final Uri uri) {
    String returnValue;
    switch (uriMatcher.match(uri)) {
    case PLAYER_UPDATE:
    case PLAYER:
    case PLAYER_ID:
      returnValue = "player";
      break;
    case ACHIEVEMENTS:
    case ACHIEVEMENTS_ID:
      returnValue = "achievements";
      break;
    case CATEGORIES:
    case CATEGORIES_ID:
      returnValue = "categories";
      break;
    case GAME_INFO:
    case GAME_INFO_ID:
      returnValue = "game_info";
      break;
    case RULE_ACTIONS:
    case RULE_ACTIONS_ID:
      returnValue = "rule_actions";
      break;
    case PLAYER_PROGRESS:
    case PLAYER_PROGRESS_UPDATE:
    case PLAYER_PROGRESS_ID:
      returnValue = "player_progress";
      break;
    case PLAYER_ACTIONS:
    case PLAYER_ACTIONS_ID:
      returnValue = "player_actions";
      break;
    default:
      // Thrown before any database access, so an unknown URI fails every CRUD method without side
      // effects.
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return returnValue;
  }

  private ContentResolver getContentResolver() {
    ContentResolver returnValue = null;
    // getContext() can be null, so callers must handle a null resolver.
    if (getContext() != null)
      returnValue = getContext().getContentResolver();
    return returnValue;
  }
  private void notifyChange(final Uri uri) {
    final ContentResolver contentResolver = getContentResolver();
    if (contentResolver != null) {
      try {
        // A null observer argument notifies every registered observer; a
        // ConcurrentModificationException is dropped so that a completed write still returns its
        // result.
        contentResolver.notifyChange(uri, null);
      }
      catch (ConcurrentModificationException exception) {
        // ignore
      }
    }
  }
}
