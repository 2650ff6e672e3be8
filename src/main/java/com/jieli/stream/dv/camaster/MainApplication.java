/*
 * Keeps app-wide state: a static handle to the running Application, one shared DeviceSettingInfo,
 * and whether the camera reports an SD card. Names, ids and folders are read from resources, the
 * shared client and the setting info on each call.
 */
package com.jieli.stream.dv.camaster;

import android.app.Application;

import com.jieli.lib.dv.control.model.DeviceSettingInfo;
import com.jieli.stream.dv.camaster.util.AppUtils;
import com.jieli.stream.dv.camaster.util.ClientManager;

public class MainApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MainApplication instance;
    private final DeviceSettingInfo deviceSettingInfo = new DeviceSettingInfo();
    /**
     * Starts true and changes only through setSdcardExist, as when an SD_STATUS notification
     * arrives.
     */
    private boolean sdcardExist = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * The id of the connected camera.
     */
    public String getUUID() {
        return ClientManager.getClient().getUUID();
    }

    public String getCameraDir() {
        return AppUtils.getMediaDirectory(deviceSettingInfo.getCameraType());
    }

    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public void setSdcardExist(boolean sdcardExist) {
        this.sdcardExist = sdcardExist;
    }

    public DeviceSettingInfo getDeviceSettingInfo() {
        return deviceSettingInfo;
    }
}
