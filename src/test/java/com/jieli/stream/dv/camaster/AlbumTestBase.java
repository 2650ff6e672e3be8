/*
 * Gives the album tests a running camera and page. A test fills files with the answers the camera
 * should give, then calls launch, which starts CopyDeviceAlbumActivity under Robolectric and waits
 * for its CopyDeviceEmergencyFragment. The server answers each request from that map by path and
 * logs the path in requested. The helpers read the page through its list adapter and drive it with
 * clicks, and teardown destroys the activity before stopping the server.
 */
package com.jieli.stream.dv.camaster;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.newui.activity.CopyDeviceAlbumActivity;
import com.jieli.stream.dv.camaster.newui.fragment.CopyDeviceEmergencyFragment;
import com.jieli.stream.dv.camaster.ui.adapter.TimeLineAdapter;
import com.jieli.stream.dv.camaster.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the camera's HTTP server on 127.0.0.1:8080 (the page's 192.168.1.1 URLs reach it through
 * the proxy setting in the pom) and runs the album as the program joins it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AlbumTestBase {
    /**
     * Card folders of the normal and the locked videos; a file path on the card is one of these
     * plus a file name.
     */
    protected static final String NORMAL = "/storage/sd1/C/DCIM/1/";
    protected static final String LOCK = "/storage/sd1/C/DCIM/lock/";
    /**
     * Written by the test thread and read by the server's threads, hence the concurrent
     * collections.
     */
    protected final Map<String, MockResponse> files = new ConcurrentHashMap<>();
    protected final List<String> requested = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    protected ActivityController<CopyDeviceAlbumActivity> controller;
    protected CopyDeviceAlbumActivity activity;
    protected CopyDeviceEmergencyFragment page;

    @Before
    public void startCamera() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestLine().split(" ")[1].replaceFirst("^http://[^/]+", "");
                requested.add(path);
                MockResponse response = files.get(path);
                // A path no test registered gets a 404.
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        // The port is fixed, so each test's server must be shut down before the next test starts
        // its own.
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
    }

    @After
    public void stopCamera() throws IOException {
        // The activity is destroyed before the server goes away; controller is null when the test
        // never launched or already destroyed the page itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    /** Names LOCK0001.MOV to LOCKnnnn.MOV. */
    protected static String[] lockNames(int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            // Numbering starts at 1, so lockNames(3) gives LOCK0001.MOV, LOCK0002.MOV and
            // LOCK0003.MOV.
            names[i] = String.format("LOCK%04d.MOV", i + 1);
        }
        return names;
    }

    /** A list of the folder's files, oldest first, five hours apart from 2026-12-01 00:00. */
    protected static String list(String dir, String... names) {
        StringBuilder json = new StringBuilder("{\"file_list\":[");
        for (int i = 0; i < names.length; i++) {
            // Entry i falls i*5 hours after the first: i = 5 gives day 1 + 25/24 = 2 at hour 25 %
            // 24 = 1, and i = 19 gives day 4 at hour 23.
            json.append(i > 0 ? "," : "").append(String.format(
                    "{\"path\":\"%s%s\",\"time\":\"202612%02d%02d0000\",\"camera\":1}",
                    dir, names[i], 1 + i * 5 / 24, i * 5 % 24));
        }
        return json.append("]}").toString();
    }

    /** Serves both lists: two normal videos and the given locked ones. */
    protected void card(String... lockNames) {
        files.put(NORMAL + "vf_list.txt", new MockResponse().setBody(list(NORMAL, "0001.MOV", "0002.MOV")));
        // With no names, the lock list has an empty file_list, which is a card without locked
        // videos.
        files.put(LOCK + "vf_list.txt", new MockResponse().setBody(list(LOCK, lockNames)));
    }

    /** A file of the front camera's folder on the phone: Download or .thumbnail. */
    protected static File phoneFile(String folder, String name) {
        MainApplication application = MainApplication.getInstance();
        return new File(AppUtils.splicingFilePath(application.getAppName(), application.getUUID(), "front", folder), name);
    }

    /** Starts the album and waits until the page has shown the card. */
    protected void launch() {
        // setup takes the activity through create, start and resume; the fragment appears later,
        // so launch polls for it and then drains the queued work.
        controller = Robolectric.buildActivity(CopyDeviceAlbumActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.currentFragment() != null);
        page = (CopyDeviceEmergencyFragment) activity.currentFragment();
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including tasks posted there from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to ten seconds, running main-looper tasks between checks and sleeping 10 ms
        // so background threads can progress; on timeout the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected ListView listView() {
        return page.getView().findViewById(R.id.device_emergency_view);
    }

    protected TimeLineAdapter adapter() {
        return (TimeLineAdapter) listView().getAdapter();
    }

    /** The paths of the files the page shows, in order. */
    protected List<String> shown() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            for (FileInfo file : adapter().getItem(i).getFiles()) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    /** The cell of the file that the page shows at that path, as the adapter makes it. */
    protected TextView cell(String path) {
        for (int i = 0; i < adapter().getCount(); i++) {
            for (FileInfo file : adapter().getItem(i).getFiles()) {
                if (file.getPath().equals(path)) {
                    // With no view to reuse, getView builds a fresh row, and the file's cell is
                    // the child tagged with its FileInfo; a path not shown on any day throws.
                    return adapter().getView(i, null, listView()).findViewWithTag(file);
                }
            }
        }
        throw new AssertionError("not shown: " + path);
    }

    protected void tap(String path) {
        cell(path).performClick();
        idle();
    }

    /** A field of the page that nothing outside it shows. */
    protected Object pageField(String name) throws ReflectiveOperationException {
        // Reads private state of the page by reflection; a renamed field throws
        // NoSuchFieldException.
        java.lang.reflect.Field field = CopyDeviceEmergencyFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(page);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
