/*
 * Two modes for multipart bodies: strict or browser-compatible formatting.
 */
package com.bratanor.httpclient.http.http.client.multipart;

public enum HttpMultipartMode {

    STRICT,
    BROWSER_COMPATIBLE
}
