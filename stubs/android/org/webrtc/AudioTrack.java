// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

/** An audio track with no sound. */
public class AudioTrack {
    public final String id;

    AudioTrack(String id) {
        this.id = id;
    }
}
