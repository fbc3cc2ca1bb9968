/*
 * Entity that inflates gzip content: decorate wraps the underlying stream in a GZIPInputStream,
 * and getContentEncoding reports no encoding because the bytes handed out are already
 * decompressed.
 */
package com.bratanor.httpclient.http.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GZipDecompressingEntity extends DecompressingEntity {

    public GZipDecompressingEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    InputStream decorate(InputStream wrapped) throws IOException {
        return new GZIPInputStream(wrapped);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }
}
