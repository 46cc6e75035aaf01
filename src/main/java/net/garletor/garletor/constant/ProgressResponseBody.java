/*
 * Wraps a ResponseBody so that reads through its source report to a ProgressListener. The content
 * length is reported once on construction, then a percentage after each read.
 */
package net.garletor.garletor.constant;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {

    private BufferedSource bufferedSource;
    private ResponseBody responseBody;
    private ProgressListener listener;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener){
        this.responseBody = responseBody;
        this.listener = listener;
        // Called as soon as the body is wrapped, before any bytes are read. The value is -1 when
        // the server sent no length, and the listener must be non-null here.
        this.listener.onContentLength(responseBody.contentLength());
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source(){
        // Created once and cached, so repeated source() calls share one wrapped source and one
        // running byte count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream (-1) adds nothing, so totalRead stays equal to the bytes actually
                // read.
                totalRead += bytesRead != -1 ? bytesRead : 0;
                if(listener != null && bytesRead != -1 && responseBody.contentLength() > 0) {
                    // Percent = total*100/length. For example, 512 of 2048 bytes gives 25. With an
                    // unknown length (-1) or 0 no progress is reported.
                    listener.onProgress((int) (totalRead * 100 / responseBody.contentLength()));
                }
                return bytesRead;
            }
        };
    }
}
