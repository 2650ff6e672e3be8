/*
 * Runs one download: tryToStartTask builds the local target file and the server URL, then OkHttp
 * streams the body to disk on its own thread. Progress and result go to whichever handler is set
 * when each message is sent.
 */
package com.jieli.stream.dv.camaster.task;

import android.os.Handler;

import com.jieli.stream.dv.camaster.MainApplication;
import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.bean.MediaTaskInfo;
import com.jieli.stream.dv.camaster.util.AppUtils;
import com.jieli.stream.dv.camaster.util.ClientManager;
import com.jieli.stream.dv.camaster.util.Dbug;
import com.jieli.stream.dv.camaster.util.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file at a time from the camera's HTTP server into the Download folder. The UI
 * handler gets message 85 with the percent while it writes, then 83 with 1 when done or 0 when
 * it failed; a failed download leaves no file, and a stopped one sends no result.
 */
public class MediaTask {
    private static final String TAG = "MediaTask";
    private final MainApplication application;
    /**
     * Volatile because send reads it on OkHttp's thread while the UI thread may replace it.
     */
    private volatile Handler uiHandler;
    /**
     * Holds the call of the latest tryToStartTask, which is the one tryToStopTask cancels.
     */
    private Call call;

    public MediaTask(MainApplication application) {
        this.application = application;
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    public void tryToStartTask(MediaTaskInfo taskInfo) {
        FileInfo info = taskInfo.getInfo();
        // The target is external storage/appName/uuid/front or rear/Download/last path segment;
        // the folder is made if missing.
        final File file = new File(AppUtils.splicingFilePath(application.getAppName(), application.getUUID(),
                AppUtils.checkCameraDir(info), "Download"), AppUtils.getDownloadFilename(info));
        // The FileInfo path is appended as is, so it has to begin with a slash.
        String url = "http://" + ClientManager.getClient().getAddress() + ":8080" + info.getPath();
        call = HttpManager.downloadFile(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Dbug.e(TAG, "Error:" + e.getMessage());
                // A cancelled call also lands here, so its partial file is removed, but finish
                // sends no result.
                finish(call, file, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean done = false;
                try (ResponseBody body = response.body()) {
                    // A non-200 status or a missing body leaves done false, so finish deletes the
                    // target and reports 0.
                    if (response.code() == 200 && body != null) {
                        write(body, file);
                        done = true;
                    }
                } catch (IOException e) {
                    Dbug.e(TAG, "Error:" + e.getMessage());
                }
                finish(call, file, done);
            }
        });
    }

    private void write(ResponseBody body, File file) throws IOException {
        long length = body.contentLength();
        long written = 0;
        // Starts at -1, so the first computed percent, even 0, differs and is sent.
        int percent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                written += count;
                // Progress is sent only when the length is known and the whole percent changes.
                // With an unknown length (-1), no 85 message is sent. Example: at length 20000,
                // full reads give 40 after 8192 bytes, 81 after 16384, and 100 after 20000.
                if (length > 0 && written * 100 / length != percent) {
                    percent = (int) (written * 100 / length);
                    send(85, percent);
                }
            }
        }
    }

    private void finish(Call call, File file, boolean done) {
        if (!done && file.exists() && !file.delete()) {
            Dbug.w(TAG, "Cannot delete " + file);
        }
        // A cancelled call reports nothing, so no 83 message follows tryToStopTask.
        if (!call.isCanceled()) {
            send(83, done ? 1 : 0);
        }
    }

    private void send(int what, int arg1) {
        // Read once into a local, so a concurrent setUIHandler(null) cannot empty it between the
        // check and the send.
        Handler handler = uiHandler;
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }

    public void tryToStopTask() {
        if (call != null) {
            call.cancel();
        }
    }
}
