/*
 * Stand-in for the camera SDK's frame callback: one cover frame and its header.
 */
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

public interface OnFrameListener {
    void onFrame(byte[] data, PictureInfo info);
}
