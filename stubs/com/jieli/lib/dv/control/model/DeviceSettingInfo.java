/*
 * Stand-in for the camera SDK's settings of the connected camera: only its camera type, 1 (the
 * front camera) by default.
 */
package com.jieli.lib.dv.control.model;

public class DeviceSettingInfo {
    private int cameraType = 1;

    public int getCameraType() {
        return cameraType;
    }
}
