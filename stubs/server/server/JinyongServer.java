/*
 * Runs a local backend behind a single front port. start() must run before url(), stop() and the
 * public test methods, since it creates the data, the Api and the sockets they use. Each accepted
 * connection is read up to the end of its request head and then spliced byte for byte to either
 * the internal HttpServer or the LiveDanmu socket server, each on its own loopback port. HTTP
 * requests are flattened into an Api.Req, answered under the lock on this object, which the
 * synchronized test methods share, and written back as JSON or raw bytes.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ibm.icu.text.Transliterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's servers (the API, the live danmaku socket, the ad servers and the update
 * check): one loopback port, seeded from seed.json, state in memory. HTTP goes to the JDK's
 * HttpServer; a WebSocket handshake for /live/danmu goes to a Java-WebSocket server, which sends
 * each message to every connected client. Point the app at it with the system property
 * jinyong.server = url().
 */
public class JinyongServer {
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** The texts for lang=zht: the seed's simplified Chinese in traditional characters. */
    private static final Transliterator HANT = Transliterator.getInstance("Hans-Hant");
    private Data data;
    private Api api;
    private HttpServer http;
    private LiveDanmu live;
    private ServerSocket front;
    private ExecutorService pool;
    /**
     * Counts HttpServer handler calls in progress; idle() reads it without taking the object lock,
     * so a test can poll it while a request holds that lock.
     */
    private final AtomicInteger answering = new AtomicInteger();

