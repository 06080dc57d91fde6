/*
 * Contract a presenter fulfils: a subscribe and an unSubscribe hook.
 */
package com.solrotra.sdk.oversea.na.framework.mvp.presenter;

/**
 * Presenter side of an MVP pair.
 */
public interface BasePresenter {

    void subscribe();

    void unSubscribe();
}
