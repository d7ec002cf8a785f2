// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

/** An EGL base with an empty context to share. */
public class EglBase {
    public static class Context {
    }

    public static final int[] CONFIG_PLAIN = {};

    public final Context context = new Context();

    /**
     * Both arguments are ignored; no EGL context is made.
     */
    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public boolean released;

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }
}
