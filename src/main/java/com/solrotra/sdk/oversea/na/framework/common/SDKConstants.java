/*
 * Holds only static string constants; the private constructor blocks instances, so every use reads
 * them as SDKConstants fields.
 */
package com.solrotra.sdk.oversea.na.framework.common;

/**
 * Fixed names and values shared by the SDK.
 */
public class SDKConstants {

    /** The SDK's settings file in assets. */
    public static final String CONFIG_FILE_NAME = "rs_sdk_config.properties";

    /** Platform type of a PC client in the server's device lists. */
    public static final String PF_TYPE_PC = "pc";

    /** Platform type this SDK reports to the server. */
    public static final String PF_TYPE_SY_SDK = "sy_sdk";

    private SDKConstants() {
    }
}
