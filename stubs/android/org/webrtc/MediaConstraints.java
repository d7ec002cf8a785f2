// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Key/value constraints, kept as given. */
public class MediaConstraints {
    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * No optional list here, unlike WebRTC's.
     */
    public final List<KeyValuePair> mandatory = new ArrayList<>();
}
