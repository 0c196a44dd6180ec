/*
 * Wraps SocketManagerEngine as one lazily created, lock-guarded singleton and fixes the server
 * address used to connect, disconnect and close. connectSocket authenticates with the session
 * token read through SessionManager.
 */
package com.dallarex.customer.connection;

import android.content.Context;

import com.veltenia.connection.SocketManagerEngine;
import com.dallarex.customer.utility.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class SocketManager extends SocketManagerEngine {

    private static SocketManager socketManager;

    private SocketManager() {

    }

    public synchronized static SocketManager getInstance() {

        if (socketManager == null) {
            socketManager = new SocketManager();
        }

        return socketManager;
    }

    /**
     * The map holds a single entry, token, read fresh from the session on each connect, so a new
     * login is picked up by the next connectSocket.
     */
    private Map<Object, Object> prepareSocketAuthParams(final Context context) {

        SessionManager sessionManager = new SessionManager(context);

        Map<Object, Object> authParams = new HashMap<>(1);

        authParams.put("token", sessionManager.getSession());

        return authParams;
    }

    public SocketManager connectSocket(final Context context) {

        // Calls go through the static instance. The constructor is private, so any caller already
        // holds that same object.
        socketManager.initSocketConnection("https://api.service-app.example:9889", prepareSocketAuthParams(context));

        return socketManager;
    }

    public SocketManager disconnectSocket() {

        socketManager.disconnectSocketConnection("https://api.service-app.example:9889");

        return socketManager;
    }

    public SocketManager closeSocket() {

        socketManager.closeSocketConnection("https://api.service-app.example:9889");

        return socketManager;
    }
}
