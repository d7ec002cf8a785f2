/*
 * Robolectric tests of SocketClient against a local AppServer on port 26000. A request is written
 * string by string with ServerHelper.writeString into ServerHelper.buffer and sent with its end
 * offset. Each answer Packet reaches every PacketListener registered at that moment. Recorder
 * queues what it receives so the test thread can wait with a timeout, and field walks a packet's
 * length-prefixed strings.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.ui.ServerHelper;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {
    static final class Recorder extends ContextWrapper implements PacketListener {
        final LinkedBlockingQueue<Packet> packets = new LinkedBlockingQueue<>();

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onDataReceived(Packet packet, int length) {
            assertEquals(packet.data.length, length);
            packets.add(packet);
        }
    }

    static void login(SocketClient client, String password) {
        // Strings are written from offset 2 on. Each writeString returns the offset just past its
        // string, so end finishes as the length handed to send.
        int end = 2;
        for (String s : new String[] {"service", "login_user", "app_id", "1", "idbusiness", "100",
                "userid", "1234567890", "password", password}) {
            end = ServerHelper.writeString(end, s);
        }
        client.send(end, ServerHelper.buffer);
    }

    static String field(Packet packet, int index) {
        int offset = 0;
        for (int i = 0; i < index; i++) {
            // Each field is one length byte, read unsigned through & 255, plus that many bytes.
            // For example, fields of 10 and 2 bytes put index 2 at offset 1+10+1+2 = 14.
            offset += 1 + (packet.data[offset] & 255);
        }
        return ServerHelper.readString(offset, packet.data);
    }

    @Test
    public void framesRequestsAndHandsEveryAnswerToEachListener() throws Exception {
        AppServer.start();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        SocketClient client = new SocketClient(26000, first);
        new Thread(client).start();
        // Up to 50 waits of 100 ms give the client about 5 seconds to connect on its own thread.
        for (int i = 0; i < 50 && !client.connected; i++) {
            Thread.sleep(100);
        }
        assertTrue(client.connected);
        client.addListener(second);
        login(client, "secret12");
        Packet answer = first.packets.poll(5, TimeUnit.SECONDS);
        assertEquals("login_user", field(answer, 0));
        assertEquals("00", field(answer, 1));
        assertEquals("12", field(answer, 3));
        assertTrue(answer.last);
        assertEquals(answer, second.packets.poll(5, TimeUnit.SECONDS));

        client.removeListener(second);
        login(client, "wrong-password");
        assertEquals("msg", field(first.packets.poll(5, TimeUnit.SECONDS), 2));
        // After removeListener, second must receive nothing within 500 ms while first still gets
        // the answer.
        assertEquals(null, second.packets.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aRefusedConnectionIsMarkedFailed() throws Exception {
        SocketClient client = new SocketClient(1, new Recorder());
        // run is called on the test thread. The refused connection to port 1 makes it return with
        // failed set.
        client.run();
        assertTrue(client.failed);
        assertTrue(!client.connected);
    }
}
