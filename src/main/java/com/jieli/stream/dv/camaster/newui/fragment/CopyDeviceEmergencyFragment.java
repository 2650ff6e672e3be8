/*
 * Lists the device's locked videos in a paged timeline, lets the user select them for batch
 * download or delete, and fetches and caches a cover thumbnail for each video. A listing JSON
 * reaches tryToParseData in one of two ways: from JSonManager's cached description, or from two
 * list files downloaded over HTTP and merged. Parsing sorts the locked videos newest first,
 * requests covers and shows the first 18 rows. Commands from the hosting activity arrive as
 * broadcasts. Results come back as device notifications in onNotify and as MediaTask messages on
 * mHandler. Cover frames arrive in onFrame and are paired in order with the files queued in
 * thumbList, then decoded and saved on SaveVideoThumb threads.
 */
package com.jieli.stream.dv.camaster.newui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.OnFrameListener;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;
import com.jieli.stream.dv.camaster.R;
import com.jieli.stream.dv.camaster.bean.AllFileListBean;
import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.bean.ItemBean;
import com.jieli.stream.dv.camaster.bean.MediaTaskInfo;
import com.jieli.stream.dv.camaster.newui.activity.CopyDeviceAlbumActivity;
import com.jieli.stream.dv.camaster.newui.dialog.NewDownloadDialog;
import com.jieli.stream.dv.camaster.task.MediaTask;
import com.jieli.stream.dv.camaster.ui.activity.PlaybackActivity;
import com.jieli.stream.dv.camaster.ui.activity.PlaybackDialogActivity;
import com.jieli.stream.dv.camaster.ui.adapter.TimeLineAdapter;
import com.jieli.stream.dv.camaster.ui.base.BaseFragment;
import com.jieli.stream.dv.camaster.ui.widget.pullrefreshview.layout.BaseFooterView;
import com.jieli.stream.dv.camaster.ui.widget.pullrefreshview.view.ExpandFooterView;
import com.jieli.stream.dv.camaster.util.AppUtils;
import com.jieli.stream.dv.camaster.util.ClientManager;
import com.jieli.stream.dv.camaster.util.Dbug;
import com.jieli.stream.dv.camaster.util.HttpManager;
import com.jieli.stream.dv.camaster.util.ThumbLoader;
import com.jieli.stream.dv.camaster.util.ThumbnailManager;
import com.jieli.stream.dv.camaster.util.ToastUtil;
import com.jieli.stream.dv.camaster.util.json.JSonManager;
import com.jieli.stream.dv.camaster.util.json.listener.OnCompletedListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Acts as the footer's load-more listener, the timeline adapter's item-click listener, the device
 * notification listener and the cover frame receiver, so every one of these callbacks shares the
 * list and selection fields below.
 */
