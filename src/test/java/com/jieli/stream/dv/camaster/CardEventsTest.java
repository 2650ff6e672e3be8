/*
 * Checks how the album page reacts to camera notifications and app broadcasts: formatting or
 * removing the card closes it, a language change resets its texts, and a destroyed page drops its
 * receivers.
 */
package com.jieli.stream.dv.camaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.stream.dv.camaster.util.ClientManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

public class CardEventsTest extends AlbumTestBase {

    @Test
    public void formatClosesThePage() {
        card(lockNames(2));
        launch();
        // The assertion follows with no idling, so the page must react while the notification is
        // dispatched.
        ClientManager.getClient().dispatchNotify(new NotifyInfo("FORMAT", 0, Collections.emptyMap()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCardGoingOfflineClosesThePage() {
        card(lockNames(2));
        launch();
        ClientManager.getClient().dispatchNotify(new NotifyInfo("SD_STATUS", 0, Collections.singletonMap("online", "1")));
        // Online "1" keeps the page open; only "0" closes it and clears the application's card
        // flag.
        assertFalse(activity.isFinishing());
        ClientManager.getClient().dispatchNotify(new NotifyInfo("SD_STATUS", 0, Collections.singletonMap("online", "0")));
        assertTrue(activity.isFinishing());
        assertFalse(MainApplication.getInstance().isSdcardExist());
    }

    @Test
    public void aLanguageChangeResetsTheEmptyText() {
        card();
        launch();
        TextView tips = page.getView().findViewById(R.id.text_empty_tips);
        // The stale text shows that the broadcast, and not the page's start, sets the tip again.
        tips.setText("old language");
        activity.sendBroadcast(new Intent("com.jieli.dv.running2_language_change"));
        idle();
        assertEquals(activity.getString(R.string.no_data_tip), tips.getText().toString());
    }

    @Test
    public void aCardTakenOutDuringPlaybackEmptiesTheListOnLoadMore() {
        card(lockNames(20));
        launch();
        tap(LOCK + "LOCK0020.MOV");
        MainApplication.getInstance().setSdcardExist(false);
        // Returns from the activity the tap started, with the card already marked absent before
        // the page sees the result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        page.getView().findViewById(R.id.device_emergency_footer).performClick();
        // The load-more then finds no card and clears the list instead of adding the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void aClosedPageHearsNoMoreBroadcasts() {
        card(lockNames(2));
        launch();
        Intent refresh = new Intent("com.jieli.dv.running2_device_album_play_back_refresh");
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(refresh));
        // The controller is nulled so that stopCamera skips an activity that is already destroyed.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(refresh));
    }
}
