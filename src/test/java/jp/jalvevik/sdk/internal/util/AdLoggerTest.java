/*
 * Checks which AdLogger calls reach the Android log under each answer of its checker, read back
 * through Robolectric's ShadowLog. Info, warn and error are logged by default. Nothing is logged
 * with logging off. Verbose and debug are added when debug is on.
 */
package jp.jalvevik.sdk.internal.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdLoggerTest {

    /**
     * Sets AdLogger up as JalveVik.initLogger does, with the two answers of its checker given.
     */
    private static void setUp(final boolean loggingOff, final boolean debugOn) {
        AdLogger.setChecker(new AdLogger.LogChecker() {
            @Override
            public boolean isLoggingOff() {
                return loggingOff;
            }

            @Override
            public boolean isDebugOn() {
                return debugOn;
            }
        });
        AdLogger.setTag("VideoAdsSdk");
    }

    /**
     * Logs one line at each level and returns the levels that reached the Android log.
     */
    private static List<Integer> loggedLevels() {
        AdLogger.verbose("v");
        AdLogger.debug("d");
        AdLogger.info("i");
        AdLogger.warn("w");
        AdLogger.error("e");
        // The throwable form of error also logs at ERROR, which gives the second ERROR in each
        // expected list.
        AdLogger.error("e2", new IllegalStateException());
        List<Integer> levels = new ArrayList<>();
        // Only lines under the tag set in setUp are read, so lines logged under any other tag are
        // not counted here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoAdsSdk")) {
            levels.add(item.type);
        }
        return levels;
    }

    @Test
    public void loggingOnWritesInfoWarnAndErrorEachAtItsOwnLevel() {
        setUp(false, false);
        assertEquals(List.of(Log.INFO, Log.WARN, Log.ERROR, Log.ERROR), loggedLevels());
    }

    @Test
    public void loggingOffWritesNothing() {
        // Logging off is tested only with debug off, so which answer wins when both are true is
        // not covered.
        setUp(true, false);
        assertEquals(List.of(), loggedLevels());
    }

    @Test
    public void debugOnAddsVerboseAndDebug() {
        setUp(false, true);
        assertEquals(List.of(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ERROR), loggedLevels());
    }

    @Test
    public void setTagNamesTheLinesTag() {
        setUp(false, false);
        // Re-tagging after setUp has to take effect for the very next line, which is the first one
        // read back under Other.
        AdLogger.setTag("Other");
        AdLogger.info("tagged");
        assertEquals("tagged", ShadowLog.getLogsForTag("Other").get(0).msg);
    }
}
