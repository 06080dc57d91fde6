/*
 * Exercises the static WebViewHandler through init, post, postDelayed, removeCallbacks and
 * destroy. Delays are timed by the Robolectric clock, which advances when the main looper is
 * idled. The tasks run on the handler's own thread, so the test waits on a latch before reading
 * what ran.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** WebViewHandler runs posted work on its own thread, in order; a removed delayed task never runs. */
@RunWith(RobolectricTestRunner.class)
public class FoundationWebViewHandlerTest {

    @Test
    public void postedWorkRunsOnItsThreadAndRemovedWorkDoesNot() throws Exception {
        // a handler destroyed and initialised again serves as before
        WebViewHandler.destroy();
        WebViewHandler.init();
        // A copy-on-write list is used because the handler's thread writes it while the test
        // thread reads it.
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Runnable removed = () -> ran.add("removed");
        WebViewHandler.postDelayed(removed, 50);
        // The task is removed before its 50 ms are due, so "removed" must never appear.
        WebViewHandler.removeCallbacks(removed);
        // Records the running thread's name, which is expected to be "HandlerThread".
        WebViewHandler.post(() -> ran.add(Thread.currentThread().getName()));
        WebViewHandler.postDelayed(() -> {
            ran.add("delayed");
            done.countDown();
        }, 100);

        // the clock of delays is the test's: let 200 ms pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The last task opens the latch, so the list is complete once await returns; five seconds
        // bounds the wait.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[HandlerThread, delayed]", ran.toString());
    }
}
