/*
 * Lets a subclass wrap an entity's content stream. The length is reported as unknown because the
 * wrapped entity's length no longer applies.
 */
package com.bratanor.httpclient.http.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an entity whose content is read through decorate(), e.g. to decompress it.
 */
abstract class DecompressingEntity extends HttpEntityWrapper {

    public DecompressingEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    /**
     * decorate is package-private, so only classes in this package can supply the wrapping stream.
     */
    abstract InputStream decorate(InputStream wrapped) throws IOException;

    @Override
    public InputStream getContent() throws IOException {
        // Each call wraps a fresh stream taken from the wrapped entity.
        return decorate(wrappedEntity.getContent());
    }

    /** The decompressed length is not known in advance. */
    @Override
    public long getContentLength() {
        return -1;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        // writeTo reads through getContent, so it writes the decorated content, and it closes that
        // stream when done.
        InputStream in = getContent();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
