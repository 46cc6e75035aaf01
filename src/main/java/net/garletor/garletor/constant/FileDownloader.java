/*
 * Downloads a file over its own Retrofit client and writes it to disk, reporting through a
 * ProgressListener. The client's DownloadInterceptor wraps each response body, so progress is
 * reported while saveStream reads it. download runs an RxJava chain on io threads: body to byte
 * stream, stream copied to the file, then the file handed to onFinished, or any error to onFailed.
 * Listener callbacks therefore run off the main thread.
 */
package net.garletor.garletor.constant;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import net.garletor.garletor.service.ApiService;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class FileDownloader {

    /**
     * Used only as the connect timeout, in seconds; read and write timeouts keep OkHttp's
     * defaults.
     */
    private static final int TIMEOUT_SECONDS = 300;
    private Retrofit retrofit;
    private ProgressListener listener;

    /**
     * The same listener goes to the interceptor for length and progress, and is kept here for the
     * finished and failed callbacks.
     */
    public FileDownloader(String baseURL, ProgressListener listener) {
        this.listener = listener;
        DownloadInterceptor interceptor = new DownloadInterceptor(listener);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public void download(@NonNull String fileUrl, final File file) {
        // The chain starts at subscribe below. The Disposable given to onSubscribe is not kept, so
        // a started download is not cancelled from this class.
        retrofit.create(ApiService.class).downloadFile(fileUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return toStream((ResponseBody) o);
                    }

                    public InputStream toStream(ResponseBody body) throws Exception {
                        return body.byteStream();
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        saveToFile((InputStream) o);
                    }

                    public void saveToFile(InputStream stream) throws Exception {
                        saveStream(stream, file);
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return returnFile((InputStream) o);
                    }

                    public File returnFile(InputStream stream) throws Exception {
                        return file;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override public void onSubscribe(Disposable d) {
                    }

                    @Override public void onNext(Object value) {
                        notifySuccess((File) value);
                    }


                    public void notifySuccess(File result) {
                        listener.onFinished(result);
                    }

                    // Failures in the request, the stream mapping or the file copy arrive here and
                    // are passed to the listener as e.toString().
                    @Override public void onError(Throwable e) {
                        listener.onFailed(e.toString());
                    }

                    @Override public void onComplete() {
                    }
                });

    }

    /**
     * Replaces any existing file at the path, then copies in 1024-byte chunks until read returns
     * -1.
     */
    private void saveStream(InputStream stream, File file) throws Exception{
        if (file.exists()) file.delete();
        // Both streams are closed also when a read or write throws.
        try (InputStream in = stream; FileOutputStream fos = new FileOutputStream(file)) {
            int bytesRead = -1;
            byte[] buffer = new byte[1024];
            while ((bytesRead = in.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
        }
    }

}
