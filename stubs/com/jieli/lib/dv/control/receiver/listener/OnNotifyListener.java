/*
 * Stand-in for the camera SDK's notification listener.
 */
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

public interface OnNotifyListener {
    void onNotify(NotifyInfo notifyInfo);
}
