/*
 * On create it registers for device notifications and asks the camera to publish its media list.
 * The first list notification starts an HTTP fetch of the normal and lock vf_list.txt files, which
 * are merged, parsed, and only then followed by adding CopyDeviceEmergencyFragment. The activity
 * and that page talk through broadcasts: buttons send "browse_operation" codes, and the page
 * reports selection counts and states that drive the button labels. The public getters and dialog
 * methods expose the shared MediaTask and a waiting dialog to the hosted page.
 */
package com.jieli.stream.dv.camaster.newui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.stream.dv.camaster.MainApplication;
import com.jieli.stream.dv.camaster.R;
import com.jieli.stream.dv.camaster.bean.AllFileListBean;
import com.jieli.stream.dv.camaster.newui.fragment.CopyDeviceEmergencyFragment;
import com.jieli.stream.dv.camaster.task.MediaTask;
import com.jieli.stream.dv.camaster.util.ClientManager;
import com.jieli.stream.dv.camaster.util.Dbug;
import com.jieli.stream.dv.camaster.util.HttpManager;
import com.jieli.stream.dv.camaster.util.json.JSonManager;
import com.jieli.stream.dv.camaster.util.json.listener.OnCompletedListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The album: loads the card's file lists, then shows the locked videos page. Its buttons send the
 * page's operations, and it follows the page's selection count and states.
 */
public class CopyDeviceAlbumActivity extends Activity implements OnNotifyListener, View.OnClickListener {
    private static final String TAG = "CopyDeviceAlbumActivity";
    /**
     * Made once in onCreate and handed out through getMediaTask.
     */
    private MediaTask mediaTask;
    private ProgressDialog waitingDialog;
    private Button editButton;
    private Button selectAllButton;
    private TextView selectedCountText;
    /**
     * Mirror the page's edit and select-all states; they only decide the button labels and which
     * code each button sends.
     */
    private boolean isEditMode;
    private boolean isSelectAll;
    /**
     * Set before the first load, so later list notifications from either camera do not fetch
     * again.
     */
    private boolean isListRequested;

    /**
     * Registered in onCreate and unregistered in onDestroy. The filter has only the select-files
     * and state-change actions, so this activity never receives its own operation broadcasts.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jieli.dv.running2_device_album_select_files".equals(intent.getAction())) {
                selectedCountText.setText(getString(R.string.selected_count, intent.getIntExtra("select_files_num", 0)));
                return;
            }
            // Any other action is a state change: state_type 2 reports select-all, and any other
            // type reports edit mode.
            boolean state = intent.getBooleanExtra("select_state", false);
            if (intent.getIntExtra("state_type", 0) == 2) {
                isSelectAll = state;
            } else if (state) {
                isEditMode = true;
            } else if (isEditMode) {
                // The page reports the edit state off after a batch: edit mode is left here too.
                sendOperation(162);
            }
            updateButtons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_device_album);
        editButton = findViewById(R.id.album_edit);
        selectAllButton = findViewById(R.id.album_select_all);
        selectedCountText = findViewById(R.id.album_selected_count);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        findViewById(R.id.album_download).setOnClickListener(this);
        findViewById(R.id.album_delete).setOnClickListener(this);
        mediaTask = new MediaTask((MainApplication) getApplication());
        IntentFilter filter = new IntentFilter("com.jieli.dv.running2_device_album_select_files");
        filter.addAction("com.jieli.dv.running2_device_album_select_state_change");
        registerReceiver(receiver, filter);
        ClientManager.getClient().registerNotifyListener(this);
        // Only asks the camera to publish its list; the lists themselves are fetched in
        // loadFileLists after the matching notification reaches onNotify.
        ClientManager.getClient().tryToRequestMediaFiles(
                ((MainApplication) getApplication()).getDeviceSettingInfo().getCameraType(), new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        // Code 1 counts as sent; any other code is only logged, and no retry
                        // follows.
                        if (code != 1) {
                            Dbug.e(TAG, "Send failed");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        ClientManager.getClient().unregisterNotifyListener(this);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_edit) {
            // In edit mode the edit button sends 162, which sendOperation also treats as leaving
            // edit mode; otherwise it sends 161.
            sendOperation(isEditMode ? 162 : 161);
        } else if (id == R.id.album_select_all) {
            // Sends 166 when everything is selected, else 165; sendOperation then sets isSelectAll
            // from the code sent.
            sendOperation(isSelectAll ? 166 : 165);
        } else if (id == R.id.album_download) {
            sendOperation(163);
        } else if (id == R.id.album_delete) {
            sendOperation(164);
        }
    }

    /**
     * The page reports no state for the ops it is sent: leaving edit mode and select all or none
     * are followed here.
     */
    private void sendOperation(int op) {
        // Flags change before the broadcast goes out, so the labels update at once rather than
        // waiting for the page. Example: sending 166 sets isSelectAll false, and the button reads
        // select all again.
        if (op == 162) {
            isEditMode = false;
        } else if (op == 165 || op == 166) {
            isSelectAll = op == 165;
        }
        updateButtons();
        Intent intent = new Intent("com.jieli.dv.running2_device_album_operation");
        intent.putExtra("browse_operation", op);
        sendBroadcast(intent);
    }

