/*
 * Runs GameContentProvider under Robolectric through the application's ContentResolver. The tests
 * check writes and reads on table URIs, change notifications counted by Counter observers, and the
 * separate update URIs and their types. They also check all-or-nothing bulk inserts and the
 * handling of unknown tables and failing deletes.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {
  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  /**
   * Only data is set, so the table assigns _id itself.
   */
  private static ContentValues row(final String data) {
    final ContentValues values = new ContentValues();
    values.put("data", data);
    return values;
  }

  private int count(final String table) {
    try (Cursor cursor = resolver.query(GameContentProvider.getUri(table), null, null, null, null)) {
      return cursor.getCount();
    }
  }

  private static class Counter extends ContentObserver {
    int changes;

    Counter() {
      // With a null handler, dispatched changes call onChange directly instead of posting it.
      super(null);
    }

    @Override
    public void onChange(final boolean selfChange) {
      changes++;
    }
  }

  private Counter observe(final Uri uri) {
    final Counter counter = new Counter();
    resolver.registerContentObserver(uri, false, counter);
    return counter;
  }

  @Test
  public void storesReadsUpdatesAndDeletesGameData() {
    final Uri uri = GameContentProvider.getUri("achievements");
    final Counter observer = observe(uri);
    // The first row gets _id 1, and insert answers with the table URI plus that id.
    assertEquals(Uri.parse("content://com.pelnenix.appCb1ARbfyFG.game.provider/game/achievements/1"), resolver.insert(uri, row("first")));
    resolver.insert(uri, row("second"));
    assertEquals(1, resolver.update(uri, row("changed"), "data = ?", new String[] { "first" }));
    // Sorting by _id returns the rows in insertion order, first the updated row and then the
    // second.
    try (Cursor cursor = resolver.query(uri, new String[] { "data" }, null, null, "_id")) {
      cursor.moveToFirst();
      assertEquals("changed", cursor.getString(0));
      cursor.moveToNext();
      assertEquals("second", cursor.getString(0));
    }
    assertEquals(1, resolver.delete(uri, "data = ?", new String[] { "second" }));
    assertEquals(1, count("achievements"));
    // Two inserts, one update and one delete each notify the table URI once, and the queries add
    // nothing.
    assertEquals(4, observer.changes);
  }

  @Test
  public void updateUrisWriteTheirTableAndNotifyTheirObservers() {
    final Uri update = GameContentProvider.getUpdateUri("player");
    final Counter updateObserver = observe(update);
    final Counter tableObserver = observe(GameContentProvider.getUri("player"));
    // Writing through the update URI stores into the player table, and the returned row URI is
    // built on the table URI, not on the update URI.
    assertEquals(GameContentProvider.getUri("player").buildUpon().appendPath("1").build(), resolver.insert(update, row("p")));
    // A null selection updates every row, and the table holds only the one inserted row.
    assertEquals(1, resolver.update(update, row("q"), null, null));
    assertEquals(1, count("player"));
    assertEquals(2, updateObserver.changes);
    // Writes through the update URI notify only that URI's observers.
    assertEquals(0, tableObserver.changes);
    assertEquals("playerUpdateType", resolver.getType(update));
    assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
    assertNull(resolver.getType(GameContentProvider.getUri("player")));
  }

  @Test
  public void bulkInsertKeepsAllRowsOrNone() {
    final Uri uri = GameContentProvider.getUri("categories");
    assertEquals(2, resolver.bulkInsert(uri, new ContentValues[] { row("a"), row("b") }));
    final ContentValues duplicate = row("c");
    duplicate.put("_id", 1);
    // The duplicate's _id 1 clashes with row a. Since the count stays 2, the earlier row d in the
    // same batch was rolled back too.
    assertThrows(SQLiteConstraintException.class, () -> resolver.bulkInsert(uri, new ContentValues[] { row("d"), duplicate }));
    assertEquals(2, count("categories"));
  }

  @Test
  public void refusesUnknownUrisAndLogsFailedDeletes() {
    assertThrows(IllegalArgumentException.class, () -> resolver.query(GameContentProvider.getUri("unknown"), null, null, null, null));
    // A delete whose selection names a missing column returns 0 instead of throwing, and leaves an
    // error-level entry under the GameContentProvider tag.
    assertEquals(0, resolver.delete(GameContentProvider.getUri("player"), "no_such_column = 1", null));
    assertTrue(ShadowLog.getLogsForTag("GameContentProvider").stream().anyMatch(log -> log.type == Log.ERROR));
  }
}
