package com.dallarex.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.handler.EncoderHandler;
import com.corundumstudio.socketio.protocol.EngineIOVersion;
import com.corundumstudio.socketio.protocol.JacksonJsonSupport;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketEncoder;
import com.fasterxml.jackson.databind.JsonNode;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelPipeline;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Queue;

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
        cfg.setJsonSupport(new JacksonJsonSupport());
        io = new SocketIOServer(cfg);
        EncoderHandler encoder = new EncoderHandler(cfg, new PacketEncoder(cfg, cfg.getJsonSupport()) {
            /**
             * netty-socketio 2.0.13 joins the packets of one long-poll reply with Engine.IO 4's
             * separator even for the app's Engine.IO 3 client, which then fails to read them and
             * drops the connection: Engine.IO 3 packets go out framed by their length alone.
             */
            @Override
            public void encodePackets(Queue<Packet> queue, ByteBuf buffer, ByteBufAllocator allocator, int limit) throws IOException {
                for (int i = 0; i < limit && !queue.isEmpty(); i++) {
                    Packet packet = queue.poll();
                    if (i > 0 && packet.getEngineIOVersion() == EngineIOVersion.V4)
                        buffer.writeByte(0x1e);
                    encodePacket(packet, buffer, allocator, false);
                }
            }
        });
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.replace(SOCKETIO_ENCODER, SOCKETIO_ENCODER, encoder);
            }
        });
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
