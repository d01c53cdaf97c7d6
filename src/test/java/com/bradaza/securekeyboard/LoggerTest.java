/*
 * Drives the static Logger in two ways. A recording LogStrategy turns each delivered message into
 * a line of level letter, tag and formatted text. Robolectric's ShadowLog shows what reaches
 * Android's log. Logger's strategies, tag switches and levels are global, so setUp and tearDown
 * clear the strategies and turn all tags on. setUp also sets this class's own level to null.
 */
package com.bradaza.securekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridevik.LEVEL;
import com.pridevik.LogStrategy;
import com.pridevik.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The logger's rules: strategy and tag levels, tags turned off, configuration from JSON. Lives
 * outside com.pridevik, whose frames the logger skips when it looks for the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * Cleared between the steps of a test, so each assertion sees only the messages since the last
     * clear.
     */
    private final List<String> mLines = new ArrayList<>();

    /**
     * Records the Throwable overloads like the plain ones and drops the error, so only level, tag
     * and text are compared.
     */
    private final LogStrategy mRecorder = new LogStrategy() {
        public void verbose(String pTag, String pFmt, Object... pArgs) { add("V", pTag, pFmt, pArgs); }
        public void debug(String pTag, String pFmt, Object... pArgs) { add("D", pTag, pFmt, pArgs); }
        public void info(String pTag, String pFmt, Object[] pArgs) { add("I", pTag, pFmt, pArgs); }
        public void warning(String pTag, String pFmt, Object[] pArgs) { add("W", pTag, pFmt, pArgs); }
        public void warning(String pTag, Throwable pError, String pFmt, Object[] pArgs) { add("W", pTag, pFmt, pArgs); }
        public void error(String pTag, String pFmt, Object[] pArgs) { add("E", pTag, pFmt, pArgs); }
        public void error(String pTag, Throwable pError, String pFmt, Object[] pArgs) { add("E", pTag, pFmt, pArgs); }
    };

    private void add(String pLevel, String pTag, String pFmt, Object[] pArgs) {
        // Formats with String.format, so a message logged without arguments must contain no format
        // specifiers.
        mLines.add(pLevel + "/" + pTag + ": " + String.format(pFmt, pArgs));
    }

    @Before
    public void setUp() {
        Logger.clearStrategies();
        Logger.onAllTags();
        Logger.setLevel(LoggerTest.class, null);
    }

    @After
    public void tearDown() {
        Logger.clearStrategies();
        Logger.onAllTags();
    }

    @Test
    public void strategyAndTagLevelsFilterMessages() {
        Logger.registerStrategy(mRecorder, LEVEL.INFO);
        Logger.v("v %d", 1);
        Logger.d("d %d", 1);
        // enter logs at verbose, as the next test shows, so under INFO it adds nothing here.
        Logger.enter();
        Logger.i("i %d", 1);
        Logger.w("w %s", "x");
        // The tag is the calling class's simple name.
        assertEquals(List.of("I/LoggerTest: i 1", "W/LoggerTest: w x"), mLines);

        mLines.clear();
        // A tag level stricter than the strategy's wins: the warning is dropped even though the
        // strategy takes INFO.
        Logger.setLevel("LoggerTest", LEVEL.ERROR);
        Logger.w("w");
        Logger.e("e");
        assertEquals(List.of("E/LoggerTest: e"), mLines);

        mLines.clear();
        Logger.unregisterStrategy(mRecorder);
        Logger.e("e");
        assertTrue(mLines.isEmpty());
    }

    @Test
    public void tagsTurnedOffStaySilentUntilTurnedOn() {
        Logger.registerStrategy(mRecorder, LEVEL.VERBOSE);
        // Tag matching ignores case: the lower-case name silences LoggerTest.
        Logger.offTag("loggertest");
        Logger.e("hidden");
        assertTrue(mLines.isEmpty());

        // onTag accepts the class as well as its name.
        Logger.onTag(LoggerTest.class);
        Logger.enter();
        // enter logs the calling method's name in brackets.
        assertEquals(List.of("V/LoggerTest: [tagsTurnedOffStaySilentUntilTurnedOn] enter"), mLines);
    }

    @Test
    public void configureFromJsonSetsLevelAndOffClassesOrDisables() {
        Logger.registerStrategy(mRecorder, LEVEL.VERBOSE);
        // After this configuration the recorder receives nothing. Android's log gets the debug
        // line but not the verbose one, and OFF_CLASS names this class by its full name.
        Logger.configure(new ByteArrayInputStream(
                "{\"LEVEL\":1,\"OFF_CLASS\":[\"com.bradaza.securekeyboard.LoggerTest\"]}".getBytes()));
        ShadowLog.clear();
        Logger.d("hidden");
        assertTrue(ShadowLog.getLogsForTag("LoggerTest").isEmpty());

        Logger.onTag(LoggerTest.class);
        Logger.v("verbose");
        Logger.d("debug %s", "shown");
        assertTrue(mLines.isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("LoggerTest").size());
        assertEquals("debug shown", ShadowLog.getLogsForTag("LoggerTest").get(0).msg);

        ShadowLog.clear();
        // DISABLED silences even errors.
        Logger.configure(new ByteArrayInputStream("{\"DISABLED\":true}".getBytes()));
        Logger.e("gone");
        assertTrue(ShadowLog.getLogsForTag("LoggerTest").isEmpty());
    }
}
