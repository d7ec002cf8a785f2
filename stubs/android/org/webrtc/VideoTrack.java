// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A video track: its enabled flag and its renderers. */
public class VideoTrack {
    public final String id;
    public boolean enabled = true;
    public final List<VideoRenderer> renderers = new ArrayList<>();

    VideoTrack(String id) {
        this.id = id;
    }

    /**
     * Always true here; only the flag changes, no frames stop.
     */
    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }
}
