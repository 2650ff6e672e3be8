/*
 * Checks the first page of locked videos, grouped by day and newest first, along with the
 * load-more footer and the empty view.
 */
package com.jieli.stream.dv.camaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.bean.ItemBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AlbumTestBase {

    @Test
    public void showsNewestLockedVideosByDayThenLoadsMore() {
        card(lockNames(20));
        launch();
        List<String> newestFirst = new ArrayList<>();
        // The first page stops at LOCK0003, which is 18 of the 20 locked videos, newest first.
        for (int i = 20; i > 2; i--) {
            newestFirst.add(String.format(LOCK + "LOCK%04d.MOV", i));
        }
        assertEquals(newestFirst, shown());
        for (int i = 0; i < adapter().getCount(); i++) {
            ItemBean day = adapter().getItem(i);
            for (FileInfo file : day.getFiles()) {
                // Every file sits under the day of its start time, formatted as yyyy-MM-dd.
                assertEquals(day.getDate(), String.format("%tF", file.getStartTime()));
            }
        }
        assertEquals(View.GONE, page.getView().findViewById(R.id.view_empty).getVisibility());

        page.getView().findViewById(R.id.device_emergency_footer).performClick();
        // Advances the paused main-looper clock by 1.5 s so the delayed load-more work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(20, shown().size());
        // The second page adds the last two, so the oldest video ends the list.
        assertEquals(LOCK + "LOCK0001.MOV", shown().get(19));

        page.getView().findViewById(R.id.device_emergency_footer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A further load with nothing left only shows a toast.
        assertEquals(activity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsEmptyViewWithoutLockedVideos() {
        card();
        launch();
        assertTrue(shown().isEmpty());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.view_empty).getVisibility());
    }
}
