// Stand-in for WebRTC media, which cannot run on the JVM (no native library): only what the video
// call (com.quavito.CompleteActivity) calls, under the public org.webrtc names.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection that keeps its configuration, streams, session descriptions and the other peer's
 * candidates; with no media engine its offer and answer only list the local streams' tracks, a
 * local description yields one loopback candidate a media line, a remote one hands its streams
 * to the observer, and it connects nothing.
 */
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

        void onIceCandidate(IceCandidate candidate);
    }

    public final RTCConfiguration configuration;
    public final Observer observer;
    public final List<MediaStream> localStreams = new ArrayList<>();
    public final List<MediaStream> remoteStreams = new ArrayList<>();
    public final List<IceCandidate> remoteCandidates = new ArrayList<>();
    public boolean closed;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        // Succeeds at once on the caller's thread, constraints ignored; WebRTC answers later on
        // its own thread.
        observer.onCreateSuccess(describe(SessionDescription.Type.OFFER));
    }

    /** An answer needs the remote offer first. */
    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        if (remoteDescription == null) {
            observer.onCreateFailure("no remote description");
        } else {
            observer.onCreateSuccess(describe(SessionDescription.Type.ANSWER));
        }
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        localDescription = sdp;
        observer.onSetSuccess();
        int index = 0;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                // One loopback candidate a media line, sent at once: audio then video lines give
                // sdpMid audio at 0, video at 1.
                this.observer.onIceCandidate(new IceCandidate(line.substring(2, line.indexOf(' ')), index++,
                        "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
            }
        }
    }

    /** The description's "a=msid:<stream> <track>" lines, after their media line, make the remote stream. */
    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        remoteDescription = sdp;
        observer.onSetSuccess();
        MediaStream stream = null;
        String kind = "";
        // Every msid line feeds one stream named by the first; each track's kind is the last m=
        // line above it.
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                if (stream == null) {
                    stream = new MediaStream(ids[0]);
                }
                if (kind.equals("video")) {
                    stream.addTrack(new VideoTrack(ids[1]));
                } else {
                    stream.addTrack(new AudioTrack(ids[1]));
                }
            }
        }
        if (stream != null) {
            remoteStreams.add(stream);
            this.observer.onAddStream(stream);
        }
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteCandidates.add(candidate);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    private SessionDescription describe(SessionDescription.Type type) {
        // Only a header and an m= and msid line per local track, with none of WebRTC's codec or
        // ICE lines.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
            }
        }
        return new SessionDescription(type, sdp.toString());
    }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        return true;
    }

    public void close() {
        closed = true;
    }
}
