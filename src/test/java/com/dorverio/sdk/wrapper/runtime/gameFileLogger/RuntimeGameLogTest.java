/*
 * Checks under Robolectric that lines logged through GameFileLogger and the periodic CPU and
 * memory lines from GameDeviceWatcher all end up in one file under the activity's files directory.
 * The logger is initialised and writes its first line before the watcher starts, so the game line
 * leads the file, and the watcher is stopped after every test through AppDriver.
 */
package com.dorverio.sdk.wrapper.runtime.gameFileLogger;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorverio.sdk.wrapper.runtime.AppDriver;
import com.dorverio.sdk.wrapper.runtime.gameWatcher.GameDeviceWatcher;
import com.solrotra.sdk.oversea.na.SdkTestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** GameFileLogger writes timed lines into one log file; GameDeviceWatcher adds CPU and memory lines to it. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeGameLogTest {

    @After
    public void tearDown() {
        // Runs after every test, so a watcher started by a test does not outlive it.
        AppDriver.stopWatchers();
    }

    /**
     * Returns an empty string when the directory is missing, holds zero files or several, or
     * cannot be read; an empty result just fails the caller's pattern, so waitUntil keeps polling
     * instead of throwing.
     */
    private static String read(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length != 1) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void watcherAndGameLinesGoIntoOneLogFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameFileLogger.getInstance().init(activity);
        // A line logged at once after init is kept, ahead of the watcher's.
        GameFileLogger.getInstance().log("game started");
        GameDeviceWatcher.getInstance().init(activity);
        File dir = new File(activity.getFilesDir(), GameFileLogger.LOGFILE_DIRNAME);
        // Line prefix: slash-separated date digits, a space, colon-separated time digits, then
        // colon and space, with any digit counts.
        String time = "\\d+/\\d+/\\d+ \\d+:\\d+:\\d+: ";
        // Robolectric's pid 0 has no stat file, so no CPU share is known.
        SdkTestEnv.waitUntil(() -> read(dir).matches("(?s)" + time + "game started\n(" + time + "CPU: %NaN; 内存:[0-9.]+MB\n){2,}"));

        GameFileLogger.getInstance().log("boss room entered");
        SdkTestEnv.waitUntil(() -> read(dir).matches("(?s).*\n" + time + "boss room entered\n.*"));
        // The later game line is appended to the same file rather than starting a second one.
        assertEquals(1, dir.listFiles().length);
    }
}
