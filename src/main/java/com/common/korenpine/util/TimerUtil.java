package com.common.korenpine.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One app-wide timer that ticks on the main thread (every second unless started otherwise) and
 * calls every listener that is not paused. It also keeps the server clock: setServerTime stores
 * the offset to the device clock, and getServerTime returns the current server time in seconds.
 */
public class TimerUtil {

    public interface OnTimeTickListener {
        /** isLast is true only for the final tick sent by stop(). */
        void onTick(boolean isLast);
    }

    private static TimerUtil instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, OnTimeTickListener> listeners = new LinkedHashMap<>();
    private final Map<String, Boolean> paused = new LinkedHashMap<>();
    private long periodMillis = 1000;
    private boolean running = false;
    /** Server time minus device time, in seconds. */
    private long serverOffset = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            dispatch(false);
            handler.postDelayed(this, periodMillis);
        }
    };

    /** The shared timer (created on first use). */
    public static synchronized TimerUtil newInstance() {
        if (instance == null) {
            instance = new TimerUtil();
        }
        return instance;
    }

    /**
     * Starts (or restarts) ticking every period seconds, the first tick after delay seconds.
     */
    public void start(int period, int delay) {
        periodMillis = Math.max(1, period) * 1000L;
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, Math.max(0, delay) * 1000L);
    }

    /** Sends a last tick (isLast true) to the active listeners, then stops and forgets them. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (running) {
            dispatch(true);
        }
        running = false;
        listeners.clear();
        paused.clear();
    }

    /** Adds (or replaces) the listener under tag; the timer starts at one second if idle. */
    public void addOnTickListener(String tag, OnTimeTickListener listener) {
        listeners.put(tag, listener);
        paused.remove(tag);
        if (!running) {
            start(1, 1);
        }
    }

    public void removeOnTickListener(String tag) {
        listeners.remove(tag);
        paused.remove(tag);
    }

    /** Stops ticks to the listener under tag until restart(tag). */
    public void pause(String tag) {
        if (listeners.containsKey(tag)) {
            paused.put(tag, Boolean.TRUE);
        }
    }

    public void restart(String tag) {
        paused.remove(tag);
    }

    /** Current server time in seconds (the device clock until setServerTime is called). */
    public long getServerTime() {
        return System.currentTimeMillis() / 1000 + serverOffset;
    }

    /** Sets the server time, in seconds, as of now. */
    public void setServerTime(long serverSeconds) {
        serverOffset = serverSeconds - System.currentTimeMillis() / 1000;
    }

    private void dispatch(boolean isLast) {
        for (Map.Entry<String, OnTimeTickListener> e : new ArrayList<>(listeners.entrySet())) {
            if (!paused.containsKey(e.getKey()) && listeners.get(e.getKey()) == e.getValue()) {
                e.getValue().onTick(isLast);
            }
        }
    }
}
