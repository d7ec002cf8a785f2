// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

/** Renderer types shared by the views. */
public class RendererCommon {
    public interface RendererEvents {
    }
}
