/*
 * Stand-in for the camera maker's frame codec: convertToJPG decodes the frame with BitmapFactory
 * and re-encodes it as JPEG, answering on the calling thread.
 */
package com.jieli.media.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jieli.media.codec.bean.MediaMeta;

import java.io.ByteArrayOutputStream;

public class FrameCodec {
    private volatile OnFrameCodecListener onFrameCodecListener;

    public interface OnFrameCodecListener {
        void onCompleted(byte[] data, MediaMeta mediaMeta);

        void onError(String error);
    }

    public void setOnFrameCodecListener(OnFrameCodecListener listener) {
        onFrameCodecListener = listener;
    }

    public boolean convertToJPG(byte[] data, int width, int height, String path) {
        OnFrameCodecListener listener = onFrameCodecListener;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            if (listener != null) {
                listener.onError("Cannot decode the frame of " + path);
            }
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        if (listener != null) {
            listener.onCompleted(out.toByteArray(), new MediaMeta(path, width, height));
        }
        return true;
    }

    public void destroy() {
        onFrameCodecListener = null;
    }
}
