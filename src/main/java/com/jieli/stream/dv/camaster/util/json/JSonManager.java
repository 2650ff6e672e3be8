/*
 * Turns the camera's JSON file list into FileInfo objects and keeps the result in a shared
 * singleton that pages read through the getters after a parse. parseJSonData builds the new lists
 * locally and swaps them in only once every entry has parsed, then reports the outcome on the main
 * thread. convertJson rebuilds the list format with the same time pattern, so its output can be
 * fed back to parseJSonData.
 */
package com.jieli.stream.dv.camaster.util.json;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jieli.stream.dv.camaster.bean.AllFileListBean;
import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.util.Dbug;
import com.jieli.stream.dv.camaster.util.json.listener.OnCompletedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Parses the camera's file list. The last list parsed is kept as the videos description, and its
 * files as the info list and, for the locked videos, the lock list: both hold the same FileInfo
 * objects, and each parse makes new lists.
 */
public class JSonManager {
    private static final String TAG = "JSonManager";
    private static final JSonManager instance = new JSonManager();
    private String videosDescription;
    private List<FileInfo> infoList;
    private List<FileInfo> lockVideoInfoList;

    public static JSonManager getInstance() {
        return instance;
    }

    public String getVideosDescription() {
        return videosDescription;
    }

    public List<FileInfo> getInfoList() {
        return infoList;
    }

    public List<FileInfo> getLockVideoInfoList() {
        return lockVideoInfoList;
    }

    /**
     * Parses on the calling thread and answers on the main thread.
     */
    public void parseJSonData(String json, final OnCompletedListener<Boolean> listener) {
        boolean parsed = false;
        try {
            List<FileInfo> all = new ArrayList<>();
            List<FileInfo> locked = new ArrayList<>();
            // One bad entry, such as a time that doesn't match the pattern, aborts the whole
            // parse.
            for (AllFileListBean.FileListBean bean : new Gson().fromJson(json, AllFileListBean.class).getFile_list()) {
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(timeFormat().parse(bean.getTime()));
                FileInfo info = new FileInfo(bean.getPath(), startTime, bean.getCamera(),
                        !bean.getPath().toUpperCase(Locale.US).endsWith(".JPG"));
                all.add(info);
                // A locked file is a video under a /lock/ folder, e.g.
                // /storage/sd1/C/DCIM/lock/LOCK0001.MOV; photos in that folder are left out.
                if (info.isVideo() && bean.getPath().contains("/lock/")) {
                    locked.add(info);
                }
            }
            // Assigned only after the loop, so a failed parse leaves the previous description and
            // lists untouched.
            videosDescription = json;
            infoList = all;
            lockVideoInfoList = locked;
            parsed = true;
        } catch (RuntimeException | ParseException e) {
            Dbug.e(TAG, "-parseJSonData- " + e);
        }
        final boolean result = parsed;
        // The listener always runs, with false on failure, and runs on the main thread even when
        // parsing ran on another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(result);
            }
        });
    }

    /**
     * Writes the files back in the camera's list format.
     */
    public static String convertJson(List<FileInfo> list) {
        List<AllFileListBean.FileListBean> beans = new ArrayList<>();
        for (FileInfo info : list) {
            beans.add(new AllFileListBean.FileListBean(info.getPath(),
                    timeFormat().format(info.getStartTime().getTime()), info.getCameraType()));
        }
        AllFileListBean listBean = new AllFileListBean();
        listBean.setFile_list(beans);
        return new Gson().toJson(listBean);
    }

    /**
     * A new formatter on each call, because SimpleDateFormat keeps mutable state and must not be
     * shared between threads.
     */
    private static SimpleDateFormat timeFormat() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    }
}
