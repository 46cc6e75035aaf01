// Stand-in for the Tencent QQ SDK (not served): a failed QQ call.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;

    /**
     * Unlike the QQ SDK's UiError, this one has no errorDetail.
     */
    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
