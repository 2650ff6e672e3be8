/*
 * Checks deleting locked videos in edit mode: the page deletes the selected files one camera
 * notification at a time, then updates its list and count and keeps its copy of the file list in
 * step.
 */
package com.jieli.stream.dv.camaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.util.ClientManager;
import com.jieli.stream.dv.camaster.util.json.JSonManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DeleteTest extends AlbumTestBase {

    /**
     * Twenty locked videos, with the two newest selected in edit mode.
     */
    private void selectTwoOfTwenty() {
        card(lockNames(20));
        launch();
        click(R.id.album_edit);
        tap(LOCK + "LOCK0020.MOV");
        tap(LOCK + "LOCK0019.MOV");
    }

    @Test
    public void deletesTheSelectedFilesOneNotificationAtATime() throws Exception {
        selectTwoOfTwenty();
        List<String> left = new ArrayList<>(shown());
        left.removeAll(List.of(LOCK + "LOCK0020.MOV", LOCK + "LOCK0019.MOV"));
        click(R.id.album_delete);
        // The progress dialog must have been made with the deleting message and closed again once
        // the batch finished.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.deleting_tip), shadowOf(waiting).getMessage().toString());
        assertFalse(waiting.isShowing());
        // 16 is the 18 shown before, minus the two deleted.
        assertEquals(left.subList(0, 16), shown().subList(0, 16));
        assertEquals("0 selected", text(R.id.album_selected_count));
        assertFalse(adapter().isEditMode());

        // msgContent holds the page's updated file list; parsing it yields the 2 normal videos
        // plus the 18 remaining locked ones, 20 in all.
        JSonManager.getInstance().parseJSonData((String) pageField("msgContent"), obj -> { });
        List<String> described = new ArrayList<>();
        for (FileInfo info : JSonManager.getInstance().getInfoList()) {
            described.add(info.getPath());
        }
        assertEquals(20, described.size());
        assertFalse(described.contains(LOCK + "LOCK0020.MOV") || described.contains(LOCK + "LOCK0019.MOV"));
    }

    @Test
    public void anErrorNotificationEndsTheBatch() throws Exception {
        selectTwoOfTwenty();
        // performClick without idling, then one main-looper task at a time, so the dialog is
        // caught showing before the batch can finish.
        activity.findViewById(R.id.album_delete).performClick();
        while (ShadowDialog.getLatestDialog() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // A FILES_DELETE with code 1 ends the batch: the dialog closes and the selection is
        // dropped.
        ClientManager.getClient().dispatchNotify(new NotifyInfo("FILES_DELETE", 1, Collections.emptyMap()));
        assertFalse(waiting.isShowing());
        assertTrue(((List<?>) pageField("selectedList")).isEmpty());
    }

    @Test
    public void aRepeatedDeleteNotificationChangesNothing() {
        selectTwoOfTwenty();
        NotifyInfo deleted = new NotifyInfo("FILES_DELETE", 0, Collections.singletonMap("path", LOCK + "LOCK0020.MOV"));
        ClientManager.getClient().dispatchNotify(deleted);
        idle();
        List<String> after = shown();
        assertEquals("1 selected", text(R.id.album_selected_count));
        // The same path again must not remove another file, lower the count or leave edit mode.
        ClientManager.getClient().dispatchNotify(deleted);
        idle();
        assertEquals(after, shown());
        assertEquals("1 selected", text(R.id.album_selected_count));
        assertTrue(adapter().isEditMode());
    }
}
