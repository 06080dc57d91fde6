/*
 * Selects which float window page openFlowWindow opens.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * Pages of the float window that can be opened directly.
 */
public enum RSFunctionViewType {
    RSFunctionTypeAccount,
    RSFunctionTypeBindPhone,
    RSFunctionTypeMore
}
