/*
 * Listeners are kept in a copy-on-write list, so one can be added or removed while run is
 * delivering a packet without disturbing the loop. The connected and failed flags are volatile so
 * that other threads see their latest values. run must be started on its own thread before send is
 * used, because send writes to the stream that run opens; a write made before that ends in the
 * catch and sets failed.
 */
package network;

import android.content.Context;

import com.haj_ziyarat.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's socket connection. run() connects to the server_host setting and reads answers, each
 * framed by a two-byte big-endian length, handing every one to each listener on this thread.
 * send() frames a request the same way and writes it on a sender thread, off the UI thread.
 */
public final class SocketClient implements Runnable {
    public volatile boolean connected = false;
    public volatile boolean failed = false;
    private final String host;
    private final int port;
    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private OutputStream out;

    // The listener is the activity opening the connection; the host comes from its resources.
    public SocketClient(int port, PacketListener listener) {
        this.port = port;
        // The listener must be a Context, because the host name is read from its resources.
        this.host = ((Context) listener).getString(R.string.server_host);
        listeners.add(listener);
    }

    public void addListener(PacketListener listener) {
        // Adding the same listener twice keeps one entry, so it receives each packet once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PacketListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void run() {
        try (Socket socket = new Socket(host, port)) {
            out = socket.getOutputStream();
            connected = true;
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // The length prefix is read as unsigned, 0 to 65535; for example, bytes 0x01 0x2C
                // announce a 300-byte body. readFully then blocks until all of those bytes have
                // arrived.
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                Packet packet = new Packet(this, data, true);
                for (PacketListener listener : listeners) {
                    listener.onDataReceived(packet, data.length);
                }
            }
        } catch (IOException e) {
            // A connect error, a read error or the end of the stream ends the loop; the
            // try-with-resources closes the socket.
            connected = false;
            failed = true;
        }
    }

    // len is the end offset in buf; bytes 0-1 get the length of what follows them.
    public void send(int len, byte[] buf) {
        // The copy lets the caller reuse buf at once. For len 40, bytes 0 and 1 become 0 and 38.
        final byte[] request = Arrays.copyOf(buf, len);
        request[0] = (byte) ((len - 2) >> 8);
        request[1] = (byte) (len - 2);
        // The single-thread sender writes requests in the order send was called.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.write(request);
                    out.flush();
                } catch (IOException | NullPointerException e) {
                    failed = true;
                }
            }
        });
    }
}
