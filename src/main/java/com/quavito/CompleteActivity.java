/*
 * Runs one side of a two-party video call. onCreate first needs camera and microphone access. Once
 * both are held, it opens a socket.io connection to the signalling URL and builds the WebRTC
 * factory, the camera and microphone tracks, and a peer connection whose ICE servers sit on the
 * signalling host. Socket events go to listener objects that are given this activity, and
 * maybeStart sends the SDP offer. A twenty-minute countdown shows the elapsed time and then ends
 * the call; onDestroy says "bye" if the timer did not and releases every native resource.
 */
package com.quavito;

import android.Manifest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.haj_ziyarat.R;

import sdp.SimpleSdpObserver;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import signaling.PeerObserver;
import signaling.SocketCallback;
import signaling.SocketListener;

import databinding.ActivityBinding;

import executor.TaskExecutor;

import io.socket.client.IO;
import io.socket.client.Socket;

import pub.devrel.easypermissions.EasyPermissions;

public class CompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null unless permissions were already held when onCreate ran, which is why onFinish and
     * onDestroy check it before use.
     */
    public Socket socket;
    /**
     * maybeStart reads initiator and channelReady and sets started; this class never sets
     * initiator or channelReady itself, so they stay false until the code given this activity
     * changes them.
     */
    public boolean initiator;
    public boolean channelReady;
    public boolean started;

    public TextView toolbarTitle;
    public TextView timerView;

    public MediaConstraints mediaConstraints;

    public AudioTrack audioTrack;

    public ActivityBinding binding;

    public PeerConnection peerConnection;

    public EglBase eglBase;

    public PeerConnectionFactory peerConnectionFactory;

    public VideoTrack localVideoTrack;

    public VideoCapturer videoCapturer;

    public CountDownTimer callTimer;

    public ImageButton speakerButton;
    public ImageButton videoButton;
    public ImageButton micButton;
    public ImageButton phoneButton;

    public String serverUrl;

    /**
     * Set by the timer's onFinish so that onDestroy neither sends a second "bye" nor waits for it.
     */
    public boolean timedOut = false;

    /**
     * Each flag starts true, so the first click on its button turns that feature off and shows the
     * "0" drawable.
     */
    public boolean speakerOn = true;
    public boolean videoOn = true;
    public boolean micOn = true;

    /**
     * Sends at most one offer per activity instance: it does nothing while the channel is not
     * ready, and once started is true every later call is a no-op, even if channelReady is set
     * again. The answering side only marks itself started here.
     */
    public final void maybeStart() {
        Log.d("CompleteActivity", "maybeStart: " + started + " " + channelReady);

        if (!started && channelReady) {
            started = true;

            // Only the initiating side sends the offer
            if (initiator) {
                // Asks the remote side to send both audio and video, independent of the tracks
                // this side adds.
                MediaConstraints sdpMediaConstraints = new MediaConstraints();
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                // The created description is handled by SimpleSdpObserver, which is given this
                // activity.
                peerConnection.createOffer(new SimpleSdpObserver(this), sdpMediaConstraints);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the binding and the findViewById calls below, or they find
        // no views.
        setContentView(R.layout.activity_sample_peer_connection);
        serverUrl = getString(R.string.signal_url);

        // Bind the views added by setContentView
        this.binding = new ActivityBinding(this);

        speakerButton = (ImageButton) findViewById(R.id.btn_speaker);
        videoButton = (ImageButton) findViewById(R.id.btn_video);
        micButton = (ImageButton) findViewById(R.id.btn_mic);
        phoneButton = (ImageButton) findViewById(R.id.btn_phone);

        speakerButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        timerView = (TextView) findViewById(R.id.timer);

        // Counts down 1,200,000 ms (20 minutes) with a tick every second; onTick turns the
        // remaining time into elapsed time, so the view counts up from 00:00 to 20:00.
        callTimer = new CountDownTimer(1000 * 60 * 20, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed call time in seconds
                long elapsedSeconds = 1200 - millisUntilFinished / 1000;

                // Pads with a leading zero, e.g. 65 s elapsed gives "01" and "05", shown as 01:05.
                String minutesText = "0" + elapsedSeconds / 60;
                String secondsText = "0" + elapsedSeconds % 60;

                // Two-digit values get three characters, e.g. 42 s gives "042", and dropping the
                // first character leaves "42"; minutes reach at most "020", giving "20".
                if(secondsText.length() > 2) {
                    secondsText = secondsText.substring(1);
                }
                if(minutesText.length() > 2) {
                    minutesText = minutesText.substring(1);
                }

                timerView.setText(minutesText + ":" + secondsText);
            }

            @Override
            public void onFinish() {
                // no socket while the permissions are not granted
                if (socket != null) socket.emit("message", "bye");
                // The toast is posted to the UI thread before the activity finishes.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), "قطع اتوماتیک مکالمه", Toast.LENGTH_LONG).show();
                    }
                });
                // Set before finish() so that onDestroy already sees it.
                timedOut = true;
                finish();
            }
        }.start();

        // Request code 111 must match the check in onRequestPermissionsResult. Without both
        // permissions, only the buttons and the timer are set up, and the socket, tracks and peer
        // connection stay null.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "Need some permissions", 111, perms);
        } else {
            try {
                Log.e("CompleteActivity", "REPLACE ME: IO Socket:" + serverUrl);
                // IO.socket throws URISyntaxException for a malformed URL, which is caught and
                // printed below.
                socket = IO.socket(serverUrl);

                // All handlers are registered before connect is started, so no early event is
                // missed. "message" gets two handlers, and each incoming message reaches both.
                socket.on("connect", new SocketListener(CompleteActivity.this, 0));
                socket.on("ipaddr", new SocketCallback(0));
                socket.on("created", new SocketListener(CompleteActivity.this, 1));
                socket.on("full", new SocketListener(CompleteActivity.this, 2));
                socket.on("join", new SocketListener(CompleteActivity.this, 3));
                socket.on("joined", new SocketListener(CompleteActivity.this, 4));
                socket.on("log", new SocketCallback(1));
                socket.on("message", new SocketCallback(2));
                socket.on("message", new SocketListener(CompleteActivity.this,5));
                socket.on("disconnect", new SocketCallback(3));
                // connect runs through TaskExecutor rather than directly on the UI thread.
                TaskExecutor.execute(socket::connect);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Initialize EGL context required for HW acceleration.
            eglBase = EglBase.create(null, EglBase.CONFIG_PLAIN);

            // Both renderers share the one EGL context, and each must be initialised before a
            // renderer is attached to it, as happens for the local view below.
            binding.remoteVideoView.init(eglBase.getEglBaseContext(), null);
            binding.remoteVideoView.setEnableHardwareScaler(true);
            binding.remoteVideoView.setMirror(true);
            binding.localVideoView.init(eglBase.getEglBaseContext(), null);
            binding.localVideoView.setEnableHardwareScaler(true);
            binding.localVideoView.setMirror(true);

            // Create peer connection factory.
            PeerConnectionFactory.initializeAndroidGlobals(
                    this,  // Context
                    true,  // Audio Enabled
                    true,  // Video Enabled
                    true);  // Hardware Acceleration Enabled.

            peerConnectionFactory = new PeerConnectionFactory();
            peerConnectionFactory.setVideoHwAccelerationOptions(eglBase.getEglBaseContext(), eglBase.getEglBaseContext());

            mediaConstraints = new MediaConstraints();

            // Video
            CameraEnumerator cameraEnumerator = Camera2Enumerator.isSupported(this) ? new Camera2Enumerator(this) : new Camera1Enumerator(true);
            final String[] deviceNames = cameraEnumerator.getDeviceNames();

            // Stays null if no camera yields a capturer.
            videoCapturer = null;

            // First, prefer front-facing cameras
            for (String cameraName : deviceNames) {
                if (cameraEnumerator.isFrontFacing(cameraName)) {
                    // createCapturer may return null, in which case the loop tries the next
                    // front-facing camera.
                    videoCapturer = cameraEnumerator.createCapturer(cameraName, null);

                    if (videoCapturer != null) {
                        break;
                    }
                }
            }

            // Second, fall back to cameras that are not front-facing
            if (videoCapturer == null) {
                for (String cameraName : deviceNames) {
                    if (!cameraEnumerator.isFrontFacing(cameraName)) {
                        videoCapturer = cameraEnumerator.createCapturer(cameraName, null);

                        if (videoCapturer != null) {
                            break;
                        }
                    }
                }
            }

            // The source is built from whichever capturer the two passes above selected.
            VideoSource videoSource = peerConnectionFactory.createVideoSource(videoCapturer);

            // Start capturing at 1280x720, 30 fps
            videoCapturer.startCapture(1280, 720, 30);

            // The video and audio tracks and the stream all carry their own fixed ids.
            localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
            localVideoTrack.setEnabled(true);
            localVideoTrack.addRenderer(new VideoRenderer(binding.localVideoView));

            // Audio
            AudioSource audioSource = peerConnectionFactory.createAudioSource(mediaConstraints);
            audioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);

            // STUN and TURN run on the signalling host
            String iceHost = Uri.parse(serverUrl).getHost();
            ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
            // Only the host part of serverUrl is kept, so its scheme and port are replaced by the
            // STUN and TURN ports given here.
            PeerConnection.IceServer stunServer = new PeerConnection.IceServer("stun:" + iceHost + ":19301", "", "");
            iceServers.add(stunServer);
            PeerConnection.IceServer turnServer = new PeerConnection.IceServer("turn:" + iceHost + ":19302", "turnuser", "TURN_PASSWORD");
            iceServers.add(turnServer);

            // Peer connection events are handled by PeerObserver, which is given this activity.
            peerConnection = peerConnectionFactory.createPeerConnection(new PeerConnection.RTCConfiguration(iceServers), new MediaConstraints(), new PeerObserver(this));

            MediaStream mediaStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
            mediaStream.addTrack(localVideoTrack);
            mediaStream.addTrack(audioTrack);
            // The stream is attached before the message below announces that media is ready.
            peerConnection.addStream(mediaStream);

            socket.emit("message", "got user media");
        }
    }

    @Override
    public final void onDestroy() {
        // A null socket means the permission branch of onCreate never ran, so no connection,
        // camera, factory or EGL context exist to release.
        if (socket != null) {
            if (!timedOut) {
                // The two-second pause gives the "bye" time to be sent before the socket is
                // disconnected below.
                socket.emit("message", "bye");
                try{
                    Thread.sleep(2000);
                } catch(InterruptedException e) {

                }
            }

            if(peerConnection != null)
                peerConnection.close();
            // disconnect runs through TaskExecutor, like connect.
            TaskExecutor.execute(socket::disconnect);
            localVideoTrack.setEnabled(false);
            // The camera, the peer connection factory and the EGL context are given back.
            try {
                // stopCapture comes before dispose, and both come before the factory and EGL
                // context they depend on are released.
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {

            }
            videoCapturer.dispose();
            peerConnectionFactory.dispose();
            eglBase.release();
        }
        // Cancelled on every path so that a destroyed activity never gets a late onFinish.
        callTimer.cancel();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (v == phoneButton) {
            // Hanging up goes through back handling, which ends the activity and so reaches the
            // cleanup in onDestroy.
            onBackPressed();
        } else if (v == speakerButton) {

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            speakerOn = !speakerOn;
            // Changes the speakerphone routing through AudioManager, which affects the whole
            // device and not just this call's tracks.
            audioManager.setSpeakerphoneOn(speakerOn);

            if (speakerOn) {
                speakerButton.setBackgroundResource(R.drawable.speaker1);
            } else {
                speakerButton.setBackgroundResource(R.drawable.speaker0);
            }

        } else if (v == videoButton) {

            videoOn = !videoOn;
            // no video track while the permissions are not granted
            if (localVideoTrack != null) localVideoTrack.setEnabled(videoOn);

            if (videoOn) {
                videoButton.setBackgroundResource(R.drawable.video1);
            } else {
                videoButton.setBackgroundResource(R.drawable.video0);
            }

        } else if (v == micButton) {

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            micOn = !micOn;
            // Mute is the inverse of micOn: muting happens through AudioManager, while the audio
            // track stays enabled.
            audioManager.setMicrophoneMute(!micOn);

            if (micOn) {
                micButton.setBackgroundResource(R.drawable.mic1);
            } else {
                micButton.setBackgroundResource(R.drawable.mic0);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions so its callbacks run for this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // The call is set up in onCreate once both permissions are held: granted, it starts over.
        if (requestCode == 111 && EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            // Recreating reruns onCreate, which now takes the branch that builds the call.
            // Recreation happens only after both permissions are granted.
            recreate();
        }
    }
}
