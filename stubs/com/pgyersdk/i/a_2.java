// Stand-in for the app-distribution SDK's download listener (the SDK is not served).
package com.pgyersdk.i;

import java.io.File;

public abstract class a_2 {
    /** The download failed. */
    public abstract void a();

    /** The package was downloaded. */
    public abstract void a(File file);

    /** Download progress. */
    public abstract void a(Integer... progress);
}
