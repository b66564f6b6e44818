package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's outside servers, which cannot be had: one HTTP server on the loopback
 * address, with the app's own API server (AppServer, for https://api.example/) mounted at "/" and
 * the version service (VersionService, for https://api.service.example) at "/version". Further
 * handlers are mounted under their own path prefix with mount(); the purchase backend (PurchaseService) is at
 * "/purchase/". The app reaches it through the system properties pinkbird.api.url, pinkbird.version.url and
 * pinkbird.purchase.url.
 */
public class StubServer {
    public static final String API_URL_PROPERTY = "pinkbird.api.url";
    public static final String VERSION_URL_PROPERTY = "pinkbird.version.url";
    public static final String PURCHASE_URL_PROPERTY = "pinkbird.purchase.url";

    private static StubServer shared;

    private final HttpServer server;
    private final AppServer appServer = new AppServer();
    private final VersionService versionService = new VersionService();
    private final PurchaseService purchaseService = new PurchaseService();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        mount("/", appServer);
        mount("/version/", versionService);
        mount("/purchase/", purchaseService);
    }

    /**
     * Requests whose path starts with prefix go to handler; the longest matching prefix wins.
     */
    public void mount(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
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

    public AppServer getAppServer() {
        return appServer;
    }

    public VersionService getVersionService() {
        return versionService;
    }

    public PurchaseService getPurchaseService() {
        return purchaseService;
    }

    /**
     * One running server per class loader, on the port pinkbird.api.url names (any free port when
     * unset); both URL properties then point at it.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            String apiUrl = System.getProperty(API_URL_PROPERTY);
            int port = apiUrl == null ? 0 : URI.create(apiUrl).getPort();
            shared = new StubServer(Math.max(port, 0));
            shared.start();
            System.setProperty(API_URL_PROPERTY, shared.getUrl() + "/");
            System.setProperty(VERSION_URL_PROPERTY, shared.getUrl() + "/version");
            System.setProperty(PURCHASE_URL_PROPERTY, shared.getUrl() + "/purchase/");
        }
        return shared;
    }

    /**
     * Runs the server alone until the process is stopped: port from the first argument, else from
     * pinkbird.api.url, else any free port.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty(API_URL_PROPERTY, "http://127.0.0.1:" + Integer.parseInt(args[0]) + "/");
        }
        StubServer server = shared();
        System.out.println("stub server at " + server.getUrl());
        Thread.currentThread().join();
    }
}
