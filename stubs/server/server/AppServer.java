package server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ui.ServerHelper;

/**
 * Stand-in for the app's own server, run on this machine for the tests and the README's start
 * command. It serves the socket protocol on ports 26000 and 26010 (a two-byte length, then
 * strings in ServerHelper's code page) and HTTP on 25002 for the files under stubs/server/www.
 * Its records live in memory, seeded from stubs/server/records.txt; every answer is computed
 * from them and from the request's values.
 */
public final class AppServer {
    public static final Path HOME = Paths.get("stubs", "server");
    private static boolean started = false;
    public static Records records;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("app server stand-in: socket 26000, 26010; http 25002");
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        records = Records.load(HOME.resolve("records.txt"));
        for (int port : new int[] {26000, 26010}) {
            ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket socket = listener.accept();
                    daemon(() -> serve(socket));
                }
            });
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 25002), 0);
        http.createContext("/", exchange -> {
            Path file = HOME.resolve("www").resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(HOME.resolve("www")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        http.start();
        started = true;
    }

    interface Task {
        void run() throws Exception;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                // The peer went away.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    // Reads framed requests and writes each framed answer packet back.
    private static void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        while (true) {
            byte[] request = new byte[in.readUnsignedShort()];
            in.readFully(request);
            for (byte[] packet : Protocol.answer(parse(request))) {
                synchronized (out) {
                    out.writeShort(packet.length);
                    out.write(packet);
                    out.flush();
                }
            }
        }
    }

    /** The request's strings: "service", the command, then key and value pairs (kept in order). */
    public static Map<String, String> parse(byte[] request) {
        List<String> strings = new ArrayList<>();
        int offset = 0;
        while (offset < request.length) {
            String s = ServerHelper.readString(offset, request);
            strings.add(s);
            offset += (request[offset] & 255) + 1;
            if (s.length() > 255) {
                offset += s.length();
            }
        }
        Map<String, String> values = new LinkedHashMap<>();
        int first = !strings.isEmpty() && strings.get(0).equals("service") ? 1 : 0;
        values.put("", first < strings.size() ? strings.get(first) : "");
        for (int i = first + 1; i + 1 < strings.size(); i += 2) {
            values.put(strings.get(i), strings.get(i + 1));
        }
        return values;
    }

    /** Builds one answer packet in the layout the app's readers expect. */
    public static final class Answer {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public Answer(String name) {
            put(name);
        }

        public Answer put(String text) {
            byte[] encoded = ServerHelper.encodeText(text);
            bytes.write(encoded.length);
            bytes.write(encoded, 0, encoded.length);
            return this;
        }

        public Answer count(int n) {
            bytes.write(n);
            return this;
        }

        public Answer raw(byte[] data) {
            bytes.write(data, 0, data.length);
            return this;
        }

        public byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
