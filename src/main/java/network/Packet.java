/*
 * An immutable carrier whose fields are set once in the constructor; SocketClient passes itself as
 * source and always marks last true.
 */
package network;

// One framed answer from the server, as SocketClient hands it to every listener.
public final class Packet {
    public final Object source;
    public final byte[] data;
    // True when this packet ends an answer.
    public final boolean last;

    public Packet(Object source, byte[] data, boolean last) {
        this.source = source;
        this.data = data;
        this.last = last;
    }
}
