package com.bratanor.httpclient.http.http.client.multipart.content;

/**
 * Describes the content of a multipart body part; ContentBody adds how it is written.
 */
public interface ContentDescriptor {
}
