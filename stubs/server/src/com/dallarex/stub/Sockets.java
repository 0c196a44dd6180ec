package com.dallarex.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * socket.io over TLS on 9889. Each client is known by the session token it connects with (query
 * parameter "token"). A channel handler gets that token and the sent object as a JSON tree and runs
 * under the state's lock; send pushes an object to every client of one token.
 */
final class Sockets {

    interface Handler {
        void handle(String token, JsonNode data) throws Exception;
    }

    private final Object lock;
    private final SocketIOServer io;

    Sockets(Object lock, String keyStore, String storePass) throws IOException {
        this.lock = lock;
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(9889);
        cfg.setKeyStoreFormat("PKCS12");
        cfg.setKeyStore(new FileInputStream(keyStore));
        cfg.setKeyStorePassword(storePass);
        cfg.getSocketConfig().setReuseAddress(true); // netty-socketio sets SO_REUSEADDR=false otherwise
        io = new SocketIOServer(cfg);
        io.addConnectListener(c -> System.out.println("socket connect token=" + token(c)));
        io.addDisconnectListener(c -> System.out.println("socket disconnect token=" + token(c)));
    }

    static String token(SocketIOClient client) {
        return client.getHandshakeData().getSingleUrlParam("token");
    }

    /** Registers the handler of a channel the app sends on. */
    void on(String channel, Handler h) {
        io.addEventListener(channel, Map.class, (client, data, ack) -> {
            System.out.println("socket " + channel + " token=" + token(client) + " " + data);
            synchronized (lock) {
                h.handle(token(client), Json.MAPPER.valueToTree(data));
            }
        });
    }

    /** Sends data on a channel to every client connected with this token. */
    void send(String token, String channel, Object data) {
        for (SocketIOClient c : io.getAllClients()) {
            if (token != null && token.equals(token(c)))
                c.sendEvent(channel, data);
        }
        System.out.println("socket send " + channel + " token=" + token + " " + data);
    }

    void start() {
        io.start();
    }

    void stop() {
        io.stop(); // Netty's graceful shutdown: ~2-4 s
    }
}
