/*
 * Static helpers shared by the screens: pixel sizes, the phone-side folder tree (external
 * storage/app/uuid/front or rear/...), file names derived from a FileInfo's server path, grouping
 * files into days, and saving bitmaps as JPEG.
 */
package com.jieli.stream.dv.camaster.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.bean.ItemBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The folder external storage/appName/uuid/cameraDir/name, made if missing.
     */
    public static String splicingFilePath(String appName, String uuid, String cameraDir, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                appName + File.separator + uuid + File.separator + cameraDir + File.separator + name);
        // A failed mkdirs is only logged; the path is still returned.
        if (!dir.exists() && !dir.mkdirs()) {
            Dbug.e("AppUtils", "Cannot make " + dir);
        }
        return dir.getPath();
    }

    /**
     * The phone's folder for a camera: 1 is the front camera, 2 the rear one.
     */
    public static String getMediaDirectory(int cameraType) {
        // Any value other than 2, including 0, maps to front.
        return cameraType == 2 ? "rear" : "front";
    }

    public static String checkCameraDir(FileInfo info) {
        return getMediaDirectory(info.getCameraType());
    }

    public static String getDownloadFilename(FileInfo info) {
        // The last segment of the server path, e.g. /DCIM/1/a.mov gives a.mov.
        return new File(info.getPath()).getName();
    }

    public static String getVideoThumbName(FileInfo info) {
        // Appends .jpg to the full name, e.g. a.mov.jpg.
        return getDownloadFilename(info) + ".jpg";
    }

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Groups the files, in their order, into one ItemBean a day.
     */
    public static List<ItemBean> convertDataList(List<FileInfo> files) {
        List<ItemBean> days = new ArrayList<>();
        if (files == null) return days;
        // Dates are formatted in the phone's default time zone.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ItemBean day = null;
        for (FileInfo info : files) {
            String date = dayFormat.format(info.getStartTime().getTime());
            // Only neighbouring files merge: days A, A, B, A give three ItemBeans, so the input
            // needs to be in time order for one row per day.
            if (day == null || !day.getDate().equals(date)) {
                day = new ItemBean(date);
                days.add(day);
            }
            day.getFiles().add(info);
        }
        return days;
    }

    public static boolean bitmapToFile(Bitmap bitmap, String path, int quality) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Returns compress's result; an IOException while opening or closing the file gives
            // false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Dbug.e("AppUtils", "-bitmapToFile- " + e);
            return false;
        }
    }
}
