// Stand-in for the app-distribution SDK's update-check listener (the SDK is not served).
package com.pgyersdk.i;

public abstract class c_2 {
    /** No update. */
    public abstract void a();

    /** An update is available. */
    public abstract void a(com.pgyersdk.i.a.a_2 appBean);

    /** The check failed. */
    public abstract void a(Exception e);
}
