/*
 * Binds the event-based provider base to the http_retry table and its oid key column, and builds
 * Uri builders under the httpretry authority with the httpRetry path.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

    public static Uri.Builder getUri(final String packageName) {
        return getUri("com.pelnenix.appCb1ARbfyFG.httpretry.provider", packageName, "httpRetry");
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }
}