    /** Starts on 127.0.0.1 (port 0: a free one) and answers the port bound. */
    public int start(int port) throws IOException {
        // The seed is read again on every start, so state from an earlier run is not kept.
        data = Data.load();
        api = new Api(data);
        // The same pool runs HTTP handlers, the accept loop and both directions of every spliced
        // connection, each pipe blocking a thread until its socket closes, so a cached (unbounded)
        // pool is used; daemon threads do not keep the JVM alive.
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "jinyong-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the OS pick; route() later reads the real port from http.getAddress().
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Incremented before and decremented in finally, so an exception from exchange()
                // still brings the count back down.
                answering.incrementAndGet();
                try {
                    exchange(exchange);
                } finally {
                    answering.decrementAndGet();
                }
            }
        });
        http.setExecutor(pool);
        http.start();
        // Finds a free port for the WebSocket server by binding and releasing one, as
        // WebSocketServer is given an address rather than a bound socket.
        ServerSocket free = new ServerSocket(0, 0, loopback);
        live = new LiveDanmu(new InetSocketAddress(loopback, free.getLocalPort()));
        free.close();
        live.start();
        // The front socket is bound last, after both back ends have been started.
        front = new ServerSocket(port, 0, loopback);
        // accept() blocks, so it runs on the pool and start() returns at once.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
        return front.getLocalPort();
    }

    public void stop() throws IOException, InterruptedException {
        // Closing the front socket first makes the blocked accept() throw, and its loop then ends
        // on isClosed(); shutdownNow interrupts what is left in the pool.
        front.close();
        http.stop(0);
        live.stop();
        pool.shutdownNow();
    }

    /** The value for jinyong.server, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    // ---------------------------------------------------------------- for tests only (not over HTTP)

    /** Adds coins to an account, as a recharge. */
    public synchronized void credit(String username, int coins) {
        // Runs under the same lock as request handling, so the balance change cannot interleave
        // with an API call.
        api.credit(api.byName(username), "credit", coins);
    }

    public synchronized int balance(String username) {
        return api.byName(username).balance;
    }

    /** Makes a redeem code valid once, for the given coins. */
    public synchronized void addRedeemCode(String code, int coins) {
        data.redeemCodes.put(code, coins);
    }

    /** The last verification code "sent" to an e-mail address or to zone+phone (e.g. "8613800000002"). */
    public synchronized String sentCode(String to) {
        return data.codes.get(to);
    }

    /** The ad SDK's reports, each its query parameters. */
    public synchronized List<Map<String, String>> adReports() {
        return new ArrayList<Map<String, String>>(data.adReports);
    }

    /** The payment orders made, as {out_trade_no, way, account, product, price, paid}. */
    public synchronized List<Map<String, Object>> orders() {
        List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
        for (Data.Order order : data.orders) {
            orders.add(Api.o("out_trade_no", order.out_trade_no, "way", order.way, "account", order.account,
                    "product", order.product, "price", order.price, "paid", order.paid));
        }
        return orders;
    }

    /** Whether no HTTP request is being answered now. */
    public boolean idle() {
        return answering.get() == 0;
    }

    /** Changes the version /update/latest answers. */
    public synchronized void setLatestVersion(int versionCode, String versionName) {
        data.update.version_code = versionCode;
        data.update.version_name = versionName;
    }

    /** Replaces the ad plan for a position (null: no plan), in the seed's plan_data shape. */
    public synchronized void setAdPlan(String posId, String planJson) {
        if (planJson == null) {
            data.ads.remove(posId);
        } else {
            // The plan text is parsed now, so malformed JSON throws here rather than when the ad
            // SDK asks for it.
            data.ads.put(posId, gson.fromJson(planJson, JsonObject.class));
        }
    }

    /** The audio addresses handed out so far (url(), /audio/...), each with its length in seconds. */
    public synchronized Map<String, Integer> audio() {
        Map<String, Integer> audio = new java.util.HashMap<String, Integer>();
        for (Map.Entry<String, Integer> grant : api.grants.entrySet()) {
            audio.put(url() + "/audio/" + grant.getKey() + ".wav", grant.getValue());
        }
        return audio;
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange exchange) throws IOException {
        Api.Req req = new Api.Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        // route() forwards the head unchanged, so Host is normally the front address the client
        // used; the fallback only covers requests without Host.
        req.base = "http://" + (host != null ? host : "127.0.0.1:" + front.getLocalPort());
        req.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        req.range = exchange.getRequestHeaders().getFirst("Range");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // A client with no token sends the literal text Token null, which is treated as anonymous,
        // as is any other scheme; substring(6) drops the six characters of "Token ".
        if (auth != null && auth.startsWith("Token ") && !"Token null".equals(auth)) {
            req.token = auth.substring(6);
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            // Pairs are split on the raw query and decoded afterwards, so an encoded & or = inside
            // a value stays part of it; a pair with no = or an empty name is dropped, and a
            // repeated name keeps its last value.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        req.body = read(exchange.getRequestBody());
        // Only a body starting with { is read as JSON; form or multipart bodies stay in req.body.
        // JSON fields are put after the query, so a field overrides a query parameter of the same
        // name.
        if (req.body.length > 0 && req.body[0] == '{') {
            JsonObject body = gson.fromJson(new String(req.body, StandardCharsets.UTF_8), JsonObject.class);
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    // Strings and numbers go in as their text (5 becomes "5"), nested objects and
                    // arrays as their JSON text; JSON nulls are left out so they read as absent.
                    req.p.put(entry.getKey(), entry.getValue().isJsonPrimitive()
                            ? entry.getValue().getAsString() : entry.getValue().toString());
                }
            }
        }
        Api.Res res;
        try {
            // One request at a time changes the shared Data, and the synchronized test methods
            // take the same lock, so they never see a request half applied.
            synchronized (this) {
                res = api.handle(req);
            }
            // A handler supplies either raw bytes (body) or an object to serialise (json);
            // serialising happens after the lock is released.
            if (res.body == null && res.json != null) {
                String json = gson.toJson(res.json);
                // With lang=zht the whole JSON text goes through the Hans-Hant transliterator,
                // which converts only simplified Han characters, so ASCII names and numbers are
                // unchanged.
                res.body = ("zht".equals(req.p.get("lang")) ? HANT.transliterate(json) : json).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = new Api.Res();
            res.status = 500;
            res.body = gson.toJson(Api.o("msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", res.type);
        if (res.range != null) {
            exchange.getResponseHeaders().set("Content-Range", res.range);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A length of -1 tells HttpServer there is no body; a 204 gets none even if the handler
        // set bytes.
        if (res.body == null || res.status == 204) {
            exchange.sendResponseHeaders(res.status, -1);
        } else {
            exchange.sendResponseHeaders(res.status, res.body.length);
            exchange.getResponseBody().write(res.body);
        }
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // HttpServer's request stream ends at the body's declared length, so reading to end of
        // stream does not wait for the client to close.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- the shared port

    private void accept() {
        // An IOException other than the one from close() also lands in the catch; the loop then
        // accepts again while the socket is open.
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        route(client);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads the request head and passes the connection on to the HTTP or the WebSocket server. */
    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            String end = "\r\n\r\n";
            int matched = 0;
            // Reads one byte at a time so nothing past the blank line ending the head is consumed;
            // the rest is left for pipe(). matched counts how much of \r\n\r\n has been seen: a
            // mismatching \r restarts at 1, any other mismatch at 0, so \r\n\r\r\n\r\n goes
            // 1,2,3,1,2,3,4. If the stream ends first, what was read is still forwarded.
            for (int c; matched < 4 && (c = in.read()) != -1; ) {
                head.write(c);
                matched = c == end.charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
            }
            // ISO-8859-1 maps each byte to one char; lower-casing catches Upgrade: WebSocket too,
            // but only with exactly one space after the colon.
            boolean socket = head.toString("ISO-8859-1").toLowerCase(Locale.ROOT).contains("upgrade: websocket");
            final Socket inner = new Socket(InetAddress.getLoopbackAddress(),
                    socket ? live.getPort() : http.getAddress().getPort());
            // The head already read is replayed to the chosen back end first, or it would lose the
            // request line and headers.
            inner.getOutputStream().write(head.toByteArray());
            // Two one-way copies make a full-duplex splice: back end to client on a pool thread,
            // client to back end on this thread.
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(inner, client);
                }
            });
            pipe(client, inner);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // the other side closed
        } finally {
            // Whichever direction ends first closes both sockets, which makes the read in the
            // opposite pipe fail and end that copy too.
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** /live/danmu: every text a client sends goes to every connected client. */
    private static class LiveDanmu extends WebSocketServer {
        LiveDanmu(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            // Connections to any other path are refused with close code 1008, policy violation.
            if (!handshake.getResourceDescriptor().startsWith("/live/danmu")) {
                conn.close(1008);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // The sender is not skipped, so it gets its own message back; closed connections still
            // listed are passed over.
            synchronized (connections()) {
                for (WebSocket client : connections()) {
                    if (client.isOpen()) {
                        client.send(message);
                    }
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
        }
    }
}
