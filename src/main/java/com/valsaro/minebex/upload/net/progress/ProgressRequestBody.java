/*
 * Wraps another OkHttp RequestBody, passing its type and length through, and counts bytes as the
 * wrapped body writes them, so each chunk reports cumulative progress to an optional listener.
 */
package com.valsaro.minebex.upload.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 监控RequestBody，实现上传进度监控
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;

    private final UploadProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, UploadProgressListener progressListener) {
        this.body = requestBody;
        this.progressListener = progressListener;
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
        // Read once per write; a body of unknown length reports -1, and listeners then get -1 as
        // the total.
        final long length = contentLength();
        BufferedSink progressBufferedSink = Okio.buffer(new ForwardingSink(sink) {
            // The counter belongs to this writeTo call, so a repeated write, such as a retry,
            // counts again from zero.
            private long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                bytesWritten += byteCount;

                if (progressListener != null) {
                    // Runs synchronously on the writing thread, before the chunk is forwarded,
                    // with a total that already includes this chunk.
                    progressListener.onProgress(bytesWritten, length);
                }

                super.write(source, byteCount);
            }
        });
        body.writeTo(progressBufferedSink);
        // Pushes bytes still held by the buffered wrapper into the real sink; without this the
        // tail of the body would not be sent.
        progressBufferedSink.flush();
    }
}
