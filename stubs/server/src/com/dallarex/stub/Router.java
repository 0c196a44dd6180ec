package com.dallarex.stub;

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
 * means different things on different hosts (a host route wins). A handler returns the object
 * written back as JSON, or throws Refused with the reply to give instead. Handlers run one at a
 * time, holding the state's lock.
 */
final class Router implements HttpHandler {

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** One request: form fields (POST body) and query parameters, already decoded. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;

        Req(String method, String host, String path, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.form = form;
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

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Req req = new Req(method, host, path, parseForm(ex.getRequestURI().getRawQuery()),
                "POST".equals(method) ? parseForm(body) : new LinkedHashMap<>());
        System.out.println(method + " " + host + ex.getRequestURI() + " " + req.form);

        Handler h = routes.get(method + " " + host + path);
        if (h == null)
            h = routes.get(method + " " + path);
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
        byte[] out = Json.MAPPER.writeValueAsBytes(reply);
        System.out.println("  -> " + status + " " + new String(out, StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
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
