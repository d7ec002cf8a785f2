// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

/** One front camera, named "front". */
public class Camera1Enumerator implements CameraEnumerator {
    /**
     * captureToTexture is ignored; the device list is fixed.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        return new String[] {"front"};
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName.equals("front");
    }

    public VideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        return new VideoCapturer(deviceName);
    }
}
