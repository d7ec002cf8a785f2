/*
 * Joins a WebRTC peer connection to the call screen. Each ICE candidate that the local connection
 * gathers is sent as JSON on the activity's signalling socket. When the remote side adds a stream,
 * its first video track is drawn into the activity's remote view. The socket and the view are read
 * from the activity each time a callback fires.
 */
package signaling;

import android.util.Log;

import com.quavito.CompleteActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoRenderer;

/**
 * Observer of the call's peer connection: its candidates go to the other peer through the
 * signalling, and the other peer's video is shown in the remote view.
 */
public final class PeerObserver implements PeerConnection.Observer {
    public final CompleteActivity activity;

    public PeerObserver(CompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddStream(final MediaStream mediaStream) {
        Log.d("PeerObserver", "onAddStream: " + mediaStream.videoTracks.size() + " video tracks");
        // Only track 0 is rendered, and a stream without video is logged and otherwise ignored;
        // the renderer is attached on the UI thread, which owns the view.
        if (mediaStream.videoTracks.size() > 0)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mediaStream.videoTracks.get(0).addRenderer(new VideoRenderer(activity.binding.remoteVideoView));
                }
            });
    }

    /** Sent as a "message" {type: candidate, label, id, candidate}, which SocketListener applies on the other side. */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", "candidate");
            // label carries sdpMLineIndex and id carries sdpMid; SocketListener.onDescription maps
            // them back in the same pairing.
            message.put("label", candidate.sdpMLineIndex);
            message.put("id", candidate.sdpMid);
            message.put("candidate", candidate.sdp);
            activity.socket.emit("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
