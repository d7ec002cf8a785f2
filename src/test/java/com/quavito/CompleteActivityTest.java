/*
 * Runs the video-call screen under Robolectric, with every test reaching CompleteActivity by
 * clicking the home page's call button. Each test then builds one or more activities from that one
 * started intent, so they all join the same call. In that call the first peer becomes initiator
 * and a second peer completes the offer/answer exchange through the signalling server. Tests poll
 * with until while work finishes on other threads, and advance the main looper's clock to drive
 * the twenty-minute timer. Camera and microphone are granted in setup and denied again only where
 * a test needs it.
 */
package com.quavito;

import static com.telvovo.MediaTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;

import java.time.Duration;

import app.ui.DrawerActivity;

import server.AppHost;

/** The video call from the home page: two devices meet in the business's room through the signalling server. */
@RunWith(RobolectricTestRunner.class)
public class CompleteActivityTest {
    /**
     * The intent the home page started, reused so every CompleteActivity in a test opens the same
     * call.
     */
    Intent call;

    @Before
    public void homePage() throws Exception {
        // Reset before launching, so each test begins from AppHost's fresh state rather than what
        // an earlier test left.
        AppHost.newProcess();
        // Member "7" opens the home page; the call button is then found by its tag rather than by
        // an id.
        DrawerActivity page = AppHost.launch("7");
        ((Button) page.contentLayout.findViewWithTag("video_call()")).performClick();
        // The click only records the start; getNextStartedActivity takes that intent so the test
        // can build the screen itself.
        call = shadowOf(page).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), call.getComponent().getClassName());
        // Granted before any CompleteActivity is built, so setup() can start the call at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // capturing is static, so it is emptied here to let the final emptiness check count only
        // this test's cameras.
        VideoCapturer.capturing.clear();
    }

    @Test
    public void twoPeersExchangeOfferAndAnswerAThirdIsTurnedAwayAndHangingUpEndsTheOther() throws Exception {
        // setup() takes the activity through create, start and resume, as the system would.
        ActivityController<CompleteActivity> first = Robolectric.buildActivity(CompleteActivity.class, call).setup();
        CompleteActivity a = first.get();
        // The second peer joins only after the first is initiator, which fixes the roles: a sends
        // the offer, b answers it.
        until(() -> a.initiator);
        ActivityController<CompleteActivity> second = Robolectric.buildActivity(CompleteActivity.class, call).setup();
        CompleteActivity b = second.get();
        // The answer reaching a is the last step of the exchange, so once it is set both sides'
        // descriptions can be compared.
        until(() -> a.peerConnection.getRemoteDescription() != null);

        // Each side's remote description must equal the other's local one: b holds a's offer and a
        // holds b's answer.
        assertEquals(SessionDescription.Type.OFFER, b.peerConnection.getRemoteDescription().type);
        assertEquals(a.peerConnection.getLocalDescription().description, b.peerConnection.getRemoteDescription().description);
        assertEquals(SessionDescription.Type.ANSWER, a.peerConnection.getRemoteDescription().type);
        assertEquals(b.peerConnection.getLocalDescription().description, a.peerConnection.getRemoteDescription().description);
        // A candidate of each side crosses, and each remote view gets the other side's video track.
        until(() -> !a.peerConnection.remoteCandidates.isEmpty() && !b.peerConnection.remoteCandidates.isEmpty());
        for (CompleteActivity peer : new CompleteActivity[] {a, b}) {
            until(() -> !peer.peerConnection.remoteStreams.isEmpty() && !peer.peerConnection.remoteStreams.get(0).videoTracks.get(0).renderers.isEmpty());
            // The renderer's callbacks must be the screen's own remoteVideoView, so the remote
            // track is drawn into that view.
            assertSame(peer.binding.remoteVideoView, peer.peerConnection.remoteStreams.get(0).videoTracks.get(0).renderers.get(0).callbacks);
        }

        // A third peer on the same intent waits for its toast and never gets a remote description.
        ActivityController<CompleteActivity> third = Robolectric.buildActivity(CompleteActivity.class, call).setup();
        until(() -> "\u0638\u0631\u0641\u06cc\u062a \u062a\u0645\u0627\u0633 \u062a\u06a9\u0645\u06cc\u0644 \u0627\u0633\u062a".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(third.get().peerConnection.getRemoteDescription());
        // Destroyed straight away; its socket, factory and EGL context are still checked after the
        // hang-up.
        third.destroy();

        // Only b's hang-up is clicked; b finishes at once, while a learns of it through the server
        // and is therefore awaited.
        b.phoneButton.performClick();
        assertTrue(b.isFinishing());
        second.destroy();
        until(a::isFinishing);
        first.destroy();
        // All three sockets, the turned-away one included, must disconnect once their activities
        // are destroyed.
        until(() -> !a.socket.connected() && !b.socket.connected() && !third.get().socket.connected());
        // Each ended call gives back its camera, peer connection factory and EGL context, and its timer ends.
        assertTrue(VideoCapturer.capturing.isEmpty());
        for (CompleteActivity peer : new CompleteActivity[] {a, b, third.get()}) {
            assertTrue(peer.peerConnectionFactory.disposed && peer.eglBase.released);
        }
        // Running past the twenty-minute limit shows the ended calls' timers were stopped, since
        // neither screen records a timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertFalse(a.timedOut || b.timedOut);
    }

    @Test
    public void theCallStartsOnceThePermissionsAreGranted() throws Exception {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Denied before setup, so the screen starts without a call.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        // Refused, the screen has no call, and still closes after twenty minutes.
        CompleteActivity refused = Robolectric.buildActivity(CompleteActivity.class, call).setup().get();
        // With permissions refused no socket is created at all.
        assertNull(refused.socket);
        // Clicking the video button with no call in place must not throw, and the twenty-minute
        // close still runs.
        refused.videoButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(refused.isFinishing());
        // Granted at the first start, the call starts.
        ActivityController<CompleteActivity> controller = Robolectric.buildActivity(CompleteActivity.class, call).setup();
        CompleteActivity asking = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // The permission result is delivered by hand with both grants, since Robolectric does not
        // answer the request dialog itself.
        asking.onRequestPermissionsResult(111, perms, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Lets work the result posted run before the socket is polled.
        shadowOf(Looper.getMainLooper()).idle();
        CompleteActivity calling = controller.get();
        // The socket exists only after the grant, and then connects.
        until(() -> calling.socket != null && calling.socket.connected());
        controller.destroy();
        until(() -> !calling.socket.connected());
    }

    @Test
    public void timerCountsTheCallAndEndsItAfterTwentyMinutes() throws Exception {
        ActivityController<CompleteActivity> controller = Robolectric.buildActivity(CompleteActivity.class, call).setup();
        CompleteActivity alone = controller.get();
        // Twelve minutes in, the timer text begins with the minute count "12:".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(12));
        assertTrue(alone.timerView.getText().toString().startsWith("12:"));
        // Eight more minutes reach twenty: the screen finishes by itself and records the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8));
        assertTrue(alone.isFinishing());
        assertTrue(alone.timedOut);
        // The latest toast must be the timeout notice rather than any earlier one.
        assertEquals("\u0642\u0637\u0639 \u0627\u062a\u0648\u0645\u0627\u062a\u06cc\u06a9 \u0645\u06a9\u0627\u0644\u0645\u0647", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // The timed-out screen's socket still disconnects only when the activity is destroyed.
        until(() -> !alone.socket.connected());
    }
}
