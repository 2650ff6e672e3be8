package com.jieli.stream.dv.camaster.ui.activity;

import android.app.Activity;

/**
 * Nothing starts this screen yet.
 */
public class PlaybackDialogActivity extends Activity {
}
