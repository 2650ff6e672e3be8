/*
 * Stand-in for the codec's description of a converted frame.
 */
package com.jieli.media.codec.bean;

public class MediaMeta {
    private final String path;
    private final int width;
    private final int height;

    public MediaMeta(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "MediaMeta{path=" + path + ", width=" + width + ", height=" + height + "}";
    }
}
