/*
 * Hands every caller the same VideoThumbnail, created when the class loads, so all pages share it.
 */
package com.jieli.stream.dv.camaster.util;

import com.jieli.lib.dv.control.player.VideoThumbnail;

/**
 * Holds the one cover stream of the app.
 */
public class ThumbnailManager {
    private static final VideoThumbnail instance = new VideoThumbnail();

    public static VideoThumbnail getInstance() {
        return instance;
    }
}
