/*
 * Caches HTTP responses in a DiskCache, keyed by an MD5 of the request URL plus its params. Each
 * record has two streams: stream 0 holds header text (url, method, status, received time, reason
 * phrase, header count, then one header per line), and stream 1 holds the raw body bytes.
 * writeCache stores GET and POST responses and evicts the entry for any other method, while
 * updateCache rewrites only stream 0. readCache rejects a record whose method or URL differs from
 * the request, then reads the body and remembers the hit.
 */
package com.zaltatro.common.network;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaltatro.common.network.cache.DiskCache;
import com.zaltatro.common.network.networkutils.HeaderUtils;
import com.zaltatro.common.network.networkutils.IoUtils;
import com.zaltatro.common.network.protocol.ProtocolRequestImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

public final class HttpCache {
    /**
     * Must be set before any read, write or remove, since every method dereferences it.
     */
    DiskCache cache;
    /**
     * Set only on a successful readCache and never cleared on a miss, so it can still hold an
     * earlier request's entry.
     */
    private CacheEntry cachedEntry;

    /**
     * Serves requests from the response cache.
     */
    @Nullable
    CacheEntry readCache(NetworkRequest request) {
        CacheEntry cacheEntry = null;
        String key = cacheKey(request);
        DiskCache.Snapshot snapshot;
        try {
            snapshot = cache.get(key);
            // No snapshot for this key is a plain miss and returns null.
            if (snapshot == null) {
                return cacheEntry;
            }
        } catch (IOException e) {
            // Give up because the cache cannot be read.
            return cacheEntry;
        }
        try {
            // Parses stream 0; the CacheEntry constructor closes that source itself.
            cacheEntry = new CacheEntry(snapshot.getSource(0));
            // The key ignores the method, so GET and POST requests with the same URL and params
            // share one record; this check turns a method or URL mismatch into a miss.
            if (!TextUtils.equals(cacheEntry.method, request.getMethod())
                    || !TextUtils.equals(cacheEntry.url, request.getUrl())) {
                return null;
            }
            // Closing the body source also closes the snapshot, so the finally block below
            // releases both.
            BufferedSource bodySource = Okio.buffer(new ForwardingSource(snapshot.getSource(1)) {
                @Override
                public void close() throws IOException {
                    snapshot.close();
                    super.close();
                }
            });
            try {
                cacheEntry.readBody(bodySource);
            } finally {
                bodySource.close();
            }
            cachedEntry = cacheEntry;
            return cacheEntry;
        } catch (IOException e) {
            // A header or body that cannot be parsed closes the snapshot and is treated as a miss.
            IoUtils.closeQuietly(snapshot);
        }
        return null;
    }

    public CacheEntry getCachedEntry() {
        return cachedEntry;
    }

    private String cacheKey(NetworkRequest request) {
        StringBuilder sb = new StringBuilder();
        // Protocol requests are keyed by their base URL and others by the full URL; the params are
        // appended, so the same URL with different params gets its own record.
        if (request.isProtocolRequest()) {
            sb.append(((ProtocolRequestImpl) request.getProtocolRequest()).getBaseUrl());
        } else {
            sb.append(request.getUrl());
        }
        sb.append(request.getParams());
        if ("POST".equalsIgnoreCase(request.getMethod())) {
        }
        // The MD5 hex digest is always 32 lowercase hex characters, whatever the URL contains.
        return hashKey(sb.toString());
    }

    /**
     * Caches node from a network request;
     */
    void writeCache(NetworkRequest request, byte[] bytes, HttpResponse response) {
        String url = request.getUrl();
        String method = request.getMethod();
        // Only GET and POST responses are stored; any other method removes the record, and
        // failures of that removal are ignored.
        if (method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("POST")) {
            CacheEntry entry = new CacheEntry(url, method, response);
            DiskCache.Editor editor = null;
            try {
                editor = cache.edit(cacheKey(request));
                // A null editor means nothing is written and no error is raised.
                if (editor != null) {
                    entry.writeHeaders(editor);
                    entry.writeBody(editor, bytes);
                    // Commits only after both the header and body streams are fully written.
                    editor.commit();
                }
            } catch (IOException e) {
                // File write failed! Treat this as a cache miss.
                closeQuietly(editor);
            }
        } else {
            try {
                removeCache(request);
            } catch (Exception ignored) {
            }
        }
    }

    void removeCache(NetworkRequest request) throws IOException {
        cache.remove(cacheKey(request));
    }

    private String hashKey(String key) {
        return ByteString.encodeUtf8(key).md5().hex();
    }

    /**
     * Rewrites only the cached headers of a request.
     */
    void updateCache(NetworkRequest request, HttpResponse response) {
        // Takes a new receivedMillis and headers from the response; the body stream is not written
        // here.
        CacheEntry entry = new CacheEntry(request.getUrl(),
                request.getMethod(), response);
        DiskCache.Editor editor = null;
        try {
            editor = cache.edit(cacheKey(request));
            if (editor != null) {
                entry.writeHeaders(editor);
                editor.commit();
            }
        } catch (IOException e) {
            // File write failed! Treat this as a cache miss.
            closeQuietly(editor);
        }
    }

