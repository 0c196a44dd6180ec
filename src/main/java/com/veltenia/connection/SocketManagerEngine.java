package com.veltenia.connection;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Base class for Socket operations, you should extend from this class
 *
 */
public class SocketManagerEngine {


    private Socket socket;
    /**
     * Shared by all channels: every listener gets messages from every subscribed channel, not only
     * the one it was added with.
     */
    private List<UISocketDataListener> uiSocketDataListeners = new LinkedList<>();
    /**
     * Maps a channel to the data queued for it while disconnected. Flushed and cleared on the next
     * "connect" event.
     */
    private Map<String, List<Object>> pendingRequestsMap = new HashMap<>();

    protected SocketManagerEngine() {
        // prevent instantiating this class directly
    }

    /**
     * Initialize the connection to the socket server on the provided socketUrl
     *
     * @param socketUrl The server url to whose socket connection is to be connected
     * @param params    The query params sent with the socket connection
     */
    protected void initSocketConnection(final String socketUrl, Map<Object, Object> params) {
        // Only the first call uses socketUrl and params. Later calls just reconnect the existing
        // socket, whatever URL is passed.
        try {
            if (socket == null) {

                // uses the platform's default certificate validation
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

                // These setters are static and apply to every socket created afterwards in the
                // process.
                IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
                IO.setDefaultOkHttpCallFactory(okHttpClient);

                IO.Options opts = new IO.Options();
                // forceNew gives this socket its own Manager rather than sharing one with other
                // sockets to the same host.
                opts.forceNew = true;
                opts.query = prepareSocketParams(params);
                socket = IO.socket(socketUrl, opts);
                addConnectionEventsListeners(socket, socketUrl);
            }
            if (!socket.connected())
                socket.connect();

        } catch (URISyntaxException e) {
            ConnectionLogger.logError(socketUrl, e);
        }
    }

    /**
     * Joins entries as key=value with "&" and no URL encoding, e.g. {a=1, b=2} gives "a=1&b=2" in
     * the map's iteration order. An empty map gives "". Values must not be null.
     */
    private String prepareSocketParams(Map<Object, Object> params) {
        String queryString = "";
        for (Object key : params.keySet()) {
            queryString += key.toString();
            queryString += "=";
            queryString += params.get(key).toString();
            queryString += "&";
        }
        if (queryString.length() > 0)
            queryString = queryString.substring(0, queryString.length() - 1);
        return queryString;
    }