public class CopyDeviceEmergencyFragment extends BaseFragment
        implements BaseFooterView.OnLoadListener, TimeLineAdapter.OnSubViewItemClickListener,
        OnNotifyListener, OnFrameListener {

    /**
     * Posted by onLoad after a 1500 ms delay; the handler then shows the next page of 18 rows.
     */
    private final static int MSG_LOAD_DATA = 0x101;
    /**
     * Posted 100 ms after the view is built to request the media file list. An arg1 of 1 first
     * interrupts the running thumbnail save threads.
     */
    private final static int MSG_LOAD_DEV_THUMBS = 0x0A02;
    private ListView mListView;
    private TimeLineAdapter mAdapter;
    /**
     * The rows currently shown. It is either the whole of videoInfoList or a subList view of its
     * head, and its size is the offset where the next page starts.
     */
    private List<FileInfo> dataList;
    /**
     * Locked videos sorted newest first. Paging, selection, lookup by path and removal all work on
     * this list.
     */
    private List<FileInfo> videoInfoList;
    /**
     * Files picked in edit mode. During a batch download it also serves as the task queue: index 0
     * is the file being processed, and it is removed only when its task ends.
     */
    private List<FileInfo> selectedList = new ArrayList<>();
    /**
     * Every file from the last parse. FILES_DELETE removes entries here too, so that msgContent
     * can be rebuilt as JSON without the deleted file.
     */
    private List<FileInfo> allInfoList;
    /**
     * Video files whose covers were requested, in request order. Each cover that arrives, or that
     * fails, takes the head entry, so the order must match the device's reply order.
     */
    private List<FileInfo> thumbList;
    private String msgContent;
    /**
     * Consecutive failures of the current head task, reset on success or after the file is
     * dropped.
     */
    private int retryNum;
    private ExpandFooterView footerView;
    /**
     * Set while a load-more is pending, so a second pull does not queue another page.
     */
    private boolean isLoading;
    /**
     * True only while a batch download runs. handlerTaskList does nothing while it is false, and
     * onStop and leaving edit mode clear it.
     */
    private boolean isOpenTask;
    /**
     * Set after returning from playback or on a playback-refresh broadcast. Only then do the
     * file-list notifications trigger a download of the listing files.
     */
    private boolean isPlayBack = false;
    private DeviceEmergencyBroadCast mReceiver;
    private MediaTask videoTask;
    /**
     * Operation code of the current batch, compared with 164 when leaving edit mode and reset to 0
     * afterwards.
     */
    private int mOp;
    /**
     * Tracks whether every locked video is selected, so the select-all state is broadcast only
     * when it actually flips.
     */
    private boolean isSelectAll;
    private String downloadDir;
    private NewDownloadDialog downloadDialog;
    private LinearLayout emptyView;
    private CopyDeviceAlbumActivity copyDeviceAlbumActivity;

    /**
     * Pixel size of a cover thumbnail, computed in onActivityCreated for a three-column grid.
     */
    private int viewWidth, viewHeight;
    private VideoThumbnail mVideoThumbnail;
    private FrameCodec mFrameCodec = null;
    /**
     * Live SaveVideoThumb threads. A concurrent set is needed because threads remove themselves
     * while cancelSaveThread may be iterating on the main thread.
     */
    private Set<SaveVideoThumb> collections;
    /**
     * Camera type sent with the media file request. It is replaced from the device settings before
     * each request.
     */
    private int mCameraType = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.copy_fragment_device_emergency, container, false);
        mListView = view.findViewById(R.id.device_emergency_view);
        emptyView = view.findViewById(R.id.view_empty);
        footerView = view.findViewById(R.id.device_emergency_footer);
        footerView.setOnLoadListener(this);
        if (mHandler != null) {
            // The listing request goes through the handler with arg1 0, so no save threads are
            // cancelled on first load.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS,0, 0),100);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) return;
        copyDeviceAlbumActivity = (CopyDeviceAlbumActivity) getActivity();
        collections = new CopyOnWriteArraySet<>();
        // Screen width minus four 3dp gaps, split over three columns. Example: a 1080 px screen at
        // 3x density gives (1080 - 4*9) / 3 = 348 px.
        viewWidth = (AppUtils.getScreenWidth(getActivity()) - AppUtils.dp2px(getActivity(), 3) * 4) / 3;
        // Height keeps an 11:16 ratio with integer math: 348 * 11 / 16 = 239 px.
        viewHeight = viewWidth * 11 / 16;
        // Built once here from the app's camera directory when the UUID is known. Click handling
        // and cancelLoading can build it later from a file's own camera directory instead.
        if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
            downloadDir = AppUtils.splicingFilePath(mApplication.getAppName(),
                    mApplication.getUUID(), mApplication.getCameraDir(), "Download");
        }
        mAdapter = new TimeLineAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.setOnSubViewItemClickListener(this);
        if (mReceiver == null) {
            mReceiver = new DeviceEmergencyBroadCast();
        }
        // The receiver listens for album operations, language changes and playback refresh
        // requests, and onDetach unregisters it.
        IntentFilter filter = new IntentFilter("com.jieli.dv.running2_device_album_operation");
        filter.addAction("com.jieli.dv.running2_language_change");
        filter.addAction("com.jieli.dv.running2_device_album_play_back_refresh");
        getActivity().registerReceiver(mReceiver, filter);
        // The cached description is parsed at once, so the list can show before the device answers
        // the listing request.
        msgContent = JSonManager.getInstance().getVideosDescription();
        tryToParseData(msgContent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Device notifications are received only between onStart and onStop.
        ClientManager.getClient().registerNotifyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;
        // The media task belongs to the activity. It reports to this fragment's handler only when
        // this page is the current one, so download results and progress land in mHandler.
        if (videoTask == null) {
            videoTask = copyDeviceAlbumActivity.getMediaTask();
            if (videoTask != null && copyDeviceAlbumActivity.currentFragment()instanceof CopyDeviceEmergencyFragment) {
                videoTask.setUIHandler(mHandler);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping resets the load and batch flags, cancels adapter and thumbnail work, closes the
        // cover stream and detaches the shared task. A later onResume therefore starts from a
        // clean state.
        isLoading = false;
        isOpenTask = false;
        if (mAdapter != null) {
            mAdapter.cancelTasks();
        }
        cancelSaveThread();
        if (mFrameCodec != null) {
            // The codec is recreated lazily by onFrame when the next non-AVI frame arrives.
            mFrameCodec.destroy();
            mFrameCodec = null;
        }
        if (mVideoThumbnail != null) {
            if (!mVideoThumbnail.close()) {
                Dbug.w(TAG, "Close Video thumbnail failed");
            }
        }
        mHandler.removeMessages(MSG_LOAD_DEV_THUMBS);
        if (videoTask != null) {
            // Detaching the handler means task messages arriving while stopped are not delivered
            // here.
            videoTask.setUIHandler(null);
            videoTask = null;
        }
        ClientManager.getClient().unregisterNotifyListener(this);
    }

    @Override
    public void onDetach() {
        // The waiting dialog is closed so it does not outlive the page.
        copyDeviceAlbumActivity.dismissWaitingDialog();
        if (mReceiver != null) {
            // Registered in onActivityCreated.
            getActivity().unregisterReceiver(mReceiver);
        }
        if (mAdapter != null) {
            mAdapter.cancelTasks();
            mAdapter = null;
        }
        if (mHandler != null) {
            // Pending paging and listing messages are dropped, since the handler would otherwise
            // touch views after detach.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    @Override
    public void onLoad(BaseFooterView baseFooterView) {
        // Loads only when no load is pending. Replacing any queued MSG_LOAD_DATA keeps repeated
        // pulls to a single delayed page.
        if (mHandler != null && !isLoading) {
            isLoading = true;
            if (mAdapter != null && mAdapter.getCount() > 0) {
                mHandler.removeMessages(MSG_LOAD_DATA);
                mHandler.sendEmptyMessageDelayed(MSG_LOAD_DATA, 1500);
            } else {
                // With nothing shown there is no next page, so the footer is stopped at once.
                ToastUtil.showToastShort(getString(R.string.no_more_data));
                stopLoad();
            }
        }
    }

    /**
     * Must run after each load attempt, or isLoading stays true and further pulls are ignored.
     */
    private void stopLoad() {
        if (footerView != null) {
            footerView.stopLoad();
        }
        isLoading = false;
    }

    @Override
    public void onSubItemClick(int position, int childPosition, FileInfo dataBean) {
        if (dataBean == null || mAdapter == null) return;
        if (videoInfoList == null) return;
        if (mAdapter.isEditMode()) {
            dataBean.setSelected(!dataBean.isSelected());
            if (dataBean.isSelected()) {
                // Guards against adding the same file twice, which would break the count compared
                // below.
                if (!selectedList.contains(dataBean)) {
                    selectedList.add(dataBean);
                }
                if (!isSelectAll) {
                    // Select-all turns on when the counts meet. Example: with 5 locked videos,
                    // selecting the fifth makes 5 == 5 and broadcasts true.
                    if (selectedList.size() == videoInfoList.size()) {
                        isSelectAll = true;
                        // State type 2 carries the select-all flag; type 1 is used for the
                        // edit-mode state.
                        sendStateChange(2, true);
                    }
                }
            } else {
                selectedList.remove(dataBean);
                if (isSelectAll) {
                    isSelectAll = false;
                    sendStateChange(2, false);
                }
            }
            // The selection count is broadcast after every toggle, including when it drops to
            // zero.
            sendMsg(selectedList.size());
            mAdapter.notifyDataSetChanged();
        } else {
            if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
                String cameraDir = AppUtils.checkCameraDir(dataBean);
                downloadDir = AppUtils.splicingFilePath(mApplication.getAppName(),
                        mApplication.getUUID(), cameraDir, "Download");
            }
            // The local copy is looked up by downloadDir plus the name a download would give this
            // file.
            String path = downloadDir + File.separator + AppUtils.getDownloadFilename(dataBean);
            if (!AppUtils.checkFileExist(path)) {
                goToPlayBack(dataBean);
            }
        }
    }

    private void tryToParseData(String jSonData) {
        // An empty description leaves the current list untouched.
        if (TextUtils.isEmpty(jSonData)) return;
        // Parsing completes through a callback; the lists are then read back from JSonManager
        // rather than passed in.
        JSonManager.getInstance().parseJSonData(jSonData, new OnCompletedListener<Boolean>() {
            @Override
            public void onCompleted(Boolean obj) {
                if (obj) {
                    msgContent = JSonManager.getInstance().getVideosDescription();
                    videoInfoList = JSonManager.getInstance().getLockVideoInfoList();
                    allInfoList = JSonManager.getInstance().getInfoList();
                    if (videoInfoList != null && videoInfoList.size() > 0) {
                        // FileComparator puts the newest start time first, so page one holds the
                        // latest recordings.
                        Collections.sort(videoInfoList, new FileComparator());
                        if (dataList != null) {
                            dataList.clear();
                        }
                        if (mAdapter != null) {
                            mAdapter.clear();
                        }
                        // Covers are requested for all locked videos, not just the first page,
                        // while only 18 rows are drawn.
                        requestVideoThumbnail(videoInfoList);
                        loadMoreData(0, 18);
                    } else {
                        // With no locked videos, the adapter is cleared and given the converted
                        // list, so an earlier listing does not stay on screen, and the empty view
                        // shows.
                        List<ItemBean> list = AppUtils.convertDataList(videoInfoList);
                        mAdapter.clear();
                        mListView.setAdapter(mAdapter);
                        mAdapter.setDataList(list);
                        mAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                        Dbug.e(TAG, "-tryToParseData- parseJSonData videoInfoList is null!!!");
                    }
                } else {
                    // A failed parse keeps whatever was shown before.
                    Dbug.e(TAG, "-tryToParseData- parseJSonData failed!!!");
                }
            }
        });
    }

    /**
     * Shows the first start + perPager files, rebuilding the whole adapter each time. Example with
     * 40 files: start 18 gives limits 22 > 18, so rows 0–35 show; start 36 gives limits 4, so all
     * 40 show; start 40 gives limits 0 and a no-more-data toast.
     */
    private void loadMoreData(int start, int perPager) {
        // A null or empty list clears the adapter and shows the empty view.
        if (videoInfoList == null || videoInfoList.size() <= 0) {
            List<ItemBean> list = AppUtils.convertDataList(videoInfoList);
            mAdapter.clear();
            mListView.setAdapter(mAdapter);
            mAdapter.setDataList(list);
            mAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        int total = videoInfoList.size();
        Dbug.w(TAG, "-loadMoreData- total size : " + total + ", startOffset = " + start);
        int limits = total - start;
        emptyView.setVisibility(View.GONE);
        if (limits > 0) {
            if (limits > perPager) {
                // subList returns a view backed by videoInfoList, so dataList must be reassigned
                // after any removal from videoInfoList before it is read again.
                dataList = videoInfoList.subList(0, start + perPager);
            } else {
                dataList = videoInfoList;
            }
            Dbug.w(TAG, "-loadMoreData- dataList size : " + dataList.size());
            List<ItemBean> list = AppUtils.convertDataList(dataList);
            // The converted rows replace the adapter's contents instead of being appended.
            if (list != null) {
                if (mAdapter == null) {
                    mAdapter = new TimeLineAdapter(getActivity());
                }
                mListView.setAdapter(mAdapter);
                mAdapter.clear();
                mAdapter.setDataList(list);
            }
        } else if (limits == 0) {
            if (total == 0) {
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                emptyView.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showToastShort(getString(R.string.no_more_data));
            }
        }
    }

    /**
     * Drives the batch queue. A success removes the finished head, and a failure may retry it.
     * Either way the new head is started with the same op, and an empty queue broadcasts edit
     * state off.
     */
    private void handlerTaskList(int op, boolean result) {
        // Runs only while a batch is open, so late task results after cancel or stop are ignored.
        if (selectedList != null && isOpenTask) {
            mOp = op;
            int size = selectedList.size();
            if (result) {
                if (size > 0) {
                    // Only a success removes the head. While a task runs, its file stays at index
                    // 0, where cancelLoading finds it.
                    FileInfo info = selectedList.remove(0);
                    // 164: delete operation
                    if (mOp == 164){
                        updateDeleteUI(info);
                    }
                }
                retryNum = 0;
            } else {
                retryNum += 1;
                // A failure leaves the head file in place so it is started again. On the third
                // failure in a row it is dropped and the counter reset. The call that opens a
                // batch passes false with the counter at -1, so it counts no failure.
                if (retryNum > 2) {
                    retryNum = 0;
                    if (size > 0) {
                        selectedList.remove(0);
                    }
                }
            }
            // The remaining count is broadcast before the next file is started.
            if (selectedList.size() > 0) {
                sendMsg(selectedList.size());
                FileInfo dataBean = selectedList.get(0);
                if (dataBean != null) {
                    if (videoTask != null) {
                        // Each queued file becomes its own task with the same operation code.
                        MediaTaskInfo taskInfo = new MediaTaskInfo();
                        taskInfo.setInfo(dataBean);
                        taskInfo.setOp(op);
                        videoTask.tryToStartTask(taskInfo);
                    }
                }
            } else {
                sendMsg(selectedList.size());
                // An empty queue ends the batch by reporting edit state off.
                sendStateChange(1, false);
            }
        }
    }

    /**
     * Sends every selected path in one request. Its response only says whether the request was
     * sent, so the waiting dialog closes on a send failure. Actual removals arrive later as
     * FILES_DELETE notifications, one path each.
     */
    private void handlerDeleteFiles() {
        if (selectedList != null && selectedList.size() > 0) {
            List<String> delFiles = new ArrayList<>();
            for (FileInfo info : selectedList) {
                delFiles.add(info.getPath());
            }
            ClientManager.getClient().tryToDeleteFile(delFiles, new SendResponse() {
                @Override
                public void onResponse(Integer result) {
                    if (result != 1) {
                        copyDeviceAlbumActivity.dismissWaitingDialog();
                    }
                }
            });
        } else {
            copyDeviceAlbumActivity.dismissWaitingDialog();
        }
    }

    /**
     * Removes one file from the view. Its cached bitmap is dropped so the same path does not reuse
     * a stale cover. dataList is recomputed because it may be a view over the list just changed.
     */
    private void updateDeleteUI(FileInfo del) {
        if (del == null || mAdapter == null) return;
        if (videoInfoList == null) return;
        // The new page length is based on the row count shown before the removal.
        int count = mAdapter.getCount();
        int end = count - 1;
        ThumbLoader.getInstance().removeBitmap(del.getPath());
        videoInfoList.remove(del);
        if (end >= videoInfoList.size()) {
            dataList = videoInfoList.subList(0, end);
        } else {
            dataList = videoInfoList;
        }
        List<ItemBean> list = AppUtils.convertDataList(dataList);
        mAdapter.clear();
        mListView.setAdapter(mAdapter);
        mAdapter.setDataList(list);
    }

    /**
     * Linear search by path; returns the first match, or null for an empty path, no list or no
     * match.
     */
    private FileInfo findFileInfo(String path) {
        if (TextUtils.isEmpty(path) || videoInfoList == null) return null;
        for (FileInfo info : videoInfoList) {
            if (path.equals(info.getPath())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Broadcasts the selection count under "select_files_num"; does nothing once detached.
     */
    private void sendMsg(int msg) {
        if (getActivity() != null) {
            Intent intent = new Intent("com.jieli.dv.running2_device_album_select_files");
            intent.putExtra("select_files_num", msg);
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts a state flag tagged with its type; does nothing once detached.
     */
    private void sendStateChange(int type, boolean status) {
        if (getActivity() != null) {
            Intent intent = new Intent("com.jieli.dv.running2_device_album_select_state_change");
            intent.putExtra("state_type", type);
            intent.putExtra("select_state", status);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onNotify(NotifyInfo notifyInfo) {
        if (notifyInfo != null) {
            int status = notifyInfo.getErrorType();
            String topic = notifyInfo.getTopic();
            if (status == 0) {
                if (TextUtils.isEmpty(topic)) return;
                switch (topic) {
                    // Formatting the card backs out of the screen.
                    case "FORMAT":
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                        break;
                    case "SD_STATUS":
                        if (notifyInfo.getParams() == null) return;
                        String sdStatus = notifyInfo.getParams().get("online");
                        // An SD status of "0" under "online" also closes the waiting dialog and
                        // backs out.
                        if ("0".equals(sdStatus)) {
                            if (getActivity() != null) {
                                copyDeviceAlbumActivity.dismissWaitingDialog();
                                getActivity().onBackPressed();
                            }
                        }
                        break;
                    // One deleted path per notification. The file leaves the locked, all-files and
                    // selected lists, the page is redrawn, and msgContent is rebuilt. When the
                    // selection becomes empty, the waiting dialog closes and edit state ends.
                    case "FILES_DELETE":
                        if (notifyInfo.getParams() == null) return;
                        String delPath = notifyInfo.getParams().get("path");
                        if (!TextUtils.isEmpty(delPath)) {
                            Dbug.w(TAG, "-FILES_DELETE- delPath = " + delPath);
                            FileInfo delInfo = findFileInfo(delPath);
                            if (delInfo != null && videoInfoList != null) {
                                // Lists change only if the file was still present, so a repeated
                                // notification for the same path does nothing.
                                if (videoInfoList.remove(delInfo)) {
                                    allInfoList.remove(delInfo);
                                    if (selectedList != null) {
                                        selectedList.remove(delInfo);
                                        sendMsg(selectedList.size());
                                    }
                                    // The redraw keeps at least as many rows as before, with 18 as
                                    // the floor. Example: 30 rows shown keeps 30; 10 rows shown
                                    // uses 18.
                                    int perPager = 18;
                                    if (mAdapter != null) {
                                        int count = mAdapter.getCount();
                                        if (count > 18) {
                                            perPager = count;
                                        }
                                    }
                                    // dataList is recomputed here because the removal above may
                                    // have invalidated its subList view.
                                    loadMoreData(0, perPager);
                                    if (selectedList != null && selectedList.size() == 0) {
                                        copyDeviceAlbumActivity.dismissWaitingDialog();
                                        msgContent = JSonManager.convertJson(allInfoList);
                                        sendStateChange(1, false);
                                    }else {
                                        msgContent = JSonManager.convertJson(allInfoList);
                                    }

                                }
                            }
                        }
                        break;
                    case "MULTI_COVER_FIGURE":
                        if (notifyInfo.getParams() == null) return;
                        Dbug.w(TAG, "-MULTI_VIDEO_COVER- result=" + notifyInfo.getParams());
                        String replyCode = notifyInfo.getParams().get("status");
                        // A status of "0" means covers are ready. The thumbnail stream is opened
                        // at the client's address and frames flow into onFrame.
                        if ("0".equals(replyCode)) {
                            if (mVideoThumbnail == null) {
                                mVideoThumbnail = ThumbnailManager.getInstance();
                            }
                            Dbug.i(TAG, "-MULTI_VIDEO_COVER- create socket!");
                            mVideoThumbnail.create(2226, ClientManager.getClient().getAddress());
                            mVideoThumbnail.setOnFrameListener(this);
                        }
                        break;
                    // Both list topics are handled the same way. The listing files are fetched
                    // only if a path is present and a playback round-trip has happened.
                    case "FORWARD_MEDIA_FILES_LIST":
                    case "BEHIND_MEDIA_FILES_LIST":
                        if (notifyInfo.getParams() == null) {
                            Dbug.e(TAG, "Param is null");
                            return;
                        }
                        String str = notifyInfo.getParams().get("path");
                        if (TextUtils.isEmpty(str) || !isPlayBack) return;
                        getFileData();
                        break;
                }
            } else {
                // On error, the selection is cleared and edit state ended only if something was
                // selected.
                if ("PHOTO_CTRL".equals(topic) || "FILES_DELETE".equals(topic)) {
                    copyDeviceAlbumActivity.dismissWaitingDialog();
                    if (selectedList != null && selectedList.size() > 0) {
                        selectedList.clear();
                        sendStateChange(1, false);
                    }
                }
            }
        }
    }

    /**
     * Orders by start time in milliseconds, newest first; equal times compare as 0. Example: 10:05
     * sorts before 10:00.
     */
    class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo info1, FileInfo info2) {
            if (info1.getStartTime().getTimeInMillis() > info2.getStartTime().getTimeInMillis()) {
                return -1;
            } else if (info1.getStartTime().getTimeInMillis() == info2.getStartTime().getTimeInMillis()) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Handles album broadcasts. When this page is not the visible, current one, only the playback
     * refresh is acted on, which marks playback and re-requests the listing.
     */
    private class DeviceEmergencyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || context == null || intent == null || !isVisible()
                    || copyDeviceAlbumActivity == null
                    || !(copyDeviceAlbumActivity.currentFragment()instanceof CopyDeviceEmergencyFragment)) {
                // Not the active page: only react to the playback refresh request
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return;
                switch (action) {
                    case "com.jieli.dv.running2_device_album_play_back_refresh":
                        isPlayBack = true;
                        requestFileMsgText();
                        break;
                }
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            // The handler is re-attached on each accepted broadcast so the shared task reports
            // here while this page is active.
            if (videoTask != null) {
                videoTask.setUIHandler(mHandler);
            }
            switch (action) {
                case "com.jieli.dv.running2_language_change":
                    updateTextUI();
                    break;
                case "com.jieli.dv.running2_device_album_operation":
                    // A missing extra gives -1, which matches no case.
                    int op = intent.getIntExtra("browse_operation", -1);
                    Dbug.w(TAG, "receive op : " + op);
                    switch (op) {
                        case 161: // enter edit mode
                            if (videoInfoList != null) {
                                if (videoInfoList.size() > 0) {
                                    sendStateChange(1, true);
                                    if (mAdapter != null) {
                                        mAdapter.setEditMode(true);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    ToastUtil.showToastShort(getString(R.string.no_data_tip));
                                    sendStateChange(1, false);
                                }
                            }
                            break;
                        case 162: // exit edit mode
                            isSelectAll = false;
                            isOpenTask = false;
                            selectedList.clear();
                            sendStateChange(2, false);
                            if (mAdapter != null) {
                                mAdapter.setEditMode(false);
                                // After a delete batch the list is rebuilt from the first page;
                                // otherwise a redraw is enough to drop the check marks.
                                if (mOp == 164) {
                                    mAdapter.clear();
                                    loadMoreData(0, 18);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // The empty view follows the list, and stays hidden when the list is
                            // null.
                            if (videoInfoList != null && videoInfoList.size() == 0){
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
                                emptyView.setVisibility(View.GONE);
                            }
                            if (copyDeviceAlbumActivity != null) {
                                copyDeviceAlbumActivity.dismissWaitingDialog();
                            }
                            dismissDownloadDialog();
                            mOp = 0;
                            break;
                        case 165: // select all
                            isSelectAll = true;
                            selectedList.clear();
                            if (videoInfoList != null) {
                                // selectedList follows videoInfoList order, so a select-all
                                // download runs newest first.
                                for (FileInfo info : videoInfoList) {
                                    if (info != null) {
                                        info.setSelected(true);
                                        selectedList.add(info);
                                    }
                                }
                            }
                            // dataList rows are set too, so the rows on screen show as selected.
                            if (dataList != null){
                                for (FileInfo info : dataList) {
                                    if (info != null) {
                                        info.setSelected(true);
                                    }
                                }
                            }
                            sendMsg(selectedList.size());
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 166: // deselect all
                            isSelectAll = false;
                            selectedList.clear();
                            if (videoInfoList != null) {
                                for (FileInfo info : videoInfoList) {
                                    if (info != null) {
                                        info.setSelected(false);
                                    }
                                }
                            }
                            if (dataList != null){
                                for (FileInfo info : dataList) {
                                    if (info != null) {
                                        info.setSelected(false);
                                    }
                                }
                            }
                            sendMsg(selectedList.size());
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 163: // download selected files
                            if (selectedList != null && selectedList.size() > 0) {
                                // mOp is recorded before the dialog opens so cancel and stop use
                                // this op.
                                mOp = op;
                                showDownloadDialog();
                                isOpenTask = true;
                                // Passing false starts the first selected file without removing
                                // it; the counter starts at -1 so that this counts no failure.
                                retryNum = -1;
                                handlerTaskList(mOp, false);
                            } else {
                                ToastUtil.showToastShort(getString(R.string.selected_file_empty_tip));
                            }
                            break;
                        case 164: // delete selected files
                            if (selectedList != null && selectedList.size() > 0) {
                                if (copyDeviceAlbumActivity != null) {
                                    copyDeviceAlbumActivity.showWaitingDialog(getString(R.string.deleting_tip));
                                }
                                // Only the request is sent here; rows disappear as FILES_DELETE
                                // notifications arrive.
                                handlerDeleteFiles();
                            } else {
                                ToastUtil.showToastShort(getString(R.string.selected_file_empty_tip));
                            }
                            break;
                        case 168: // stop the running task
                            // The queue is emptied first, so the handlerTaskList call below
                            // removes nothing, broadcasts a count of 0 and ends edit state.
                            if (selectedList != null) {
                                selectedList.clear();
                            }
                            if (videoTask != null) {
                                videoTask.tryToStopTask();
                            }
                            handlerTaskList(mOp, true);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Reapplies the empty-view text after a language change.
     */
    private void updateTextUI() {
        if (emptyView != null) {
            TextView text = emptyView.findViewById(R.id.text_empty_tips);
            text.setText(R.string.no_data_tip);
        }
    }

    /**
     * Reuses one dialog. Its cancel handler deletes the partial file of the queue head, then
     * clears the queue, stops the task and closes the batch. cancelLoading must run before clear,
     * since it reads the head.
     */
    public void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new NewDownloadDialog();
            downloadDialog.setOnNewDownloadDialog(new NewDownloadDialog.OnNewDownloadDialog() {
                @Override
                public void onCancelDialog() {
                    if (selectedList != null) {
                        cancelLoading();
                        selectedList.clear();
                    }
                    if (videoTask != null) {
                        videoTask.tryToStopTask();
                    }
                    handlerTaskList(mOp, true);
                }
            });
        }
        // Shown only if not already visible, so repeated calls do not stack dialogs.
        if (!downloadDialog.isShowing()) {
            downloadDialog.show(getFragmentManager(), "wait_dialog");
        }
    }

    /**
     * Detaches the cancel listener and drops the instance, so the next download builds a fresh
     * dialog.
     */
    public void dismissDownloadDialog() {
        if (downloadDialog != null) {
            if (getActivity() != null) {
                if (downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
            downloadDialog.setOnNewDownloadDialog(null);
            downloadDialog = null;
        }
    }

    /**
     * Deletes the local file of the current head, which is the one being downloaded. An empty
     * queue does nothing.
     */
    private void cancelLoading() {
        if (selectedList == null || selectedList.size() <= 0) return;
        FileInfo dataBean = selectedList.get(0);
        if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
            String cameraDir = AppUtils.checkCameraDir(dataBean);
            downloadDir = AppUtils.splicingFilePath(mApplication.getAppName(),
                    mApplication.getUUID(), cameraDir, "Download");
        }
        String path = downloadDir + File.separator + AppUtils.getDownloadFilename(dataBean);
        if (AppUtils.checkFileExist(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Requests covers for video files that have no thumbnail file yet, once per path. thumbList
     * gets the same files in the same order as the paths sent.
     */
    private void requestVideoThumbnail(List<FileInfo> list) {
        // Skipped while a cover stream is still receiving, so thumbList is not reset under frames
        // in flight.
        if (mVideoThumbnail != null && mVideoThumbnail.isReceiving()) return;
        if (list == null) return;
        List<String> paths = new ArrayList<>();
        if (thumbList == null) {
            thumbList = new ArrayList<>();
        } else {
            thumbList.clear();
        }
        for (FileInfo info : list) {
            if (info.isVideo()) {
                String cameraDir = AppUtils.checkCameraDir(info);
                // Thumbnails live in the app's ".thumbnail" directory for the file's camera, named
                // by getVideoThumbName.
                String filePath = AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(),
                        cameraDir, ".thumbnail")
                        + File.separator + AppUtils.getVideoThumbName(info);
                if (!AppUtils.checkFileExist(filePath)) {
                    if (!paths.contains(info.getPath())) {
                        paths.add(info.getPath());
                        thumbList.add(info);
                    }
                }
            }
        }
        // Nothing is sent when every video already has a thumbnail file.
        if (paths.size() > 0) {
            Dbug.i(TAG, "-requestVideoThumbnail- tryToRequestVideoCover size = " + paths.size());
            ClientManager.getClient().tryToRequestVideoCover(paths, new SendResponse() {
                @Override
                public void onResponse(Integer result) {
                    if (result != 1) {
                        Dbug.e(TAG, "Send failed");
                    }
                }
            });
        }
    }

    /**
     * Decodes one cover frame, scales it to the cell size, caches it in memory and writes it to
     * disk. The last thread to find thumbList empty refreshes the list and closes the cover
     * stream.
     */
    private class SaveVideoThumb extends Thread {
        private byte[] data;
        private SoftReference<Handler> softReference;
        private FileInfo info;

        SaveVideoThumb(byte[] data, Handler handler) {
            this.data = data;
            // The handler is held softly; if it has been cleared, the thread still saves but posts
            // no refresh.
            softReference = new SoftReference<>(handler);
            // Frames are matched to files by position only, so the cover takes the head of
            // thumbList when it arrives, not when its thread has decoded it. thumbList must list
            // the files in the order their covers arrive.
            if (thumbList != null && thumbList.size() > 0) {
                info = thumbList.remove(0);
            }
        }

        @Override
        public void run() {
            super.run();
            // Read once, so every post in this run uses the same handler.
            Handler handler = softReference.get();
            if (data != null && data.length > 0) {
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (Throwable e) {
                    // The file's entry was taken on arrival: release resources before rethrowing
                    if (thumbList != null && thumbList.size() == 0) {
                        Dbug.i(TAG, "mVideoThumbnail close - 004");
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        if (mVideoThumbnail != null) {
                            if (!mVideoThumbnail.close()) {
                                Dbug.w(TAG, "Close Video thumbnail failed");
                            }
                        }
                    }
                    collections.remove(this);
                    throw e;
                }
                // Nothing is saved when decoding failed or no thumbList entry was left for this
                // frame.
                if (bitmap != null && info != null) {
                    if (!TextUtils.isEmpty(mApplication.getUUID())) {
                        String cameraDir = AppUtils.getMediaDirectory(info.getCameraType());
                        Dbug.w(TAG, "-SaveVideoThumb- cameraDir : " + cameraDir);
                        String savePath = AppUtils.splicingFilePath(mApplication.getAppName(),
                                mApplication.getUUID(), cameraDir, ".thumbnail")
                                + File.separator + AppUtils.getVideoThumbName(info);

                        // Crops and scales to the grid cell size, and OPTIONS_RECYCLE_INPUT
                        // recycles the full-size bitmap.
                        Bitmap dst = ThumbnailUtils.extractThumbnail(bitmap, viewWidth, viewHeight,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        // Put in the memory cache before the disk write, so the posted refresh can
                        // show it at once.
                        ThumbLoader.getInstance().addBitmap(savePath, dst);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAdapter != null) {
                                        Dbug.w(TAG, "-update data changed-");
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        Dbug.w(TAG, "-SaveVideoThumb- savePath : " + savePath);
                        // Written as JPEG-quality 100 under the same path used as the cache key.
                        boolean saveRet = AppUtils.bitmapToFile(dst, savePath, 100);
                        if (saveRet) {
                            Dbug.w(TAG, "save bitmap ok!");
                        } else {
                            Dbug.w(TAG, "save bitmap failed!");
                        }
                    }
                }
                // After the last entry has been taken, the list is redrawn and the cover stream
                // closed.
                if (thumbList != null && thumbList.size() == 0) {
                    Dbug.i(TAG, "mVideoThumbnail close - 004");
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    if (mVideoThumbnail != null) {
                        if (!mVideoThumbnail.close()) {
                            Dbug.w(TAG, "Close Video thumbnail failed");
                        }
                    }
                }
                // Each thread removes itself from the tracked set when done.
                collections.remove(this);
            }
        }
    }

    @Override
    public void onFrame(byte[] data, PictureInfo info) {
        Dbug.w(TAG, "-onFrame- start! ");
        if (data == null || info == null) return;
        if (info.getPath().endsWith(".AVI") || info.getPath().endsWith(".avi")) {
            SaveVideoThumb thumb = new SaveVideoThumb(data, mHandler);
            collections.add(thumb);
            thumb.start();
        } else {
            if (mFrameCodec == null) {
                mFrameCodec = new FrameCodec();
                mFrameCodec.setOnFrameCodecListener(mOnFrameCodecListener);
            }
            Dbug.w(TAG, "-convertToJPG- mediaInfo =" + info.toString());
            int width = info.getWidth();
            int height = info.getHeight();
            // A frame without a positive size is dropped with its thumbList entry, so the next
            // frame still matches its own file.
            if (width <= 0 || height <= 0) {
                if (thumbList != null && thumbList.size() > 0) {
                    thumbList.remove(0);
                }
                return;
            }
            // Conversion reports through mOnFrameCodecListener; the return value is only logged.
            boolean ret = mFrameCodec.convertToJPG(data, width, height, info.getPath());
            Dbug.w(TAG, "-convertToJPG- ret=" + ret);
        }
    }

    /**
     * Interrupts every tracked save thread and empties the set.
     */
    private void cancelSaveThread() {
        if (collections != null) {
            Iterator<SaveVideoThumb> iterator = collections.iterator();
            while (iterator.hasNext()) {
                SaveVideoThumb thumb = iterator.next();
                thumb.interrupt();
            }
            collections.clear();
        }
    }

    /**
     * Handles paging, listing requests and MediaTask reports. Returning false lets the Handler's
     * own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages arriving after detach are ignored.
            if (getActivity() == null) return false;
            if (msg == null) return false;
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (dataList != null) {
                        // The next page starts after the rows shown. Example: 18 shown gives
                        // loadMoreData(18, 18), which shows 36.
                        int start = dataList.size();
                        loadMoreData(start, 18);
                    }
                    stopLoad();
                    break;
                case MSG_LOAD_DEV_THUMBS:
                    // Only a message with arg1 1 cancels threads; onCreateView posts 0.
                    if (msg.arg1 == 1){
                        cancelSaveThread();
                    }
                    requestFileMsgText();
                    break;
                case 83: // operation result from the media task
                    int result = msg.arg1;
                    Dbug.i(TAG, "download file result : " + result);
                    // Result 0 counts as a failure and may retry the head; 1 to 3 advance the
                    // queue. Any other value leaves the queue waiting.
                    switch (result) {
                        case 0:
                            // The op is fixed at 163, since only downloads are run through the
                            // task.
                            handlerTaskList(163, false);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            handlerTaskList(163, true);
                            break;
                    }
                    break;
                case 85: // download progress
                    int percent = msg.arg1;
                    // Progress is shown only while the dialog is open.
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.updateNumberPb(percent);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Receives JPEG bytes from FrameCodec. On error the cover stream is closed and the head
     * thumbList entry dropped, so later frames still match their files.
     */
    private final FrameCodec.OnFrameCodecListener mOnFrameCodecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] data, MediaMeta mediaMeta) {
            if (data != null) {
                Dbug.w(TAG, "-onCompleted- bytes size=" + data.length + ",mediaMeta=" + mediaMeta);
                SaveVideoThumb thumb = new SaveVideoThumb(data, mHandler);
                collections.add(thumb);
                thumb.start();
            }
        }

        @Override
        public void onError(String error) {
            if (mVideoThumbnail != null) {
                Dbug.i(TAG, "mVideoThumbnail close - 003");
                mVideoThumbnail.close();
                // Nulled so the next MULTI_COVER_FIGURE notification fetches the thumbnail
                // instance again.
                mVideoThumbnail = null;
            }
            if (thumbList != null && thumbList.size() > 0) {
                thumbList.remove(0);
            }
        }
    };

    private void requestFileMsgText(){
        // Without an SD card, nothing is requested and the in-memory list is emptied; the adapter
        // is not refreshed here, but dataList no longer holds a view of the old contents.
        if (mApplication.isSdcardExist()){
            // The camera type is read from the device settings for each request.
            mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
            ClientManager.getClient().tryToRequestMediaFiles(mCameraType, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) {
                        Dbug.e(TAG, "Send failed");
                    }
                }
            });
        }else {
            clearDataAndUpdate();
        }
    }

    /**
     * Empties the locked list and points dataList at it, so the next page starts at offset 0.
     */
    private void clearDataAndUpdate() {
        if (videoInfoList != null) videoInfoList.clear();
        dataList = videoInfoList;
    }

    /**
     * Packs the path, creation time and offset for PlaybackDialogActivity; the int offset is
     * stored as a long.
     */
    private void showPlaybackDialog(String path, long start, int offset) {
        Bundle bundle = new Bundle();
        bundle.putString("video_path", path);
        bundle.putLong("video_create_time", start);
        bundle.putLong("video_offset", offset);
        Intent intent = new Intent(getActivity(), PlaybackDialogActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Starts playback with request code 0x1027, which onActivityResult checks.
     */
    private void goToPlayBack(FileInfo file_info) {
        Intent intent = new Intent(getActivity(), PlaybackActivity.class);
        if (file_info != null){
            intent.putExtra("file_info", file_info);
        }
        startActivityForResult(intent, 0x1027);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request code re-requests the listing and broadcasts a refresh.
        // isPlayBack is set first so the list notifications lead to getFileData.
        if (requestCode == 0x1027){
            isPlayBack = true;
            requestFileMsgText();
            if (getActivity() != null){
                Intent intent = new Intent("com.jieli.dv.running2_device_album_play_back_refresh");
                getActivity().sendBroadcast(intent);
            }
        }
    }

    private void getFileData() {
        // Downloads the normal recordings' list file from the device, then passes its text to
        // getLockFile, which adds the locked list before parsing.
        HttpManager.downloadFile("http://192.168.1.1:8080/storage/sd1/C/DCIM/1/vf_list.txt", new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Dbug.e(TAG, "Error:" + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                Dbug.i(TAG, "onResponse code = " + response.code());
                // Only a 200 reply is read; other codes and failures leave the list unchanged.
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The body is decoded with the platform default charset.
                        String result = new String(body.bytes());
                        Dbug.w(TAG, "content length : " + result.length());
                        getLockFile(result);
                    }
                }
                // The response is closed on every path through onResponse.
                response.close();
            }
        });
    }

    /**
     * Parses the first list at once, then downloads the locked list. A non-empty locked list is
     * appended to the first one and serialized again, so tryToParseData sees one combined listing.
     * Example: 5 entries plus 2 locked gives 7.
     */
    private void getLockFile(String fileJson) {
        AllFileListBean listBean = new AllFileListBean();
        List<AllFileListBean.FileListBean> file_list = new Gson().fromJson(fileJson, AllFileListBean.class).getFile_list();
        HttpManager.downloadFile("http://192.168.1.1:8080/storage/sd1/C/DCIM/lock/vf_list.txt", new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Dbug.e(TAG, "Error:" + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                Dbug.i(TAG, "onResponse code = " + response.code());
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String result = new String(body.bytes());
                        Dbug.w(TAG, "content length : " + result.length());
                        // An empty locked list leaves the first list's JSON to be parsed alone.
                        String jSon = fileJson;
                        if (!TextUtils.isEmpty(result)) {
                            List<AllFileListBean.FileListBean> lock_file_list = new Gson().fromJson(result, AllFileListBean.class).getFile_list();
                            file_list.addAll(lock_file_list);
                            listBean.setFile_list(file_list);
                            jSon = new Gson().toJson(listBean);
                        }
                        if (!TextUtils.isEmpty(jSon)) {
                            // The combined JSON goes through tryToParseData, which keeps only the
                            // locked entries for display.
                            tryToParseData(jSon);
                        }
                    }
                }
                response.close();
            }
        });
    }
}
