/*
 * Groups the files of one calendar day, built by AppUtils.convertDataList and shown as one
 * TimeLineAdapter row.
 */
package com.jieli.stream.dv.camaster.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the time line: its date and its files.
 */
public class ItemBean {
    private final String date;
    /**
     * Returned live, so callers add to it directly.
     */
    private final List<FileInfo> files = new ArrayList<>();

    public ItemBean(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public List<FileInfo> getFiles() {
        return files;
    }
}
