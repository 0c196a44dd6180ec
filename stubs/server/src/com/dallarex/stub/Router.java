package com.dallarex.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes each HTTP(S) request by method + path, or by method + host + path where the same path
 * means different things on different hosts (a host route wins), or by method + host alone for
 * a host whose paths are data (S3). A handler returns the object written back as JSON (or a Raw
 * reply as it is), or throws Refused with the reply to give instead. Handlers run one at a time,
 * holding the state's lock.
 */
final class Router implements HttpHandler {

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** One request: form fields (POST body) and query parameters, already decoded; headers and body. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final Headers headers;
        final byte[] body;

        Req(String method, String host, String path, Map<String, String> query, Map<String, String> form,
            Headers headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        /** A form field, else a query parameter of that name; null when absent. */
        String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        /** A form field or query parameter, or the given text when absent. */
        String param(String name, String absent) {
            String v = param(name);
            return v == null ? absent : v;
        }
    }

    /** A reply written as it is: status, content type, extra headers and body. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with this reply instead (a refusal such as errNum 7). */
    static final class Refused extends RuntimeException {
        final Object reply;

        Refused(Object reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();

    Router(State state) {
        this.state = state;
    }

    void get(String path, Handler h) {
        routes.put("GET " + path, h);
    }

    void post(String path, Handler h) {
        routes.put("POST " + path, h);
    }

    /** A route for one host only, for a path that means something else on another host. */
    void post(String host, String path, Handler h) {
        routes.put("POST " + host + path, h);
    }

    /** A route for every path of one host. */
    void host(String method, String host, Handler h) {
        routes.put(method + " " + host + "/*", h);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        byte[] bytes = ex.getRequestBody().readAllBytes();
        Req req = new Req(method, host, path, parseForm(ex.getRequestURI().getRawQuery()),
                "POST".equals(method) ? parseForm(new String(bytes, StandardCharsets.UTF_8)) : new LinkedHashMap<>(),
                ex.getRequestHeaders(), bytes);
        System.out.println(method + " " + host + ex.getRequestURI() + " " + req.form);

        Handler h = routes.get(method + " " + host + path);
        if (h == null)
            h = routes.get(method + " " + path);
        if (h == null)
            h = routes.get(method + " " + host + "/*");
        int status = 200;
        Object reply;
        if (h == null) {
            status = 404;
            reply = Json.reply("1", "404", "No endpoint for " + method + " " + path);
        } else {
            try {
                synchronized (state) {
                    // A session token that is no longer live ends the app's session (errNum 7),
                    // whatever the call; only the version check, which runs before sign-in, is spared.
                    String token = req.param("ent_sess_token");
                    if (token != null && !token.isEmpty() && !state.sessions.containsKey(token) && !path.endsWith("/version"))
                        state.customer(req);
                    reply = h.handle(req);
                }
            } catch (Refused r) {
                reply = r.reply;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = Json.reply("1", "500", String.valueOf(e));
            }
        }
        Raw raw = reply instanceof Raw ? (Raw) reply
                : new Raw(status, "application/json; charset=utf-8", Json.MAPPER.writeValueAsBytes(reply));
        System.out.println("  -> " + raw.status + " " + (raw.type.matches(".*(json|text).*")
                ? new String(raw.body, StandardCharsets.UTF_8) : raw.body.length + " bytes"));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        raw.headers.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        if (raw.body.length > 0)
            ex.getResponseBody().write(raw.body);
        ex.close();
    }

    /** Parses "a=1&b=x%20y" (a form body or a raw query string); null gives an empty map. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null)
            return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
