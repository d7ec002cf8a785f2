// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A connection that keeps its configuration and streams; it negotiates nothing. */
public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onAddStream(MediaStream stream);
    }

    public final RTCConfiguration configuration;
    public final Observer observer;
    public final List<MediaStream> localStreams = new ArrayList<>();
    public boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    /** No media engine here to describe a session: the observer is told so. */
    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure("WebRTC media is not available here");
    }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        return true;
    }

    public void close() {
        closed = true;
    }
}
