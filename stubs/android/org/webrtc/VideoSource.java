// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

/** A video source with no frames. */
public class VideoSource {
}
