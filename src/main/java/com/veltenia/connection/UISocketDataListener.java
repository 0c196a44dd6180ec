package com.veltenia.connection;

/**
 * Interface definition for a callbacks that handles socket messages, should be used in your activity
 *
 */
public interface UISocketDataListener {
    /**
     * Called when there is an socket message receive
     *
     * @param channelName the name of the socket channel which the message is received on
     * @param data        the socket message
     */
    void onSocketDataReceived(String channelName, Object data);
}
