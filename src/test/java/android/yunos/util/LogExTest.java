/*
 * Checks each way LogEx writes. Every level reaches logcat under the set tag plus a dash and one
 * to three digits. Each message starts with "[file:line:method]" naming the calling test.
 * getCaller names the caller of the method that calls it. File logging creates files under
 * yunos_log on external storage only when that storage is mounted.
 */
package android.yunos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;
import android.yunos.YunosTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(YunosTestRunner.class)
public class LogExTest {

    @Test
    public void eachLevelReachesLogcatWithTagAndCaller() {
        LogEx.setLogTag("Tag");
        // Clearing the shadow log means only the five calls below are counted.
        ShadowLog.clear();
        LogEx.v("v");
        LogEx.d("d");
        LogEx.i("i");
        LogEx.w("w");
        LogEx.e("e");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        int[] levels = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        assertEquals(levels.length, logs.size());
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], logs.get(i).type);
            // The tag is passed as the failure message so a mismatch shows the actual tag.
            assertTrue(logs.get(i).tag, logs.get(i).tag.matches("Tag-\\d{1,3}"));
            assertTrue(logs.get(i).msg, logs.get(i).msg.matches(
                    "\\[LogExTest\\.java:\\d+:eachLevelReachesLogcatWithTagAndCaller\\]"
                            + "vdiwe".charAt(i)));
        }
    }

    /**
     * The helper puts getCaller one frame deeper, so the expected name is the calling test method,
     * not this helper.
     */
    private static String callerOfHelper() {
        return LogEx.getCaller();
    }

    @Test
    public void getCallerNamesCallersCaller() {
        assertTrue(callerOfHelper().matches("\\[LogExTest\\.java:\\d+:getCallerNamesCallersCaller\\]"));
    }

    @Test
    public void fileLogWritesUnderYunosLogOnlyWhenMounted() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "yunos_log");
        // The flag is set directly and reset in finally so other tests do not write files.
        LogEx.mEnableFileLog = true;
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            LogEx.initFileLog();
            // With storage unmounted, initFileLog must not create the directory.
            assertFalse(dir.exists());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            LogEx.initFileLog();
            LogEx.i("to file");
        } finally {
            LogEx.mEnableFileLog = false;
        }
        File[] files = dir.listFiles();
        // Exactly one log file is expected, and it must hold the message logged while storage was
        // mounted.
        assertEquals(1, files.length);
        assertTrue(Files.readString(files[0].toPath()).contains("to file"));
    }
}
