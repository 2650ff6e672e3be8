/*
 * Stand-in for the camera SDK's cover stream. create() connects to the camera and reads frames
 * until the stream is closed, each [int path length][path UTF-8][int width][int height]
 * [int data length][data], and hands each to the OnFrameListener that is set after create(), on the
 * reading thread.
 */
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class VideoThumbnail {
    private volatile Socket socket;
    private volatile boolean receiving;
    private volatile OnFrameListener onFrameListener;

    public void create(final int port, final String address) {
        final Socket current = new Socket();
        socket = current;
        receiving = true;
        onFrameListener = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    current.connect(new InetSocketAddress(address, port), 5000);
                    DataInputStream in = new DataInputStream(new BufferedInputStream(current.getInputStream()));
                    while (true) {
                        byte[] path = new byte[in.readInt()];
                        in.readFully(path);
                        int width = in.readInt();
                        int height = in.readInt();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        OnFrameListener listener;
                        while ((listener = onFrameListener) == null && !current.isClosed()) {
                            Thread.sleep(10);
                        }
                        if (listener != null) {
                            listener.onFrame(data, new PictureInfo(new String(path, StandardCharsets.UTF_8), width, height));
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // The camera or close() ended the stream.
                } finally {
                    if (socket == current) {
                        close();
                    }
                }
            }
        }).start();
    }

    public void setOnFrameListener(OnFrameListener listener) {
        onFrameListener = listener;
    }

    public boolean isReceiving() {
        return receiving;
    }

    public boolean close() {
        receiving = false;
        try {
            if (socket != null) {
                socket.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
