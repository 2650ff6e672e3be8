/*
 * Gson model of a camera file list. The JSON key file_list holds entries whose keys path, time and
 * camera match the field names, since Gson maps fields by name.
 */
package com.jieli.stream.dv.camaster.bean;

import java.util.List;

/**
 * The camera's file list (vf_list.txt).
 */
public class AllFileListBean {
    /**
     * Null when the JSON has no file_list key; the album activity appends the lock list's entries
     * to this list.
     */
    private List<FileListBean> file_list;

    public List<FileListBean> getFile_list() {
        return file_list;
    }

    public void setFile_list(List<FileListBean> file_list) {
        this.file_list = file_list;
    }

    /**
     * One entry: the file's path, its start time (yyyyMMddHHmmss) and its camera (1 front, 2 rear).
     */
    public static class FileListBean {
        private String path;
        private String time;
        private int camera;

        public FileListBean(String path, String time, int camera) {
            this.path = path;
            this.time = time;
            this.camera = camera;
        }

        public String getPath() {
            return path;
        }

        public String getTime() {
            return time;
        }

        public int getCamera() {
            return camera;
        }
    }
}
