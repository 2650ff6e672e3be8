/*
 * Opens one camera file for playback. It reads the FileInfo extra, titles the screen with the file
 * name, and streams the file's server URL into a VideoView with standard controls.
 */
package com.jieli.stream.dv.camaster.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jieli.stream.dv.camaster.R;
import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.util.AppUtils;
import com.jieli.stream.dv.camaster.util.ClientManager;

/**
 * Plays the file given as "file_info" from the camera's HTTP server.
 */
public class PlaybackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        FileInfo info = (FileInfo) getIntent().getSerializableExtra("file_info");
        // Without the extra there is nothing to play, so the screen closes at once.
        if (info == null) {
            finish();
            return;
        }
        TextView name = findViewById(R.id.playback_name);
        name.setText(AppUtils.getDownloadFilename(info));
        VideoView videoView = findViewById(R.id.playback_video);
        videoView.setMediaController(new MediaController(this));
        // Same URL form as MediaTask's download: host, port 8080, then the file's server path.
        videoView.setVideoURI(Uri.parse("http://" + ClientManager.getClient().getAddress() + ":8080" + info.getPath()));
        videoView.start();
    }
}
