package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/**
 * Stand-in for the camera SDK's notification listener.
 */
public interface OnNotifyListener {
    void onNotify(NotifyInfo notifyInfo);
}