    /**
     * Registers a new UISocketDataListener to listen for the socket messages
     *
     * @param channel             the string channel name to listen to its messages
     * @param uiSocketDataListner The UISocketDataListener used to handle the socket messages
     * @see UISocketDataListener
     */
    public void addListener(final String channel, final UISocketDataListener uiSocketDataListner) {
        if (uiSocketDataListeners.indexOf(uiSocketDataListner) == -1) {
            uiSocketDataListeners.add(uiSocketDataListner);
        }
        // With no socket, nothing is subscribed, so call this again after initSocketConnection.
        // hasListeners keeps one handler per channel, so each message reaches each listener once.
        if (socket != null && !socket.hasListeners(channel)) {
            socket.on(channel,
                    new Emitter.Listener() {

                        @Override
                        public void call(final Object... args) {
                            try {
                                for (int i = 0; i < uiSocketDataListeners.size(); i++) {
                                    // An event with no arguments throws
                                    // ArrayIndexOutOfBoundsException, a subclass of the exception
                                    // caught below, so the event is dropped. The catch also covers
                                    // the list shrinking during dispatch.
                                    ConnectionLogger.logReceivedSocketData(channel, String.valueOf(args[0]));
                                    uiSocketDataListeners.get(i).onSocketDataReceived(channel, args[0].toString());
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Removes a registered UISocketDataListener
     *
     * @param uiSocketDataListner The UISocketDataListener used to handle the socket messages
     * @see UISocketDataListener
     */
    public void removeListener(final UISocketDataListener uiSocketDataListner) {
        // The channel handler stays registered; this only stops delivery to this listener.
        uiSocketDataListeners.remove(uiSocketDataListner);
    }

    /**
     * Sends the data to the socket channel address
     *
     * @param channel the string channel name to send the data
     * @param data    The object data to be sent to the socket channel
     */
    public void send(String channel, Object data) {
        // Emits right after requesting connect() without waiting for it. Does nothing while no
        // socket exists.
        if (socket != null) {
            if (!socket.connected())
                socket.connect();
            ConnectionLogger.logSendSocketData(channel, data.toString());
            socket.emit(channel, data);
        }
    }

    /**
     * Sends the data to the socket channel address
     *
     * @param channel     the string channel name to send the data
     * @param data        the object data to be sent to the socket channel
     * @param pendingFlag flag for if the data should be queued in a pending requests
     *                    list till the connection is restored or to be dropped immediately
     */
    public void send(String channel, Object data, boolean pendingFlag) {
        // When disconnected and pendingFlag is false, the data is dropped and only a reconnect is
        // requested.
        if (socket != null) {
            if (socket.connected()) {
                ConnectionLogger.logSendSocketData(channel, data.toString());
                socket.emit(channel, data);
            }
            else {
                if (pendingFlag) {
                    if (pendingRequestsMap.get(channel) == null)
                        pendingRequestsMap.put(channel, new LinkedList<Object>());
                    pendingRequestsMap.get(channel).add(data);
                }
                socket.connect();
            }
        }
    }

    /**
     * Initialize the listeners for handling the connection events with the socket server
     *
     * @param socket    socket The provided socket to listen its connection events
     * @param socketUrl The server url to whose socket connection is to be connected
     */
    private void addConnectionEventsListeners(final Socket socket, final String socketUrl) {
        socket.on("connect",
                new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        ConnectionLogger.logSocketStatus(socketUrl, "connect");
                        // Flushes on every connect, reconnects included. Channel order follows the
                        // HashMap, but order within a channel is kept. The map is cleared
                        // afterwards so the data is not sent twice.
                        for (String key : pendingRequestsMap.keySet()) {
                            List<Object> list = pendingRequestsMap.get(key);
                            if (list != null)
                                for (int i = 0; i < list.size(); i++) {
                                    socket.emit(key, list.get(i));
                                    ConnectionLogger.logSendSocketData(key, list.get(i).toString());
                                }
                        }
                        pendingRequestsMap.clear();
                    }
                });

        socket.on("disconnect",
                new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        ConnectionLogger.logSocketStatus(socketUrl, "disconnect");
                    }
                });

        socket.on("reconnecting",
                new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        ConnectionLogger.logSocketStatus(socketUrl, "reconnecting");
                    }
                });

        socket.on("connect_error",
                new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        ConnectionLogger.logSocketStatus(socketUrl, "connect_error");
                    }
                });

        socket.on("connect_timeout",
                new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        ConnectionLogger.logSocketStatus(socketUrl, "connect_timeout");
                    }
                });
    }

    /**
     * Disconnect this socket from the server.
     *
     * @param socketUrl socketUrl The server url to whose socket connection is to be connected
     */
    protected void disconnectSocketConnection(String socketUrl) {
        // The socket and its handlers are kept, so send or initSocketConnection can reconnect it.
        if (socket != null)
            if (socket.connected())
                socket.disconnect();
    }

    /**
     * Closes the socket connection to the server on the provided socketUrl
     *
     * @param socketUrl The server url to whose socket connection is to be connected
     */
    protected void closeSocketConnection(String socketUrl) {
        // The socket is torn down in any state, so one that is reconnecting stops too. off()
        // removes all channel handlers, so listeners must be added again after a new
        // initSocketConnection. Queued pending data stays and goes out on the new socket's first
        // connect.
        if (socket != null) {
            socket.disconnect();
            socket.off();
            socket = null;
        }
    }

    /**
     * Indicates whether the socket is connected or not.
     *
     * @return {@code true} if this socket is connected; {@code false} otherwise.
     */
    public final boolean isSocketConnected() {
        if (socket != null) {
            return socket.connected();
        }else
        return false;
    }


}
