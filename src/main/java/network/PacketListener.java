/*
 * A single callback, called on the socket's reader thread.
 */
package network;

// Receives each answer that arrives on a SocketClient; length is the number of bytes in packet.data.
public interface PacketListener {
    void onDataReceived(Packet packet, int length);
}
