/*
 * Logs each argument of one signalling event, tagged with the name that EVENTS holds at the index
 * given to the constructor.
 */
package signaling;

import android.util.Log;

import io.socket.emitter.Emitter;

/**
 * Logs the video call's informational signalling events; the index names the event:
 * 0 ipaddr, 1 log, 2 message, 3 disconnect.
 */
public final class SocketCallback implements Emitter.Listener {
    /**
     * The index passed to the constructor must match these positions.
     */
    public static final String[] EVENTS = {"ipaddr", "log", "message", "disconnect"};
    public final int event;

    public SocketCallback(int event) {
        this.event = event;
    }

    @Override
    public void call(Object... args) {
        for (Object arg : args)
            Log.d("SocketCallback", EVENTS[event] + ": " + arg);
    }
}
