// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

import android.content.Context;

/** Makes plain sources, tracks, streams and connections that carry no media. */
public class PeerConnectionFactory {
    public boolean disposed;

    /**
     * Does nothing; no native library is loaded.
     */
    public static void initializeAndroidGlobals(Context context, boolean initializeAudio,
            boolean initializeVideo, boolean videoHwAcceleration) {
    }

    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    /**
     * Capturer ignored; WebRTC's source would take its frames.
     */
    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    /**
     * Constraints ignored.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public void dispose() {
        disposed = true;
    }
}
