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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.ui.ServerHelper;

/**
 * Stand-in for the app's own server, run on this machine for the tests and the README's start
 * command. It serves the socket protocol on ports 26000 and 26010 (a two-byte length, then
 * strings in ServerHelper's code page), HTTP on 25002 for the files under stubs/server/www, and
 * the JSON API over HTTPS on 25443 (certificate in stubs/server.jks, which the JVM trusts through
 * its javax.net.ssl.trustStore setting).
 * Its records live in memory, seeded from stubs/server/records/; every answer is computed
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
        records = Records.load(HOME.resolve("records"));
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
            boolean found = file.startsWith(HOME.resolve("www")) && Files.isRegularFile(file);
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 25443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/api", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 200, utf8(JsonApi.answer(request)));
        });
        https.start();
        started = true;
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