    private void updateButtons() {
        // Each label names what the next tap will do: cancel while editing, select none while
        // everything is selected.
        editButton.setText(isEditMode ? R.string.cancel : R.string.edit);
        selectAllButton.setText(isSelectAll ? R.string.select_none : R.string.select_all);
    }

    @Override
    public void onNotify(NotifyInfo notifyInfo) {
        // Failed notifications and ones without params are ignored.
        if (notifyInfo.getErrorType() != 0 || notifyInfo.getParams() == null) return;
        String topic = notifyInfo.getTopic();
        // The card counts as present unless the online param is "0": "1" gives true, "0" gives
        // false, and a missing value gives true.
        if ("SD_STATUS".equals(topic)) {
            ((MainApplication) getApplication()).setSdcardExist(!"0".equals(notifyInfo.getParams().get("online")));
        } else if (!isListRequested && ("FORWARD_MEDIA_FILES_LIST".equals(topic) || "BEHIND_MEDIA_FILES_LIST".equals(topic))) {
            // Either camera's list notification starts the load, once per activity; if that load
            // fails, nothing starts it again.
            isListRequested = true;
            loadFileLists();
        }
    }

    /**
     * Fetches the normal and the lock list, merges them as the page does, parses them and only
     * then adds the page, which reads the parsed lists first.
     */
    private void loadFileLists() {
        // Both lists sit on the camera's HTTP server at port 8080: the normal list in folder 1 and
        // the locked one in lock.
        final String url = "http://" + ClientManager.getClient().getAddress() + ":8080/storage/sd1/C/DCIM/";
        HttpManager.downloadFile(url + "1/vf_list.txt", new ListCallback() {
            @Override
            void onList(final String fileJson) {
                // The lock list is fetched only after the normal one arrives, so fileJson is in
                // hand for the merge. A failure at either step ends the chain, and the page is
                // never added.
                HttpManager.downloadFile(url + "lock/vf_list.txt", new ListCallback() {
                    @Override
                    void onList(String lockJson) {
                        Gson gson = new Gson();
                        AllFileListBean listBean = gson.fromJson(fileJson, AllFileListBean.class);
                        // An empty lock file adds nothing; otherwise its entries are appended
                        // after the normal ones.
                        if (!lockJson.isEmpty()) {
                            listBean.getFile_list().addAll(gson.fromJson(lockJson, AllFileListBean.class).getFile_list());
                        }
                        JSonManager.getInstance().parseJSonData(gson.toJson(listBean), new OnCompletedListener<Boolean>() {
                            @Override
                            public void onCompleted(Boolean obj) {
                                // The fetch may finish after the activity is gone, and in that
                                // case the fragment commit is skipped.
                                if (!isDestroyed()) {
                                    getFragmentManager().beginTransaction()
                                            .add(R.id.album_container, new CopyDeviceEmergencyFragment()).commit();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Adapts OkHttp's callback: a 200 response with a body hands its text to onList, and anything
     * else is logged and dropped.
     */
    private abstract static class ListCallback implements Callback {
        abstract void onList(String json);

        @Override
        public void onFailure(Call call, IOException e) {
            // Only logged; onList is not called, so the next step of the chain never runs.
            Dbug.e(TAG, "Error:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                if (response.code() == 200 && response.body() != null) {
                    onList(response.body().string());
                } else {
                    Dbug.e(TAG, "onResponse code = " + response.code());
                }
            } finally {
                // Closed in finally, so the response is released even when onList throws.
                response.close();
            }
        }
    }

    public MediaTask getMediaTask() {
        return mediaTask;
    }

    public Fragment currentFragment() {
        return getFragmentManager().findFragmentById(R.id.album_container);
    }

    public void showWaitingDialog(String message) {
        // One dialog is made lazily and reused. It is not cancelable, so back does not close it;
        // dismissWaitingDialog does.
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setCancelable(false);
        }
        waitingDialog.setMessage(message);
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }
}