    /**
     * Reads a decimal and requires the rest of its line to be empty: "3\n" gives 3, while "3x\n",
     * a negative value or anything above Integer.MAX_VALUE throws. A NumberFormatException is
     * rethrown as an IOException, so callers handle a single type.
     */
    static int readInt(BufferedSource source) throws IOException {
        try {
            long result = source.readDecimalLong();
            String line = source.readUtf8LineStrict();
            if (result < 0 || result > Integer.MAX_VALUE || !line.isEmpty()) {
                throw new IOException("expected an int but was \"" + result + line + "\"");
            }
            return (int) result;
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Aborting discards the partly written edit; an error from abort itself is ignored.
     */
    private void closeQuietly(DiskCache.Editor editor) {
        if (editor != null) {
            try {
                editor.abort();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Cacheable only if parseCacheHeader finds a cache header and the status is exactly 200; for
     * example, a 304 with cache headers returns false.
     */
    public static boolean isCacheable(HttpResponse response) {
        if (HeaderUtils.parseCacheHeader(response.getAllHeaders()) != null) {
            switch (response.getStatusLine().getStatusCode()) {
                case 200:
                    return true;
            }
            return false;
        }

        return false;
    }

    /**
     * In-memory form of one record; body is filled only by readBody, so an entry built from a
     * response has a null body.
     */
    public static final class CacheEntry {
        final String url;
        final String method;
        final int statusCode;
        final long receivedMillis;
        final String reasonPhrase;
        final Header[] headers;
        byte[] body;

        /**
         * Reads the fields in exactly the order writeHeaders writes them, and closes the source
         * even when parsing fails.
         */
        CacheEntry(Source in) throws IOException {
            try {
                BufferedSource source = Okio.buffer(in);
                url = source.readUtf8LineStrict();
                method = source.readUtf8LineStrict();
                statusCode = Integer.parseInt(source.readUtf8LineStrict());
                receivedMillis = Long.parseLong(source.readUtf8LineStrict());
                reasonPhrase = source.readUtf8LineStrict();
                int headerSize = readInt(source);
                List<Header> headers = new ArrayList<>(headerSize);
                for (int i = 0; i < headerSize; i++) {
                    String line = source.readUtf8LineStrict();
                    // The search starts at index 1 so that a leading colon is not taken as the
                    // separator. For "Content-Type: text/html" the name is "Content-Type" and the
                    // value keeps the leading space: " text/html".
                    int colonIndex = line.indexOf(":", 1);
                    if (colonIndex != -1) {
                        headers.add(new BasicHeader(line.substring(0, colonIndex), line.substring(colonIndex + 1)));
                    } else if (line.startsWith(":")) {
                        headers.add(new BasicHeader("", line.substring(1)));
                    } else {
                        headers.add(new BasicHeader("", line));
                    }
                }
                this.headers = headers.toArray(new Header[headerSize]);
            } finally {
                in.close();
            }
        }

        CacheEntry(String url, String method, HttpResponse response) {
            this.url = url;
            this.method = method;
            this.statusCode = response.getStatusLine().getStatusCode();
            // The wall-clock time when this entry is built, which is when it is cached.
            this.receivedMillis = System.currentTimeMillis();
            this.reasonPhrase = response.getStatusLine().getReasonPhrase();
            this.headers = response.getAllHeaders();
        }

        public Header[] getHeaders() {
            return headers;
        }

        public void readBody(BufferedSource source) throws IOException {
            this.body = source.readByteArray();
        }

        public long getReceivedMillis() {
            return receivedMillis;
        }

        public byte[] getBody() {
            return body;
        }

        public void writeHeaders(DiskCache.Editor editor) throws IOException {
            BufferedSink sink = Okio.buffer(editor.newSink(0));
            sink.writeUtf8(url).writeByte('\n');
            sink.writeUtf8(method).writeByte('\n');
            sink.writeUtf8(String.valueOf(statusCode)).writeByte('\n');
            sink.writeUtf8(String.valueOf(receivedMillis)).writeByte('\n');
            sink.writeUtf8(reasonPhrase).writeByte('\n');
            // The count line is read back by readInt, so it must stand alone on its line.
            sink.writeDecimalLong(headers.length).writeByte('\n');
            for (Header header : headers) {
                sink.writeUtf8(header.getName()).writeUtf8(": ")
                        .writeUtf8(header.getValue()).writeByte('\n');
            }
            sink.close();
        }

        public void writeBody(DiskCache.Editor editor, byte[] body_json) throws IOException {
            // Raw bytes with no length prefix; readBody reads stream 1 to its end.
            BufferedSink sink = Okio.buffer(editor.newSink(1));
            sink.write(body_json);
            sink.close();
        }
    }
}
