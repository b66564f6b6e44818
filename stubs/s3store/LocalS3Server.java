package s3store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

/**
 * Stands in for the Amazon S3 object store, which cannot be had: the object calls the app's S3
 * client makes (PUT, GET, HEAD and DELETE of /bucket/key, path style) on the loopback address,
 * each object kept as a file under a local folder, so what is uploaded can be downloaded again.
 * The app's client is pointed here by the system property pinkbird.s3.url (see URL_PROPERTY).
 * Request signatures are not checked.
 */
public class LocalS3Server {
    public static final String URL_PROPERTY = "pinkbird.s3.url";

    private static LocalS3Server shared;

    private final HttpServer server;
    private final File root;

    public LocalS3Server(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-s3");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    /**
     * One running store per class loader, kept in a temporary folder; pinkbird.s3.url then points
     * at it.
     */
    public static synchronized LocalS3Server shared() throws IOException {
        if (shared == null) {
            shared = new LocalS3Server(Files.createTempDirectory("local-s3").toFile(), 0);
            shared.start();
            System.setProperty(URL_PROPERTY, shared.getUrl());
        }
        return shared;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path);
            // S3 accepts keys containing "..", and a path naming only a bucket, such as a GET of
            // /bucket for a listing, is a bucket call in S3; here both get 400.
            if (path.contains("..") || path.split("/").length < 3) {
                error(exchange, 400, "InvalidRequest", "Expected /bucket/key");
                return;
            }
            switch (exchange.getRequestMethod()) {
                case "PUT":
                    byte[] body = readAll(exchange.getRequestBody());
                    if (isChunked(exchange)) {
                        body = decodeChunks(body);
                    }
                    // Any bucket name works here, where S3 answers NoSuchBucket; the upload's
                    // Content-Type and x-amz-meta-* headers are not kept with the object.
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), body);
                    exchange.getResponseHeaders().set("ETag", etag(body));
                    exchange.sendResponseHeaders(200, -1);
                    break;
                case "GET":
                case "HEAD":
                    if (!file.isFile()) {
                        error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                        return;
                    }
                    // Unlike S3, a Range header gets no 206 partial answer, the type given at
                    // upload is not sent back, and no Last-Modified header is sent.
                    byte[] data = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("ETag", etag(data));
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    if ("HEAD".equals(exchange.getRequestMethod())) {
                        exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                        exchange.sendResponseHeaders(200, -1);
                    } else {
                        exchange.sendResponseHeaders(200, data.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(data);
                        }
                    }
                    break;
                case "DELETE":
                    file.delete();
                    exchange.sendResponseHeaders(204, -1);
                    break;
                // POST, which S3 uses for multipart uploads and multi-object delete, gets 405
                // here.
                default:
                    error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * A signed streaming upload sends its body as aws-chunked: "size-in-hex;chunk-signature=..."
     * lines, each followed by that many bytes and CRLF, ending with a chunk of size 0.
     */
    private static boolean isChunked(HttpExchange exchange) {
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
    }

    private static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }
}
