/*
 * Both fields are final and set in the constructor by findViewById on the given activity; either
 * is null if the current layout lacks that id.
 */
package databinding;

import android.app.Activity;

import com.haj_ziyarat.R;

import org.webrtc.SurfaceViewRenderer;

/**
 * The video views of activity_sample_peer_connection, looked up once after setContentView.
 */
public final class ActivityBinding {
    public final SurfaceViewRenderer remoteVideoView;
    public final SurfaceViewRenderer localVideoView;

    public ActivityBinding(Activity activity) {
        remoteVideoView = (SurfaceViewRenderer) activity.findViewById(R.id.remote_video_view);
        localVideoView = (SurfaceViewRenderer) activity.findViewById(R.id.local_video_view);
    }
}
