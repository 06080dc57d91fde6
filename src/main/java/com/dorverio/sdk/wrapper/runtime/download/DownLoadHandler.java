/*
 * The callback contract a DownLoadTask carries. PreloadResControl is one implementation: it checks
 * the cache in isDownLoaded and moves tmpFile into the cache in onComplete.
 */
package com.dorverio.sdk.wrapper.runtime.download;

import java.io.File;

/**
 * Told about one DownLoadTask as DownLoadControl and DownLoadThread work on it. Called on the
 * download thread; isDownLoaded and onDownLoaded also on the thread that queues the task.
 */
public interface DownLoadHandler {

    /** True when the file is already where the task would put it, so nothing is fetched. */
    boolean isDownLoaded(DownLoadTask task);

    /** The file is already there, or the server has nothing new for it (404/204/304). */
    void onDownLoaded(DownLoadTask task);

    void onStart(DownLoadTask task);

    void onError(DownLoadTask task, Exception e);

    /** The body is in tmpFile, which the handler now owns. */
    void onComplete(DownLoadTask task, File tmpFile);
}
