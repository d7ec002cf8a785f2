// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A camera capturer that records its capture format and gives no frames; the cameras held are listed in capturing. */
public class VideoCapturer {
    public static final List<VideoCapturer> capturing = new CopyOnWriteArrayList<>();

    public final String deviceName;
    public int width, height, framerate;
    public boolean disposed;

    VideoCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        // A second start adds it twice; stopCapture removes one entry.
        capturing.add(this);
    }

    public void stopCapture() throws InterruptedException {
        capturing.remove(this);
    }

    public void dispose() {
        disposed = true;
    }
}
