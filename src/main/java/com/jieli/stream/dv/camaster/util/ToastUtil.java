/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.jieli.stream.dv.camaster.util;

import android.widget.Toast;

import com.jieli.stream.dv.camaster.MainApplication;

public class ToastUtil {
    public static void showToastShort(String msg) {
        Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
