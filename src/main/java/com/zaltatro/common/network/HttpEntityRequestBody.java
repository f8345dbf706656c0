/*
 * Adapts an Apache HttpEntity to an OkHttp RequestBody so that the entity can be sent by OkHttp.
 * The media type comes from the explicit contentType argument if given, otherwise from the
 * entity's Content-Type header, and otherwise falls back to application/octet-stream. The length
 * and body bytes are taken from the entity as-is.
 */
package com.zaltatro.common.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.apache.http.HttpEntity;

/* package */ final class HttpEntityRequestBody extends RequestBody {
    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");

    private final HttpEntity entity;
    private final MediaType mediaType;

    /* package */ HttpEntityRequestBody(HttpEntity entity, final String contentType) {
        this.entity = entity;
        // An explicit type wins even if the entity has its own Content-Type header.
        if (contentType != null) {
            mediaType = MediaType.parse(contentType);
        } else if (entity.getContentType() != null) {
            mediaType = MediaType.parse(entity.getContentType().getValue());
        } else {
            mediaType = OCTET_STREAM_TYPE;
        }
    }

    @Override
    public long contentLength() {
        // Passes the entity's length through; -1 tells OkHttp the length is unknown.
        return entity.getContentLength();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Streams the entity straight into the sink; whether it can be written twice depends on
        // the entity.
        entity.writeTo(sink.outputStream());
    }
}
