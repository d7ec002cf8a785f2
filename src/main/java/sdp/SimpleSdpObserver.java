package sdp;

import android.util.Log;

import org.webrtc.SdpObserver;

/**
 * SDP observer that does nothing but log failures.
 */
public class SimpleSdpObserver implements SdpObserver {
    @Override
    public void onCreateFailure(String error) {
        Log.d("SimpleSdpObserver", "onCreateFailure: " + error);
    }
}
