// Stand-in for the app-distribution SDK's update manager (the SDK is not served): it has no
// server of its own. A check reports the app bean a test has set, else "no update"; a download
// hands the package to the listener only when the URL names a file on this machine, else it fails;
// installing does nothing.
package com.pgyersdk.i;

import java.io.File;

public class b_2 {
    /** The update a check reports; set only by a test. */
    public static com.pgyersdk.i.a.a_2 appBean;

    private static com.pgyersdk.i.a_2 downloadListener;

    public static void a(c_2 listener) {
        if (appBean != null) {
            listener.a(appBean);
        } else {
            listener.a();
        }
    }

    public static void a(String url) {
        if (downloadListener == null) {
            return;
        }
        File file = url == null ? null : new File(url.startsWith("file://") ? url.substring(7) : url);
        if (file != null && file.isFile()) {
            downloadListener.a(100);
            downloadListener.a(file);
        } else {
            downloadListener.a();
        }
    }

    public static void a(File file) {
    }

    /** Builder of the download options; the listener it is given serves the next download. */
    public static class a_2 {
        public a_2 a(com.pgyersdk.i.a_2 listener) {
            downloadListener = listener;
            return this;
        }
    }
}
