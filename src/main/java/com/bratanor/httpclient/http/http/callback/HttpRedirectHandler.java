/*
 * Given a redirect response, supplies the HttpRequestBase to send next.
 */
package com.bratanor.httpclient.http.http.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

// 300 Redirect handler
public interface HttpRedirectHandler {

    HttpRequestBase getDirectRequest(HttpResponse response);
}
