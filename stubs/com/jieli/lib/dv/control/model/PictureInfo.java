/*
 * Stand-in for the camera SDK's frame header: the file the cover belongs to and its size.
 */
package com.jieli.lib.dv.control.model;

public class PictureInfo {
    private final String path;
    private final int width;
    private final int height;

    public PictureInfo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "PictureInfo{path=" + path + ", width=" + width + ", height=" + height + "}";
    }
}
