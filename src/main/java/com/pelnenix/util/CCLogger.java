/*
 * Writes an error-level message to the Android log under the given tag.
 */
package com.pelnenix.util;

import android.util.Log;

public final class CCLogger {
  public static void error(final String tag, final String message) {
    Log.e(tag, message);
  }
}
