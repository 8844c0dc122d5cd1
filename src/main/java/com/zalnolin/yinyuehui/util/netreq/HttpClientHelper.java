/*
 * Builds an OkHttp client whose network interceptor wraps each request body in
 * ProgressRequestBody, so the listener hears of every chunk as the body goes to the connection.
 * Each report gives the running byte count against contentLength, on the thread that sends the
 * request.
 */
package com.zalnolin.yinyuehui.util.netreq;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * OkHttp clients for uploads.
 */
public class HttpClientHelper {

    /**
     * A client (same timeouts as NetClient) whose request bodies report each written chunk to the
     * listener.
     */
    public static OkHttpClient addProgressRequestListener(final ProgressRequestListener listener) {
        return new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Requests without a body, such as GETs, and clients built with a null
                        // listener go out unchanged.
                        if (request.body() == null || listener == null) {
                            return chain.proceed(request);
                        }
                        // Only the body is swapped; newBuilder copies method, URL and headers.
                        Request counted = request.newBuilder()
                                .method(request.method(), new ProgressRequestBody(request.body(), listener))
                                .build();
                        return chain.proceed(counted);
                    }
                })
                .build();
    }

    private static class ProgressRequestBody extends RequestBody {

        private final RequestBody body;
        private final ProgressRequestListener listener;

        ProgressRequestBody(RequestBody body, ProgressRequestListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // If the wrapped body cannot tell its length, total is -1 and done never becomes true.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Each call gets the running sum: a 10000-byte body written as 8192 then 1808
                    // bytes reports (8192, 10000, false) and then (10000, 10000, true).
                    listener.onRequestProgress(written, total, written == total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            // The flush pushes the bytes still held in the buffer through the counting sink;
            // without it the last chunk would neither reach the connection nor be reported.
            buffered.flush();
        }
    }
}
