/*
 * Backs a list with one row per ItemBean day, built afresh on each getView: a date label, then
 * cells three to a row. Each cell shows the file name, a selection mark in edit mode, and, for
 * videos, a cached cover. A missing cover is decoded on a shared background thread, stored in
 * ThumbLoader, and followed by notifyDataSetChanged, so the next getView finds it. Taps on a cell
 * report the day position, the cell index and the file.
 */
package com.jieli.stream.dv.camaster.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.stream.dv.camaster.MainApplication;
import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.bean.ItemBean;
import com.jieli.stream.dv.camaster.util.AppUtils;
import com.jieli.stream.dv.camaster.util.ThumbLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One row a day: the date, then the day's files in rows of three. A video shows its cover, taken
 * from ThumbLoader's cache or else loaded from its .thumbnail file off the main thread.
 */
public class TimeLineAdapter extends BaseAdapter {
    private final Context context;
    private final List<ItemBean> dataList = new ArrayList<>();
    /**
     * Pending decodes by thumbnail path; getCover and the runnable posted to the main thread add
     * and remove entries, so one path is not queued twice.
     */
    private final Map<String, Future<?>> loadTasks = new HashMap<>();
    /**
     * Static, so one thread serves every adapter and covers decode one at a time in submit order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read only when cells are built, so the list has to be refreshed after setEditMode for the
     * marks to change.
     */
    private boolean editMode;
    private OnSubViewItemClickListener onSubViewItemClickListener;

    public interface OnSubViewItemClickListener {
        void onSubItemClick(int position, int childPosition, FileInfo dataBean);
    }

    public TimeLineAdapter(Context context) {
        this.context = context;
    }

    public void setOnSubViewItemClickListener(OnSubViewItemClickListener listener) {
        onSubViewItemClickListener = listener;
    }

    public void setDataList(List<ItemBean> list) {
        // Appends after the days already held; clear() empties them.
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Cancels the cover loads still pending.
     */
    public void cancelTasks() {
        for (Future<?> task : loadTasks.values()) {
            // Passing true asks to interrupt a decode in progress; a decode that completes anyway
            // still posts and caches its bitmap.
            task.cancel(true);
        }
        loadTasks.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ItemBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so cells never carry views from another day.
        LinearLayout day = new LinearLayout(context);
        day.setOrientation(LinearLayout.VERTICAL);
        TextView date = new TextView(context);
        date.setText(getItem(position).getDate());
        day.addView(date);
        List<FileInfo> files = getItem(position).getFiles();
        LinearLayout row = null;
        for (int i = 0; i < files.size(); i++) {
            // Every third file starts a new row. Each cell has width 0 and weight 1 against a sum
            // of 3, so the columns are equal. Example: 7 files give rows of 3, 3 and 1, with the
            // last row leaving two slots empty.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setWeightSum(3);
                day.addView(row);
            }
            final int childPosition = i;
            final FileInfo file = files.get(i);
            TextView cell = new TextView(context);
            cell.setTag(file);
            cell.setGravity(Gravity.BOTTOM);
            cell.setTextColor(Color.WHITE);
            cell.setBackgroundColor(Color.DKGRAY);
            String name = AppUtils.getDownloadFilename(file);
            // In edit mode the name is prefixed with a mark that differs for selected and
            // unselected files.
            cell.setText(editMode ? (file.isSelected() ? "\u2611 " : "\u2610 ") + name : name);
            if (file.isVideo()) {
                // Null on a cache miss; the cell keeps its gray background until the decode
                // finishes and the list refreshes.
                Bitmap cover = getCover(file);
                if (cover != null) {
                    cell.setBackground(new BitmapDrawable(context.getResources(), cover));
                }
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSubViewItemClickListener != null) {
                        onSubViewItemClickListener.onSubItemClick(position, childPosition, file);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, AppUtils.dp2px(context, 80), 1);
            params.setMargins(3, 3, 3, 3);
            row.addView(cell, params);
        }
        return day;
    }

    private Bitmap getCover(FileInfo file) {
        MainApplication application = MainApplication.getInstance();
        final String path = AppUtils.splicingFilePath(application.getAppName(), application.getUUID(),
                AppUtils.checkCameraDir(file), ".thumbnail") + File.separator + AppUtils.getVideoThumbName(file);
        Bitmap cover = ThumbLoader.getInstance().getBitmap(path);
        // A decode starts only when nothing is cached, none is pending for this path, and the
        // thumbnail file exists; a missing file gives no cover and no task.
        if (cover == null && !loadTasks.containsKey(path) && AppUtils.checkFileExist(path)) {
            loadTasks.put(path, executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapFactory.decodeFile(path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removed even when decoding fails, so a later getView tries the same
                            // file again.
                            loadTasks.remove(path);
                            if (bitmap != null) {
                                ThumbLoader.getInstance().addBitmap(path, bitmap);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }));
        }
        return cover;
    }
}
