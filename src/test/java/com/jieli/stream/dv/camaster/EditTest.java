/*
 * Checks edit mode on the album page: entering and leaving it, toggling files by tapping their
 * cells, the selected count, and the select-all button that switches with the selection.
 */
package com.jieli.stream.dv.camaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditTest extends AlbumTestBase {

    private boolean marked(String path) {
        // A selected cell's text starts with this mark.
        return cell(path).getText().toString().startsWith("\u2611");
    }

    @Test
    public void tapsInEditModeToggleFilesAndCount() {
        card(lockNames(20));
        launch();
        click(R.id.album_edit);
        assertTrue(adapter().isEditMode());
        // In edit mode, the edit button offers cancel.
        assertEquals(activity.getString(R.string.cancel), text(R.id.album_edit));
        tap(LOCK + "LOCK0020.MOV");
        tap(LOCK + "LOCK0019.MOV");
        assertEquals("2 selected", text(R.id.album_selected_count));
        assertTrue(marked(LOCK + "LOCK0020.MOV") && marked(LOCK + "LOCK0019.MOV"));
        // A second tap on the same file deselects it.
        tap(LOCK + "LOCK0020.MOV");
        assertEquals("1 selected", text(R.id.album_selected_count));
        assertFalse(marked(LOCK + "LOCK0020.MOV"));
        click(R.id.album_edit);
        assertFalse(adapter().isEditMode());
    }

    @Test
    public void selectAllCoversTheWholeListAndDeselectAllClears() {
        card(lockNames(20));
        launch();
        click(R.id.album_edit);
        click(R.id.album_select_all);
        // Select all counts all 20 locked videos, even though only the first 18 are shown before
        // loading more.
        assertEquals("20 selected", text(R.id.album_selected_count));
        assertEquals(activity.getString(R.string.select_none), text(R.id.album_select_all));
        assertTrue(marked(LOCK + "LOCK0003.MOV"));
        // Pressed again, the button clears the selection.
        click(R.id.album_select_all);
        assertEquals("0 selected", text(R.id.album_selected_count));
        assertFalse(marked(LOCK + "LOCK0003.MOV"));
    }

    @Test
    public void theTapThatCompletesTheListSetsSelectAllAndAnUntapClearsIt() {
        card(lockNames(2));
        launch();
        click(R.id.album_edit);
        tap(LOCK + "LOCK0001.MOV");
        assertEquals(activity.getString(R.string.select_all), text(R.id.album_select_all));
        tap(LOCK + "LOCK0002.MOV");
        // Selecting the last unselected file by hand switches the button as well.
        assertEquals(activity.getString(R.string.select_none), text(R.id.album_select_all));
        tap(LOCK + "LOCK0001.MOV");
        assertEquals(activity.getString(R.string.select_all), text(R.id.album_select_all));
    }

    @Test
    public void editWithoutLockedVideosToastsAndStaysOut() {
        card();
        launch();
        click(R.id.album_edit);
        // With no locked videos, edit only shows a toast and the button keeps its edit label.
        assertEquals(activity.getString(R.string.no_data_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(adapter().isEditMode());
        assertEquals(activity.getString(R.string.edit), text(R.id.album_edit));
    }
}
