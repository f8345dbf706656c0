/*
 * Wraps a gzip-compressed Apache HttpEntity so that readers of its content get decompressed bytes.
 */
package com.zaltatro.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 从http响应中解析并解压缩信息
 */

/* package */ class GzipDecodingEntity extends HttpEntityWrapper {
    public GzipDecodingEntity(HttpEntity entity) {
        super(entity);
    }

    /**
     * 从压缩流中读取解压缩信息
     */
    @Override
    public InputStream getContent() throws IOException,
            IllegalStateException {

        // Each call wraps a new GZIPInputStream around the inner content; the gzip header is read
        // here, so a body that is not gzip fails with an IOException at this point.
        InputStream wrappedin = wrappedEntity.getContent();
        return new GZIPInputStream(wrappedin);
    }

    @Override
    public long getContentLength() {
        // -1 means unknown length, because the decompressed size differs from the compressed
        // Content-Length.
        return -1;
    }
}
