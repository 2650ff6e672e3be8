/*
 * Checks that covers received over the camera's cover stream are saved to the phone's .thumbnail
 * folder, cached and shown on their cells. Each test serves a socket that sends one frame per
 * listed file, then launches the page. It then waits until the covers exist and no save thread is
 * left, so nothing from one test outlives it.
 */
package com.jieli.stream.dv.camaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import com.jieli.stream.dv.camaster.util.ThumbnailManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

public class CoversTest extends AlbumTestBase {
    private ServerSocket coverServer;

    /**
     * JUnit runs this before the base class's teardown, so the cover socket is closed before the
     * activity is destroyed.
     */
    @After
    public void closeCoverServer() throws IOException {
        coverServer.close();
    }

    private static File cover(String name) {
        // A cover is named after the video file plus .jpg, e.g. LOCK0002.AVI.jpg.
        return phoneFile(".thumbnail", name + ".jpg");
    }

    private static byte[] image(String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64 by 48 picture, the size each frame header announces when its width is 64.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * Plays the camera's cover stream on 127.0.0.1:2226: one frame a file, .AVI as JPEG and the
     * rest as PNG; one at a time sends each once the cover of the one before is saved.
     */
    private void playCoverStream(String[] names, int[] widths, boolean oneAtATime) throws IOException {
        coverServer = new ServerSocket(2226, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = coverServer.accept()) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                for (int i = 0; i < names.length; i++) {
                    byte[] path = (LOCK + names[i]).getBytes(StandardCharsets.UTF_8);
                    byte[] data = image(names[i].endsWith(".AVI") ? "jpg" : "png");
                    // Frame layout: path length, UTF-8 path, width, height, image length, then the
                    // image bytes; every number is a big-endian int, as DataOutputStream writes
                    // it.
                    out.writeInt(path.length);
                    out.write(path);
                    out.writeInt(widths[i]);
                    out.writeInt(48);
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                    long end = System.currentTimeMillis() + 5000;
                    // Width-0 frames are never waited for, and the 5 s limit stops a missing cover
                    // from hanging the thread; the test's own wait then reports the failure.
                    while (oneAtATime && widths[i] > 0 && !cover(names[i]).exists() && System.currentTimeMillis() < end) {
                        Thread.sleep(10);
                    }
                }
                // Blocks until the page closes the connection, so the stream is not ended from
                // this side.
                socket.getInputStream().read();
            } catch (IOException | InterruptedException e) {
                // The test has ended.
            }
        }).start();
    }

    /**
     * Waits for the covers and for the page's save threads to end: a thread left running closes
     * the one cover stream, which the next test's page has opened by then.
     */
    private void waitForSaved(BooleanSupplier covers) {
        waitFor(() -> {
            try {
                // collections is the page's set of running save threads; when it is empty, all of
                // them have ended.
                return covers.getAsBoolean() && ((Set<?>) pageField("collections")).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void receivedCoversAreSavedCachedAndShown() throws IOException {
        card("LOCK0001.MOV", "LOCK0002.AVI", "LOCK0003.MOV");
        // Frames arrive newest first, in the order of the shown list, with the .AVI sent as JPEG
        // among the PNGs.
        playCoverStream(new String[]{"LOCK0003.MOV", "LOCK0002.AVI", "LOCK0001.MOV"}, new int[]{64, 64, 64}, true);
        launch();
        waitForSaved(() -> cover("LOCK0001.MOV").exists() && !ThumbnailManager.getInstance().isReceiving());
        idle();
        for (String name : new String[]{"LOCK0001.MOV", "LOCK0002.AVI", "LOCK0003.MOV"}) {
            assertTrue(cover(name).length() > 0);
            assertTrue(cell(LOCK + name).getBackground() instanceof BitmapDrawable);
        }
    }

    @Test
    public void aVideoWithACoverFileIsNotRequested() throws IOException {
        byte[] saved = image("jpg");
        Files.write(cover("LOCK0003.MOV").toPath(), saved);
        card(lockNames(3));
        // Only the two videos without a cover file are sent.
        playCoverStream(new String[]{"LOCK0002.MOV", "LOCK0001.MOV"}, new int[]{64, 64}, true);
        launch();
        waitForSaved(() -> cover("LOCK0001.MOV").exists() && !ThumbnailManager.getInstance().isReceiving());
        assertTrue(cover("LOCK0002.MOV").exists());
        // The existing cover stays exactly as it was written.
        assertArrayEquals(saved, Files.readAllBytes(cover("LOCK0003.MOV").toPath()));
    }

    @Test
    public void aFrameWithoutWidthIsDroppedWithItsFile() throws IOException {
        card(lockNames(2));
        playCoverStream(new String[]{"LOCK0002.MOV", "LOCK0001.MOV"}, new int[]{0, 64}, true);
        launch();
        waitForSaved(() -> cover("LOCK0001.MOV").exists() && !ThumbnailManager.getInstance().isReceiving());
        // The frame without a width produces no file, yet the frame after it is still saved.
        assertFalse(cover("LOCK0002.MOV").exists());
    }

    @Test
    public void aCoverKeepsItsFileWhenAFrameWithoutWidthFollowsAtOnce() throws IOException {
        card(lockNames(2));
        // Frames are sent without waiting, so the width-0 frame arrives while the first cover may
        // still be saving.
        playCoverStream(new String[]{"LOCK0002.MOV", "LOCK0001.MOV"}, new int[]{64, 0}, false);
        launch();
        waitForSaved(() -> cover("LOCK0002.MOV").exists() || cover("LOCK0001.MOV").exists());
        assertTrue(cover("LOCK0002.MOV").exists());
        assertFalse(cover("LOCK0001.MOV").exists());
    }
}
