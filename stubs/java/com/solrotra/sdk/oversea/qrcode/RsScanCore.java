/*
 * Stand-in for the SDK maker's optional QR-scan module: counts the scans started; with no camera
 * it finds no code and answers 400.
 */
package com.solrotra.sdk.oversea.qrcode;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

public class RsScanCore {

    private static final RsScanCore instance = new RsScanCore();

    private int scanCount;

    private RsScanCore() {
    }

    public static RsScanCore getInstance() {
        return instance;
    }

    /** Number of scans started. */
    public int getScanCount() {
        return scanCount;
    }

    public void startScanQRCode(final Activity activity, final RastarCallback callback) {
        scanCount++;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RastarResult.onResult(callback, 400, "No QR code found", null);
            }
        });
    }
}
