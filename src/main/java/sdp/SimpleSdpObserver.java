/*
 * The no-argument form only logs. With a sender, onCreateSuccess sets the new description locally
 * through a fresh observer that has no sender, so the result of that set is only logged. The JSON
 * is emitted right after the setLocalDescription call returns, without waiting for its result.
 */
package sdp;

import android.util.Log;

import com.quavito.CompleteActivity;

import org.json.JSONObject;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * SDP observer that logs failures. Made with the call's activity, it also takes a created offer or
 * answer as the local description and sends it to the other peer as a "message" {type, sdp}.
 */
public class SimpleSdpObserver implements SdpObserver {
    public final CompleteActivity sender;

    public SimpleSdpObserver() {
        this(null);
    }

    public SimpleSdpObserver(CompleteActivity sender) {
        this.sender = sender;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        if (sender == null)
            return;
        sender.peerConnection.setLocalDescription(new SimpleSdpObserver(), sessionDescription);
        try {
            JSONObject message = new JSONObject();
            // canonicalForm gives the lowercase type name, such as offer or answer.
            message.put("type", sessionDescription.type.canonicalForm());
            message.put("sdp", sessionDescription.description);
            sender.socket.emit("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        Log.d("SimpleSdpObserver", "onCreateFailure: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.d("SimpleSdpObserver", "onSetFailure: " + error);
    }
}
