/*
 * Stand-in for the camera SDK's control client, playing the camera's side of the control channel.
 * Each request is answered on the main thread with SendResponse 1, then with the notifications
 * the camera sends for it. The camera's address and id come from the system properties
 * camera.address (default 192.168.1.1) and camera.uuid.
 */
package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceClient {
    private final List<OnNotifyListener> listeners = new CopyOnWriteArrayList<>();

    public String getAddress() {
        return System.getProperty("camera.address", "192.168.1.1");
    }

    public String getUUID() {
        return System.getProperty("camera.uuid", "dashcam");
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands a notification to every listener, as the camera does.
     */
    public void dispatchNotify(NotifyInfo notifyInfo) {
        for (OnNotifyListener listener : listeners) {
            listener.onNotify(notifyInfo);
        }
    }

    public void tryToRequestMediaFiles(int cameraType, SendResponse response) {
        String topic = cameraType == 1 ? "FORWARD_MEDIA_FILES_LIST" : "BEHIND_MEDIA_FILES_LIST";
        answer(response, new NotifyInfo(topic, 0,
                Collections.singletonMap("path", "/storage/sd1/C/DCIM/" + cameraType + "/vf_list.txt")));
    }

    public void tryToDeleteFile(List<String> paths, SendResponse response) {
        NotifyInfo[] deleted = new NotifyInfo[paths.size()];
        for (int i = 0; i < deleted.length; i++) {
            deleted[i] = new NotifyInfo("FILES_DELETE", 0, Collections.singletonMap("path", paths.get(i)));
        }
        answer(response, deleted);
    }

    public void tryToRequestVideoCover(List<String> paths, SendResponse response) {
        answer(response, new NotifyInfo("MULTI_COVER_FIGURE", 0, Collections.singletonMap("status", "0")));
    }

    private void answer(final SendResponse response, final NotifyInfo... notifications) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(1);
                for (NotifyInfo notifyInfo : notifications) {
                    dispatchNotify(notifyInfo);
                }
            }
        });
    }
}
