package com.quavito;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import base.BaseActivity;

import com.haj_ziyarat.R;

import sdp.SimpleSdpObserver;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraCapturer;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.h_2;

import signaling.PeerObserver;
import signaling.SocketCallback;
import signaling.SocketListener;

import audio.AudioSource;
import audio.AudioTrack;

import databinding.ActivityBinding;

import executor.TaskExecutor;

import permission.PermissionUtils;

import helper.PermissionDialogHelper;

import socketio.SocketClient;
import socketio.SocketConnectTask;
import socketio.SocketDisconnectTask;
import socketio.SocketIO;

public class CompleteActivity extends BaseActivity implements View.OnClickListener {

    public static final int defaultIndex = 0;

    public SocketClient socket;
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

    public ImageButton speakerButton;
    public ImageButton videoButton;
    public ImageButton micButton;
    public ImageButton phoneButton;

    public String serverUrl = "http://203.0.113.10:3000";

    public boolean timedOut = false;

    public boolean speakerOn = true;
    public boolean videoOn = true;
    public boolean micOn = true;

    public final void maybeStart() {
        Log.d("CompleteActivity", "maybeStart: " + started + " " + channelReady);

        if (!started && channelReady) {
            started = true;

            // Only the initiating side sends the offer
            if (initiator) {
                MediaConstraints sdpMediaConstraints = new MediaConstraints();
                sdpMediaConstraints.a.add(new MediaConstraints.a("OfferToReceiveAudio"));
                sdpMediaConstraints.a.add(new MediaConstraints.a("OfferToReceiveVideo"));
                peerConnection.createOffer(new SimpleSdpObserver(), sdpMediaConstraints);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_peer_connection);

        // Bind the views added by setContentView
        ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        int childCount = vg.getChildCount();
        ViewDataBinding viewBinding;
        if (childCount == 1) {
            viewBinding = DataBindingUtil.a.b(vg.getChildAt(childCount - 1));
        } else {
            View[] children = new View[childCount];
            for (int i = 0; i < childCount; i++) {
                children[i] = vg.getChildAt(i);
            }
            viewBinding = DataBindingUtil.a.c(children);
        }
        this.binding = (ActivityBinding) viewBinding;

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

        new CountDownTimer(1000 * 60 * 20, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed call time in seconds
                long elapsedSeconds = 1200 - millisUntilFinished / 1000;

                String minutesText = "0" + elapsedSeconds / 60;
                String secondsText = "0" + elapsedSeconds % 60;

                if(secondsText.length() > 2) {
                    secondsText = secondsText.substring(1);
                }

                timerView.setText(minutesText + ":" + secondsText);
            }

            @Override
            public void onFinish() {
                socket.emit("message", "bye");
                runOnUiThread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < 1; i++) {
                            Toast.makeText(getBaseContext(), "قطع اتوماتیک مکالمه", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                timedOut = true;
                finish();
            }
        };

        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (!PermissionUtils.hasPermissions(this, perms)) {
            PermissionDialogHelper permissionDialogHelper;
            permissionDialogHelper = PermissionDialogHelper.newInstance(this);
            String settingsNagativeBtnText = permissionDialogHelper.getContext().getString(android.R.string.ok);
            String cancelNagativeBtnText = permissionDialogHelper.getContext().getString(android.R.string.cancel);
            String[] permissionsCopy = perms.clone();
            if (PermissionUtils.hasPermissions(permissionDialogHelper.getContext(), permissionsCopy.clone())) {
                String[] permsCopy = permissionsCopy.clone();
                int[] grantResults = new int[permsCopy.length];
                for (int i = 0; i < permsCopy.length; ++i) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                PermissionUtils.onRequestPermissionsResult(111, permsCopy, grantResults, permissionDialogHelper.host);
            } else {
                String[] permsCopy = permissionsCopy.clone();
                boolean showRationale = false;
                for (String perm : permsCopy) {
                    if (permissionDialogHelper.shouldShowRationale(perm)) {
                        showRationale = true;
                        break;
                    }
                }
                if (showRationale) {
                    String rationaleMsg = "Need some permissions";
                    permissionDialogHelper.showRationaleDialog(rationaleMsg, settingsNagativeBtnText, cancelNagativeBtnText, -1, 111, permsCopy);
                } else {
                    permissionDialogHelper.requestPermissions(111, permsCopy);
                }
            }
        } else {
            try {
                Log.e("CompleteActivity", "REPLACE ME: IO Socket:" + serverUrl);
                socket = SocketIO.create(serverUrl);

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
                TaskExecutor.execute(new SocketConnectTask(socket));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Initialize EGL context required for HW acceleration.
            eglBase = EglBase.a(null, EglBase.b);

            binding.remoteVideoView.a(eglBase.e());
            binding.remoteVideoView.setEnableHardwareScaler(true);
            binding.remoteVideoView.setMirror(true);
            binding.localVideoView.a(eglBase.e());
            binding.localVideoView.setEnableHardwareScaler(true);
            binding.localVideoView.setMirror(true);

            // Create peer connection factory.
            PeerConnectionFactory.initializeAndroidGlobals(
                    this,  // Context
                    true,  // Audio Enabled
                    true,  // Video Enabled
                    true);  // Hardware Acceleration Enabled.

            peerConnectionFactory = new PeerConnectionFactory();
            peerConnectionFactory.g(eglBase.e(), eglBase.e());

            mediaConstraints = new MediaConstraints();

            // Video
            CameraEnumerator cameraEnumerator = Camera2Enumerator.d(this) ? new Camera2Enumerator(this) : new Camera1Enumerator(true);
            final String[] deviceNames = cameraEnumerator.b();

            h_2 videoCapturer = null;

            // First, prefer front-facing cameras
            for (String cameraName : deviceNames) {
                if (cameraEnumerator.c(cameraName)) {
                    videoCapturer = cameraEnumerator.a(cameraName);

                    if (videoCapturer != null) {
                        break;
                    }
                }
            }

            // Second, fall back to cameras that are not front-facing
            if (videoCapturer == null) {
                for (String cameraName : deviceNames) {
                    if (!cameraEnumerator.c(cameraName)) {
                        videoCapturer = cameraEnumerator.a(cameraName);

                        if (videoCapturer != null) {
                            break;
                        }
                    }
                }
            }

            VideoSource videoSource = peerConnectionFactory.e(videoCapturer);

            // Start capturing at 1280x720, 30 fps
            CameraCapturer cameraCapturer = (CameraCapturer) videoCapturer;
            Logging.c(3, "CameraCapturer", "startCapture: 1280x720@30");
            synchronized (cameraCapturer.d) {
                if (!cameraCapturer.e) {
                    cameraCapturer.e = true;
                    cameraCapturer.b.postDelayed(cameraCapturer.c, 10000);
                    throw null;
                }
                Logging.c(4, "CameraCapturer", "Session already open");
            }

            localVideoTrack = peerConnectionFactory.f(videoSource);
            localVideoTrack.a(true);
            localVideoTrack.b(new VideoRenderer(binding.localVideoView));

            // Audio
            AudioSource audioSource = peerConnectionFactory.a(mediaConstraints);
            audioTrack = peerConnectionFactory.b(audioSource);

            ArrayList<PeerConnection.a> iceServers = new ArrayList<>();
            PeerConnection.a iceServerPriv = new PeerConnection.a("stun:203.0.113.10:19301", "", "");
            iceServers.add(iceServerPriv);
            PeerConnection.a iceServer = new PeerConnection.a("turn:203.0.113.10:19302", "turnuser", "TURN_PASSWORD");
            iceServers.add(iceServer);

            peerConnection = peerConnectionFactory.d(new PeerConnection.RTCConfiguration(iceServers), new MediaConstraints(), new PeerObserver());

            MediaStream mediaStream = peerConnectionFactory.c();
            mediaStream.a(localVideoTrack);
            mediaStream.b(audioTrack);
            peerConnection.b(mediaStream);

            socket.emit("message", "got user media");
        }
    }

    @Override
    public final void onDestroy() {
        if (socket != null) {
            if (!timedOut) {
                socket.emit("message", "bye");
                try{
                    Thread.sleep(2000);
                } catch(InterruptedException e) {

                }
            }

            if(peerConnection != null)
                peerConnection.close();
            TaskExecutor.execute(new SocketDisconnectTask(socket));
            localVideoTrack.a(false);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (v == phoneButton) {
            onBackPressed();
        } else if (v == speakerButton) {

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            speakerOn = !speakerOn;
            audioManager.setSpeakerphoneOn(speakerOn);

            if (speakerOn) {
                speakerButton.setBackgroundResource(R.drawable.speaker1);
            } else {
                speakerButton.setBackgroundResource(R.drawable.speaker0);
            }

        } else if (v == videoButton) {

            videoOn = !videoOn;
            localVideoTrack.a(videoOn);

            if (videoOn) {
                videoButton.setBackgroundResource(R.drawable.video1);
            } else {
                videoButton.setBackgroundResource(R.drawable.video0);
            }

        } else if (v == micButton) {

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            micOn = !micOn;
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

        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
