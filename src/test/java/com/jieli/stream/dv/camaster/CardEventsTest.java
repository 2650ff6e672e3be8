package com.jieli.stream.dv.camaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.stream.dv.camaster.util.ClientManager;

import java.util.Collections;

import org.junit.Test;

public class CardEventsTest extends AlbumTestBase {

    @Test
    public void formatClosesThePage() {
        card(lockNames(2));
        launch();
        ClientManager.getClient().dispatchNotify(new NotifyInfo("FORMAT", 0, Collections.emptyMap()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCardGoingOfflineClosesThePage() {
        card(lockNames(2));
        launch();
        ClientManager.getClient().dispatchNotify(new NotifyInfo("SD_STATUS", 0, Collections.singletonMap("online", "1")));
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
        tips.setText("old language");
        activity.sendBroadcast(new Intent("com.jieli.dv.running2_language_change"));
        idle();
        assertEquals(activity.getString(R.string.no_data_tip), tips.getText().toString());
    }
}
