/*
 * Writes Android log lines prefixed with the calling site, which is taken from a stack trace
 * captured inside each public log method. Untagged methods log under the fixed tag UUC and tagged
 * ones under the given tag. isEnabled returns true, so every call logs.
 */
package com.selnolix.account.utils;

import android.util.Log;

public class TraceLog {
    public static boolean isEnabled() {
        return true;
    }

    private static String formatMessage(String msg, StackTraceElement[] callerStacks) {
        String logMsg = "";
        String[] info = extractCallerInfo(callerStacks);
        // Produces text such as "[ TaskRunner, done, N] msg" from the three caller fields followed
        // by the message.
        if (info != null && info.length >= 3) {
            logMsg = new StringBuilder("[ ")
                    .append(info[0])
                    .append(", ")
                    .append(info[1])
                    .append(", ")
                    .append(info[2]).append("] ").append(msg).toString();
        }
        return logMsg;
    }

    private static String[] extractCallerInfo(StackTraceElement[] callerStacks) {
        String[] stackInfo = new String[3];
        // Index 0 is the log method itself, since the Throwable is created there, so index 1 is
        // the code that called it. The file name is cut at its first dot, so TaskRunner.java
        // yields TaskRunner.
        String fileName = callerStacks[1].getFileName();
        stackInfo[0] = fileName.substring(0, fileName.indexOf("."));

        stackInfo[1] = callerStacks[1].getMethodName();

        stackInfo[2] = Integer.toString(callerStacks[1].getLineNumber());
        return stackInfo;
    }

    public static void logError(String msg) {
        if (!isEnabled())
            return;
        // This must be created directly in this method so that the caller sits exactly one frame
        // below it.
        Throwable th = new Throwable();
        StackTraceElement[] callerStacks = th.getStackTrace();
        Log.e("UUC", formatMessage(msg, callerStacks));
    }

    public static void logInfo(String msg) {
        if (!isEnabled())
            return;
        Throwable th = new Throwable();
        StackTraceElement[] callerStacks = th.getStackTrace();
        Log.i("UUC", formatMessage(msg, callerStacks));
    }

    public static void logDebug(String msg) {
        if (!isEnabled())
            return;
        Throwable th = new Throwable();
        StackTraceElement[] callerStacks = th.getStackTrace();
        Log.d("UUC", formatMessage(msg, callerStacks));
    }

    public static void logErrorTagged(String tag, String msg) {
        if (!isEnabled())
            return;
        Throwable th = new Throwable();
        StackTraceElement[] callerStacks = th.getStackTrace();
        Log.e(tag, formatMessage(msg, callerStacks));
    }

    public static void logInfoTagged(String tag, String msg) {
        if (!isEnabled())
            return;
        Throwable th = new Throwable();
        StackTraceElement[] callerStacks = th.getStackTrace();
        Log.i(tag, formatMessage(msg, callerStacks));
    }
}
