package com.dallarex.stub;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's back ends (every host it names) and for the outside services it reaches.
 * One process, loopback only: HTTPS on 443 and HTTP on 80 (JDK HttpServer, one Router for both),
 * socket.io over TLS on 9889 (netty-socketio). State lives in memory, loaded from the seed file.
 * Usage: java [-Dstub.log=FILE] -cp ... com.dallarex.stub.StubServer server.p12 storepass [seed.json]
 */
public final class StubServer {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("stub.log") != null) {
            PrintStream log = new PrintStream(new FileOutputStream(System.getProperty("stub.log"), true), true);
            System.setOut(log);
            System.setErr(log);
        }
        String keyStore = args[0];
        char[] pass = args[1].toCharArray();
        State state = new State(args.length > 2 ? args[2] : "stubs/server/seed.json");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        Router router = new Router(state);
        Sockets sockets = new Sockets(state, keyStore, args[1]);
        // Each area registers its endpoints (and later its socket channels) here.
        new AccountApi(state).register(router, sockets);
        new HomeApi(state).register(router, sockets);
        new BookingApi(state).register(router, sockets);
        new TrackingApi(state).register(router, sockets);
        new WalletApi(state).register(router);
        new ProfileApi(state).register(router);
        new AwsApi(state).register(router);
        new ControlApi(state).register(router, sockets);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", router);
            s.start();
        }
        sockets.start();

        Runtime.getRuntime().addShutdownHook(new Thread(() -> { // SIGTERM from Maven's exec plugin
            https.stop(0);
            http.stop(0);
            sockets.stop();
        }));
        System.out.println("StubServer ready: https 443, http 80, socket.io 9889");
    }
}
