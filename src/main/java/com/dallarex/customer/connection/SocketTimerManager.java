/*
 * Repeatedly publishes data on socket channels through SocketManager.send, using one shared Timer.
 * setTimer cancels every scheduled task before adding one, and addTimer adds alongside the
 * existing ones. Each task is kept in a static list so cancelAllTimers can stop them all.
 */
package com.dallarex.customer.connection;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SocketTimerManager {

    private static Timer myTimerPublish;

    private static ArrayList<TimerTask> timerTaskArrayList;

    private static SocketTimerManager socketTimerManager;

    private SocketTimerManager() {

    }

    public synchronized static SocketTimerManager getInstance() {

        if (socketTimerManager == null) {

            socketTimerManager = new SocketTimerManager();

            // The Timer is created only with the first instance, so all tasks run one after
            // another on its single background thread.
            myTimerPublish = new Timer();
        }

        if (timerTaskArrayList == null) {
            timerTaskArrayList = new ArrayList<>();
        }

        return socketTimerManager;
    }

    public synchronized TimerTask setTimer(final String socketChannel, final Object data,
                                           final long period, final long delay) {

        cancelAllTimers();

        return addTimer(socketChannel,data,period,delay);
    }

    public synchronized TimerTask addTimer(final String socketChannel, final Object data,
                                           final long period, final long delay) {

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                SocketManager.getInstance().send(socketChannel, data);
            }
        };

        timerTaskArrayList.add(timerTask);

        // The parameters arrive as (period, delay), but Timer.schedule takes (delay, period). For
        // example, addTimer(ch, d, 5000, 0) sends at once and then roughly every 5000 ms.
        myTimerPublish.schedule(timerTask, delay, period);

        return timerTask;
    }

    public synchronized void cancelAllTimers() {

        if (timerTaskArrayList.size() > 0) {

            for (int i = 0; i < timerTaskArrayList.size(); i++) {
                timerTaskArrayList.get(i).cancel();
            }

            timerTaskArrayList.clear();
            // purge removes the cancelled tasks from the Timer's queue instead of leaving them
            // there until their due time.
            myTimerPublish.purge();
        }
    }
}
