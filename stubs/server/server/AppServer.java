package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.ui.ServerHelper;

import com.corundumstudio.socketio.SocketIOServer;

/**
 * Stand-in for the app's own server, run on this machine for the tests and the README's start
 * command. It serves the socket protocol on ports 26000 and 26010 (a two-byte length, then
 * strings in ServerHelper's code page), HTTP on 25002 for the files under stubs/server/www, and
 * the JSON API over HTTPS on 25443 (certificate in stubs/server.jks, which the JVM trusts through
 * its javax.net.ssl.trustStore setting). HTTP also takes uploads (a multipart POST to
 * /media/uploades/, kept in memory and served back under their names), and a Socket.IO server on
 * port 3000 relays the video call's signalling between the two peers of a room.
 * Its records live in memory, seeded from stubs/server/records/; every answer is computed
 * from them and from the request's values.
 */
public final class AppServer {
    public static final Path HOME = Paths.get("stubs", "server");
    private static boolean started = false;
    public static Records records;
    /** Uploaded files by name, as /media/uploades/ serves them back. */
    public static final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("app server stand-in: socket 26000, 26010; http 25002; https 25443; socket.io 3000");
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        records = Records.load(HOME.resolve("records"));
        for (int port : new int[] {26000, 26010}) {
            // Address reuse, so a start right after the tests binds while their connections are in TIME_WAIT.
            ServerSocket listener = new ServerSocket();
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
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
            boolean found = file.startsWith(HOME.resolve("www")) && Files.isRegularFile(file);
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        http.createContext("/media/uploades/", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String name = upload(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
                reply(exchange, name != null ? 200 : 400, utf8(name != null ? name : "no file"));
            } else {
                byte[] file = uploads.get(exchange.getRequestURI().getPath().substring("/media/uploades/".length()));
                reply(exchange, file != null ? 200 : 404, file != null ? file : new byte[0]);
            }
        });
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 25443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/api", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = JsonApi.answer(request);
            // an area's {"httpStatus":N} answers that status, as a failing server would
            reply(exchange, answer.matches("\\{\"httpStatus\":\\d+}") ? Integer.parseInt(answer.replaceAll("\\D", "")) : 200, utf8(answer));
        });
        https.start();
        signalling();
        started = true;
    }

    /** Keeps the uploaded_file part of a multipart body under its file name; null when there is no non-empty file. */
    static String upload(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"uploaded_file\"");
        int data = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + boundary, data);
        int nameAt = text.indexOf("filename=\"", part) + 10;
        if (part < 0 || data < 4 || end <= data || nameAt < 10 || nameAt > data) {
            return null;
        }
        String name = new String(body, nameAt, text.indexOf('"', nameAt) - nameAt, StandardCharsets.UTF_8);
        uploads.put(name, java.util.Arrays.copyOfRange(body, data, end));
        return name;
    }

    /**
     * The video call's signalling: "create or join" a room answers created (first peer), join to
     * the peer there and joined (second) or full; a message goes to the other peer of the room.
     */
    private static void signalling() {
        com.corundumstudio.socketio.Configuration config = new com.corundumstudio.socketio.Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(3000);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer io = new SocketIOServer(config);
        io.addEventListener("create or join", String.class, (client, room, ack) -> {
            int peers = io.getRoomOperations(room).getClients().size();
            client.sendEvent("ipaddr", "127.0.0.1");
            client.sendEvent("log", "Room " + room + " has " + peers + " client(s)");
            if (peers == 0) {
                client.joinRoom(room);
                client.sendEvent("created", room, client.getSessionId().toString());
            } else if (peers == 1) {
                io.getRoomOperations(room).sendEvent("join", room);
                client.joinRoom(room);
                client.sendEvent("joined", room, client.getSessionId().toString());
            } else {
                client.sendEvent("full", room);
            }
        });
        io.addEventListener("message", Object.class, (client, message, ack) -> {
            for (String room : client.getAllRooms()) {
                if (!room.isEmpty()) {
                    io.getRoomOperations(room).sendEvent("message", client, message);
                }
            }
        });
        io.start();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "server.jks"))) {
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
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

    /**
     * Reads framed requests and writes each framed answer packet back. A page load sent right
     * after another request (send_info_refresh) is answered once the answer before it has had a
     * moment to be read, as over a real network: the app reads a packet's bytes on its UI thread
     * after the packet arrived, from one buffer that the next packet refills.
     */
    private static void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        long last = 0;
        while (true) {
            byte[] request = new byte[in.readUnsignedShort()];
            in.readFully(request);
            Map<String, String> values = parse(request);
            if (values.get("").equals("api_call") || values.get("").equals("get_business_info")) {
                try {
                    Thread.sleep(Math.max(0, last + 400 - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return;
                }
            }
            for (byte[] packet : Protocol.answer(values)) {
                last = System.currentTimeMillis();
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
        // A key's first value counts: a second api page appends the earlier page's request after its own.
        for (int i = first + 1; i + 1 < strings.size(); i += 2) {
            values.putIfAbsent(strings.get(i), strings.get(i + 1));
        }
        // A last value without its key (text_view's file id) is kept under "value".
        if ((strings.size() - first) % 2 == 0) {
            values.put("value", strings.get(strings.size() - 1));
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
