/*
 * Turns signalling events into the steps of call setup, with one listener instance per event
 * index. Connecting asks the server to create or join the business's room. The created reply makes
 * this side the initiator, and join and joined mark the channel ready. Messages carry either
 * control strings or offer, answer and candidate JSON, which is applied to the activity's peer
 * connection. All call state (initiator, channelReady, started, peerConnection) lives on the
 * shared CompleteActivity; maybeStart is called on join, joined, the "got user media" message and
 * an incoming offer.
 */
package signaling;

import android.util.Log;
import android.widget.Toast;

import com.quavito.CompleteActivity;
import com.telvovo.ServicePageActivity;

import io.socket.emitter.Emitter;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.SessionDescription;

import sdp.SimpleSdpObserver;

/**
 * Handles the video call's signalling events for CompleteActivity; the index names the event:
 * 0 connect, 1 created, 2 full, 3 join, 4 joined, 5 message. The call's room is the business.
 * Once both peers are in the room the one that created it sends the offer; the other answers it.
 */
public final class SocketListener implements Emitter.Listener {
    public final CompleteActivity activity;
    public final int event;

    public SocketListener(CompleteActivity activity, int event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void call(Object... args) {
        Log.d("SocketListener", "event " + event);
        switch (event) {
            case 0:
                // Connected: create the room, or join it when the other side is there
                activity.socket.emit("create or join", ServicePageActivity.businessId);
                break;
            case 1:
                // This side made the room, so it sends the offer
                activity.initiator = true;
                break;
            case 2:
                // The toast is posted with runOnUiThread because socket events may arrive off the
                // UI thread; a full room does nothing else.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "ظرفیت تماس تکمیل است", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 3:
            case 4:
                // Both sides are in the room
                activity.channelReady = true;
                activity.maybeStart();
                break;
            case 5:
                // Only args[0] is read: the two control strings are checked first, a JSONObject
                // goes to onDescription, and any other payload is ignored.
                if (args.length > 0 && "got user media".equals(args[0]))
                    activity.maybeStart();
                else if (args.length > 0 && "bye".equals(args[0]))
                    activity.finish();
                else if (args.length > 0 && args[0] instanceof JSONObject)
                    onDescription((JSONObject) args[0]);
                break;
        }
    }

    // The other peer's offer (answered) or answer, as {type, sdp}, or a candidate of it, as
    // {type, label, id, candidate}.
    public void onDescription(JSONObject message) {
        String type = message.optString("type");
        // Only the side that did not create the room accepts an offer. maybeStart runs before
        // peerConnection is used; then the offer becomes the remote description and an answer is
        // created, with the activity given to its observer.
        if (type.equals("offer") && !activity.initiator) {
            activity.maybeStart();
            activity.peerConnection.setRemoteDescription(new SimpleSdpObserver(),
                    new SessionDescription(SessionDescription.Type.OFFER, message.optString("sdp")));
            activity.peerConnection.createAnswer(new SimpleSdpObserver(activity), new MediaConstraints());
        } else if (type.equals("answer") && activity.started) {
            // An answer is applied only after this side has started; otherwise it is dropped.
            activity.peerConnection.setRemoteDescription(new SimpleSdpObserver(),
                    new SessionDescription(SessionDescription.Type.ANSWER, message.optString("sdp")));
        } else if (type.equals("candidate") && activity.peerConnection != null) {
            // Candidates are added for either role once a connection exists, with label and id
            // turned back into sdpMLineIndex and sdpMid as PeerObserver sent them.
            activity.peerConnection.addIceCandidate(new IceCandidate(message.optString("id"), message.optInt("label"),
                    message.optString("candidate")));
        }
    }
}
