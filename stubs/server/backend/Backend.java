/*
 * A stand-in for the app's server, which cannot be had: a small in-memory backend written from what the
 * client in src/main/java sends and reads. HTTPS on port 443 of the loopback address that the hosts file gives
 * every https host the app names; Socket.IO (Engine.IO 3) for www.chat-server.example on port 443 of its own. The names reach it
 * through -Djdk.net.hosts.file, the certificate through -Djavax.net.ssl.trustStore (build/backend-env.sh).
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private static Backend running;
    private final Routes routes = new Routes(this);
    private final Map<Integer, Set<SocketIOClient>> sockets = new HashMap<>();
    private volatile String activationLink;
    private volatile String slowPath = "";
    private volatile long slowMillis;

    /** Starts the servers once per class loader and returns them. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            Backend b = new Backend();
            b.open();
            running = b;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend: HTTPS and Socket.IO on port 443 of the addresses that the hosts file gives");
    }

    /** The link the last /signup/email would have mailed. */
    public String lastActivationLink() {
        return activationLink;
    }

    /** The app has no endpoint that makes folders: the server makes them, and says so on the socket. */
    public JsonObject createFolder(int groupId, Integer parentFolderId, String name) {
        return routes.createFolder(groupId, parentFolderId, name);
    }

    /** The app has no endpoints that rename or reorder categories: the server does, and says so on the socket. */
    public void renameCategory(int id, String title) {
        routes.renameCategory(id, title);
    }

    /** Gives the categories the orders 0, 1, ... in the order of the ids. */
    public void orderCategories(int... ids) {
        routes.orderCategories(ids);
    }

    /** Whether a socket of the user has authenticated. */
    public boolean online(int user) {
        synchronized (sockets) {
            return !sockets.getOrDefault(user, Set.of()).isEmpty();
        }
    }

    /** What the server keeps of a device (badges, owner "_user"), and when a member last checked a group. */
    public JsonObject device(int id) {
        return routes.device(id);
    }

    public String lastChecked(int groupId, int userId) {
        return routes.lastChecked(groupId, userId);
    }

    /** Answers requests whose path ends with the given one only after a delay, as a slow network would. */
    public void slow(String pathEnd, long millis) {
        slowPath = pathEnd;
        slowMillis = millis;
    }

    void activationLink(String email, String link) {
        activationLink = link;
        System.setProperty("backend.activationLink", link);
        System.out.println("Activation link for " + email + ": " + link);
    }

    void send(Collection<Integer> to, String event) {
        synchronized (sockets) {
            for (Integer u : to)
                for (SocketIOClient c : sockets.getOrDefault(u, Set.of())) c.sendEvent("data", event);
        }
    }

    private void open() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/backend/keystore.p12");
        String pw = System.getProperty("javax.net.ssl.trustStorePassword", "backend");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pw.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.backend.example"), 443), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        Configuration c = new Configuration();
        c.setHostname(InetAddress.getByName("www.chat-server.example").getHostAddress());
        c.setPort(443);
        c.getSocketConfig().setReuseAddress(true);
        c.setKeyStore(new FileInputStream(store));
        c.setKeyStorePassword(pw);
        c.setKeyStoreFormat("PKCS12");
        c.setSSLProtocol("TLS");
        SocketIOServer io = new SocketIOServer(c);
        io.addEventListener("authenticate", Object.class, (client, data, ack) -> {
            Integer u = routes.user(Routes.s(tree(data), "token"));
            if (u == null) return;
            client.set("user", u);
            synchronized (sockets) {
                sockets.computeIfAbsent(u, k -> new HashSet<>()).add(client);
            }
            client.sendEvent("authenticated", u);
        });
        io.addEventListener("data", Object.class, (client, data, ack) -> routes.typing(client.get("user"), tree(data)));
        io.addDisconnectListener(client -> {
            Integer u = client.get("user");
            if (u != null) synchronized (sockets) {
                sockets.get(u).remove(client);
            }
        });
        io.start();
    }

    private static JsonObject tree(Object data) {
        JsonElement e = data instanceof String ? JsonParser.parseString((String) data) : new Gson().toJsonTree(data);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = x.getRequestURI().getPath(), ct = x.getRequestHeaders().getFirst("Content-Type");
            byte[] body = x.getRequestBody().readAllBytes();
            if (!slowPath.isEmpty() && path.endsWith(slowPath)) Thread.sleep(slowMillis);
            if (path.startsWith("/uploads/")) {
                String key = path.substring(9);
                if (x.getRequestMethod().equals("GET")) {
                    Object[] f = routes.file(key);
                    if (f == null) throw new Routes.Fail(404, "No such file");
                    type = (String) f[0];
                    out = (byte[]) f[1];
                } else out = bytes(routes.upload(key, x.getRequestURI().getRawQuery(), ct, body));
            } else {
                Routes.Req r = new Routes.Req();
                r.token = x.getRequestHeaders().getFirst("x-access-token");
                parse(ct == null ? "" : ct, body, r);
                out = bytes(routes.call(path, r));
            }
        } catch (Routes.Fail f) {
            code = f.code;
            out = bytes(Routes.obj("success", false, "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = bytes(Routes.obj("success", false, "message", String.valueOf(e)));
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private static byte[] bytes(JsonElement e) {
        return e.toString().getBytes(UTF_8);
    }

    /** JSON, form-urlencoded and multipart bodies all end up in r.p; a file part goes to r.file. */
    private static void parse(String ct, byte[] body, Routes.Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/") && b.find()) {
            byte[] sep = ("--" + b.group(1)).getBytes(ISO_8859_1);
            for (int at = find(body, sep, 0); at >= 0; ) {
                int start = at + sep.length + 2, next = find(body, sep, start), head = find(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                if (next < 0 || head < 0 || head > next) break;
                String h = new String(body, start, head - start, UTF_8), name = attr(h, "name"), file = attr(h, "filename");
                byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
                if (file != null) {
                    Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(h);
                    r.file = data;
                    r.fileName = file;
                    r.fileType = t.find() ? t.group(1).trim() : null;
                } else if (name != null) r.p.addProperty(name, new String(data, UTF_8));
                at = next;
            }
            return;
        }
        String text = new String(body, UTF_8).trim();
        if (text.startsWith("{")) {
            r.p = JsonParser.parseString(text).getAsJsonObject();
            return;
        }
        for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty())
                r.p.addProperty(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int find(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
