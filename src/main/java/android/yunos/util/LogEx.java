/*
 * Static logging helper that sends each message to Android's Log under one shared tag, prefixed
 * with the calling file, line and method taken from a stack trace. It can also copy each message
 * into a text file on external storage. The five level methods pass through writeLog, which checks
 * the enable switch, into doWrite, and the stack frame index there depends on that exact call
 * depth. File output begins only once initFileLog opens the stream, and file writes are serialized
 * on a shared lock object.
 */
package android.yunos.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

public class LogEx {
    /**
     * Master switch read in writeLog; when false, neither logcat nor the file receives anything.
     */
    static boolean mEnableLog = true;
    static boolean mEnableFileLog = false;
    private static PrintStream mLogFilePrint = null;

    public static void setLogTag(String tag) {
        // The tag gets a random suffix from 0 to 999, so "App" becomes something like "App-417";
        // it applies only to messages logged after this call.
        mLogTag = tag + "-" + (int) (Math.random() * 1000);
    }

    public static void initFileLog() {
        // This status line is logged before the check, so it reaches logcat even when file logging
        // is off.
        i("enable file log: " + mEnableFileLog);
        if (!mEnableFileLog) {
            return;
        }
        String state = Environment.getExternalStorageState();
        // If storage is not mounted, no file is opened and mLogFilePrint keeps its current value.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            final DateFormat formatter = new SimpleDateFormat("yyMMdd-HHmmss", Locale.US);
            String logDir = Environment.getExternalStorageDirectory().getPath() + "/yunos_log";
            File f = new File(logDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            // The name joins a yyMMdd-HHmmss stamp with the millisecond clock, so two calls within
            // the same second still get different files.
            String logPath = logDir + "/" + formatter.format(new Date()) + "-" + System.currentTimeMillis() + ".txt";
            
            try {
                FileOutputStream fos = new FileOutputStream(logPath);
                mLogFilePrint = new PrintStream(fos);
            } catch (IOException ex) {
                w("create log file " + logPath + "failed: " + ex.toString());
                // On failure, file output stays off while logcat output continues.
                mLogFilePrint = null;
            }
        }
    }

    public static void v(String msg) {
        writeLog(LogLvl.verbose, msg);
    }
    public static void d(String msg) {
        writeLog(LogLvl.debug, msg);
    }
    public static void i(String msg) {
        writeLog(LogLvl.info, msg);
    }    
    public static void w(String msg) {
        writeLog(LogLvl.warn, msg);
    }
    public static void e(String msg) {
        writeLog(LogLvl.error, msg);
    }




    public static String getCaller() {
        // frame 2 is the caller of the method that called getCaller()
        StackTraceElement elem = new Exception().getStackTrace()[2];
        return "["+elem.getFileName()+":"+elem.getLineNumber()+":"+elem.getMethodName()+"]";
    }

    public static void printStackTrace() {
        new Exception().printStackTrace();
    }

    private static void writeLog(LogLvl emLvl, String msg) {
        if (mEnableLog) {
            doWrite(emLvl, msg);
        }
    }

    private static void doWrite(LogLvl emLvl, String msg) {
        // frame 3 skips doWrite, writeLog and the level method to reach the original caller
        StackTraceElement elem = new Exception().getStackTrace()[3];
        String body = "[" + elem.getFileName() + ":"
                + elem.getLineNumber() + ":" + elem.getMethodName()
                + "]" + msg;
        if (LogLvl.verbose == emLvl) {
            Log.v(mLogTag, body);
        }  else if (LogLvl.debug == emLvl) {
            Log.d(mLogTag, body);
        } else if (LogLvl.info == emLvl) {
            Log.i(mLogTag, body);
        } else if (LogLvl.warn == emLvl) {
            Log.w(mLogTag, body);
        } else if (LogLvl.error == emLvl) {
            Log.e(mLogTag, body);
        } else {
            // Reached only if a level has no matching branch above.
            Assert.assertTrue(false);
        }
        // The lock keeps lines from concurrent threads whole, and the flush after each line keeps
        // the file current if the process dies.
        synchronized (mFileLogSync) {
            if (mLogFilePrint != null) {
                mLogFilePrint.println(mLogTag + ":" + body);
                mLogFilePrint.flush();
            }
        }
    }

    private static Object mFileLogSync = new Object();

    private enum LogLvl {
       verbose,
       debug,
       info,
       warn,
       error
    }; 

    private static String mLogTag = "LogEx";
}
