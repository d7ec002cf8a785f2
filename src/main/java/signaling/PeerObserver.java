package signaling;

import android.util.Log;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Observer of the call's peer connection; it only logs what the connection reports.
 */
public final class PeerObserver implements PeerConnection.Observer {
    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d("PeerObserver", "onAddStream: " + mediaStream.videoTracks.size() + " video tracks");
    }
}
