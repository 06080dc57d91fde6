/*
 * Holds the request codes for the SDK's own pages and the Callback type that RSCallbackManager
 * stores against them.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

/**
 * Request codes of the SDK's own pages and the callback form that receives their results.
 */
public class RSCallbackManagerImpl {

    /** First request code of the SDK; each offset adds its ordinal. */
    private static final int REQUEST_CODE_BASE = 0x7a00;

    public enum RequestCodeOffset {
        RSServiceCenter,
        FBShare,
        RSFloatWindow;

        /**
         * Codes follow declaration order: RSServiceCenter gets 0x7a00, FBShare 0x7a01 and
         * RSFloatWindow 0x7a02. Reordering the constants changes every code after the move.
         */
        public int toRequestCode() {
            return REQUEST_CODE_BASE + ordinal();
        }
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private RSCallbackManagerImpl() {
    }
}
