package net.garletor.garletor.constant;

import a.ad;
import a.v;

import java.io.IOException;

/**
 * Wraps each response body so that reading it reports progress to the listener.
 */
public class DownloadInterceptor implements v {

    private ProgressListener listener;

    public DownloadInterceptor(ProgressListener listener){
        this.listener = listener;
    }

    @Override
    public ad a(v.a_2 chain) throws IOException {
        ad originalResponse = chain.a(chain.a());
        return originalResponse.i().a(
                new ProgressResponseBody(originalResponse.h(), listener))
                .a();
    }
}
