/*
 * A mutable holder passed to MediaTask.tryToStartTask, which reads its FileInfo to build the
 * download path and URL.
 */
package com.jieli.stream.dv.camaster.bean;

/**
 * One file handed to the media task, with the operation to run on it.
 */
public class MediaTaskInfo {
    private FileInfo info;
    private int op;

    public FileInfo getInfo() {
        return info;
    }

    public void setInfo(FileInfo info) {
        this.info = info;
    }

    public void setOp(int op) {
        this.op = op;
    }
}
