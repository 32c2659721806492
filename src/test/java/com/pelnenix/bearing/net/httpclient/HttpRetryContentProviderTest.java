/*
 * Drives HttpRetryContentProvider through the ContentResolver. Request rows are queued under their
 * oid, then read, updated and deleted through row URIs that end in that oid.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues row(final String oid, final String data) {
        final ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("data", data);
        return values;
    }

    private String data(final Uri uri) {
        // Reads the data column of the first row the URI selects, which for a row URI is the
        // single matching row.
        try (Cursor cursor = resolver.query(uri, new String[] { "data" }, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void queuesRequestsByOid() {
        final Uri uri = HttpRetryContentProvider.getUri("com.pelnenix.appCb1ARbfyFG").build();
        final Uri first = resolver.insert(uri, row("a1", "GET /one"));
        assertEquals(Uri.parse("content://com.pelnenix.appCb1ARbfyFG.httpretry.provider/com.pelnenix.appCb1ARbfyFG/httpRetry/a1"), first);
        final Uri second = resolver.insert(uri, row("b2", "GET /two"));
        // Reusing oid b2 breaks the primary key, so insert answers Uri.EMPTY and the first b2 row
        // stays, as the count of 2 below shows.
        assertEquals(Uri.EMPTY, resolver.insert(uri, row("b2", "GET /again")));
        assertEquals("GET /one", data(first));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
        final ContentValues changed = new ContentValues();
        changed.put("data", "POST /one");
        // The row URI overrides the null selection and changes only a1, while b2 keeps its data.
        assertEquals(1, resolver.update(first, changed, null, null));
        assertEquals("POST /one", data(first));
        assertEquals("GET /two", data(second));
        // Deleting through the row URI removes only a1, leaving one queued row.
        assertEquals(1, resolver.delete(first, null, null));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
