// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

import android.content.Context;

/** The Camera2 API is not there, so callers use Camera1Enumerator. */
public class Camera2Enumerator extends Camera1Enumerator {
    /**
     * Always false; WebRTC asks the device's cameras.
     */
    public static boolean isSupported(Context context) {
        return false;
    }

    public Camera2Enumerator(Context context) {
        super(true);
    }
}
