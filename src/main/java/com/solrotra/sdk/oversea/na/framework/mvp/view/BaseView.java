/*
 * View contract: takes a presenter of type T, and shows and dismisses progress.
 */
package com.solrotra.sdk.oversea.na.framework.mvp.view;

/**
 * View side of an MVP pair.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    void showProgress();

    void dismissProgress();
}
