/*
 * Uses Robolectric to check how the album handles a tap on a listed lock file. When no downloaded
 * copy is present, the tap starts PlaybackActivity for that file, and the result coming back makes
 * the album reload its lists. When a file has first been written for it under the phone's Download
 * folder, the tap starts no activity at all.
 */
package com.jieli.stream.dv.camaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.ui.activity.PlaybackActivity;

import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlaybackTest extends AlbumTestBase {

    @Test
    public void aTapPlaysTheFileAndTheReturnRefreshesTheList() {
        card(lockNames(2));
        launch();
        tap(LOCK + "LOCK0001.MOV");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LOCK + "LOCK0001.MOV", ((FileInfo) started.getSerializableExtra("file_info")).getPath());

        // Builds the player from the very intent the album started, so it reads the same file_info
        // extra checked above.
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, started).setup().get();
        assertEquals("LOCK0001.MOV", ((TextView) playback.findViewById(R.id.playback_name)).getText().toString());
        // The video is streamed from the camera's HTTP address joined with the file's full card
        // path, while the title shows only the bare name.
        assertEquals("http://127.0.0.1:8080" + LOCK + "LOCK0001.MOV",
                shadowOf((VideoView) playback.findViewById(R.id.playback_video)).getVideoURIString());

        // Serving three names instead of two lets the refreshed list be told apart from the first
        // one, and clearing the recorded requests keeps the check below to what the return
        // triggers.
        files.put(LOCK + "vf_list.txt", new MockResponse().setBody(list(LOCK, lockNames(3))));
        requested.clear();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> shown().size() == 3);
        // The added LOCK0003.MOV is expected at the top of the reloaded list.
        assertEquals(LOCK + "LOCK0003.MOV", shown().get(0));
        // The return reloads the normal folder's list too, not only the lock folder's.
        assertTrue(requested.contains(NORMAL + "vf_list.txt"));
    }

    @Test
    public void aTapOnADownloadedFileStartsNothing() throws Exception {
        Files.write(phoneFile("Download", "LOCK0001.MOV").toPath(), new byte[]{1});
        card(lockNames(2));
        launch();
        tap(LOCK + "LOCK0001.MOV");
        // Null means the tap started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
