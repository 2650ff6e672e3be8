/*
 * Holds one card file for the list, download and playback screens; it is Serializable so
 * PlaybackActivity can receive it as the "file_info" intent extra.
 */
package com.jieli.stream.dv.camaster.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One file on the camera's card.
 */
public class FileInfo implements Serializable {
    /**
     * The file's path on the camera's HTTP server, appended after host:8080 to build the download
     * and playback URLs.
     */
    private final String path;
    private final Calendar startTime;
    private final int cameraType;
    private final boolean video;
    /**
     * The only mutable field: the selection mark that TimeLineAdapter shows in edit mode.
     */
    private boolean selected;

    public FileInfo(String path, Calendar startTime, int cameraType, boolean video) {
        this.path = path;
        this.startTime = startTime;
        this.cameraType = cameraType;
        this.video = video;
    }

    public String getPath() {
        return path;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public int getCameraType() {
        return cameraType;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
