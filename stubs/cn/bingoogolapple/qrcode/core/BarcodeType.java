// Stand-in for the BGA QR code library (not served): which codes a scan looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /**
     * Only one value here; the library's enum has several.
     */
    ONLY_QR_CODE
}
