/*
 * Stand-in for the SDK maker's optional QR-scan module: instead of the camera it takes the code
 * text a caller set with setNextScanResult, and answers 200 with it, or 400 when there is none.
 */
package com.solrotra.sdk.oversea.qrcode;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

public class RsScanCore {

    private static final RsScanCore instance = new RsScanCore();

    private String nextScanResult;

    private int scanCount;

    private RsScanCore() {
    }

    public static RsScanCore getInstance() {
        return instance;
    }

    /** What the next scan reads (the text of the QR code held before the camera). */
    public void setNextScanResult(String text) {
        this.nextScanResult = text;
    }

    /** Number of scans started. */
    public int getScanCount() {
        return scanCount;
    }

    public void startScanQRCode(final Activity activity, final RastarCallback callback) {
        scanCount++;
        final String text = nextScanResult;
        nextScanResult = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (text == null || text.isEmpty()) {
                    RastarResult.onResult(callback, 400, "No QR code found", null);
                } else {
                    RastarResult.onResult(callback, 200, "Scan success", text);
                }
            }
        });
    }
}
