package com.garveto.jinyong.helper;

/**
 * Where the JVM system property jinyong.server is set (e.g. http://127.0.0.1:8080), a server
 * address takes its scheme and host in place of its own (ws/wss for a WebSocket address); unset,
 * the address stays as it is.
 */
public class ServerAddress {

    public static String of(String url) {
        String server = System.getProperty("jinyong.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        server = server.replaceAll("/+$", "");
        if (url.startsWith("ws")) {
            server = server.replaceFirst("^http", "ws");
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
