/*
 * Thin wrappers passing the tag and message straight to android.util.Log at info, warn and error
 * level.
 */
package com.jieli.stream.dv.camaster.util;

import android.util.Log;

public class Dbug {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
