/*
 * Checks downloading the selected locked videos to the phone's Download folder. Files go one after
 * another, a failing file is retried and then skipped, and cancelling removes the partial file.
 * Every batch ends with the selection cleared, edit mode left and the wait dialog gone.
 */
package com.jieli.stream.dv.camaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import com.jieli.stream.dv.camaster.newui.dialog.NewDownloadDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AlbumTestBase {

    /**
     * Expects card to have been called first; launches, enters edit mode, taps each name and then
     * presses download.
     */
    private void selectAndDownload(String... names) {
        launch();
        click(R.id.album_edit);
        for (String name : names) {
            tap(LOCK + name);
        }
        click(R.id.album_download);
    }

    private boolean batchEnded() {
        // The three signs that a batch has ended, whatever its outcome.
        return text(R.id.album_selected_count).equals("0 selected") && !adapter().isEditMode()
                && activity.getFragmentManager().findFragmentByTag("wait_dialog") == null;
    }

    @Test
    public void downloadsSelectedFilesOneAtATimeThenLeavesEditMode() throws Exception {
        card(lockNames(2));
        files.put(LOCK + "LOCK0001.MOV", new MockResponse().setBody("first video"));
        files.put(LOCK + "LOCK0002.MOV", new MockResponse().setBody("second video"));
        selectAndDownload("LOCK0001.MOV", "LOCK0002.MOV");
        waitFor(this::batchEnded);
        assertEquals("first video", new String(Files.readAllBytes(phoneFile("Download", "LOCK0001.MOV").toPath()), StandardCharsets.UTF_8));
        assertEquals("second video", new String(Files.readAllBytes(phoneFile("Download", "LOCK0002.MOV").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailingFileIsTriedThreeTimesThenSkipped() throws Exception {
        card(lockNames(2));
        files.put(LOCK + "LOCK0001.MOV", new MockResponse().setResponseCode(500));
        files.put(LOCK + "LOCK0002.MOV", new MockResponse().setBody("second video"));
        selectAndDownload("LOCK0001.MOV", "LOCK0002.MOV");
        waitFor(this::batchEnded);
        // requested logs every request for the path, so the file that answers 500 is asked for
        // exactly three times.
        assertEquals(3, Collections.frequency(requested, LOCK + "LOCK0001.MOV"));
        assertFalse(phoneFile("Download", "LOCK0001.MOV").exists());
        // The failing file does not stop the batch: the next one is still downloaded.
        assertArrayEquals("second video".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(phoneFile("Download", "LOCK0002.MOV").toPath()));
    }

    @Test
    public void cancelDuringASlowDownloadLeavesNoFileAndEndsTheBatch() {
        card(lockNames(1));
        files.put(LOCK + "LOCK0001.MOV", new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
                .throttleBody(4096, 100, TimeUnit.MILLISECONDS));
        selectAndDownload("LOCK0001.MOV");
        NewDownloadDialog dialog = (NewDownloadDialog) activity.getFragmentManager().findFragmentByTag("wait_dialog");
        // Waits for some progress, so the cancel hits a transfer that is already running.
        waitFor(() -> ((ProgressBar) dialog.getDialog().findViewById(android.R.id.progress)).getProgress() > 0);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(this::batchEnded);
        // Polled, because the partial file may be removed after the batch already looks ended.
        waitFor(() -> !phoneFile("Download", "LOCK0001.MOV").exists());
        assertNull(activity.getFragmentManager().findFragmentByTag("wait_dialog"));
    }

    @Test
    public void downloadWithNothingSelectedToasts() {
        card(lockNames(1));
        // With no names, download is pressed with nothing selected.
        selectAndDownload();
        assertEquals(activity.getString(R.string.selected_file_empty_tip), ShadowToast.getTextOfLatestToast());
    }
}
