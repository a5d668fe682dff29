package com.jalbemex.location;

import android.content.Context;
import android.content.Intent;

import com.jalbemex.common.model.RMLocation;
import com.jalbemex.location.utils.RMLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' entry to indoor positioning: it keeps the building to locate in, starts and stops
 * the positioning service (location.logic.RtmapLbsService), and hands each fix the service
 * reports through onReceive to the registered listeners.
 */
public class LocationApp {
    private static final String SERVICE = "com.jalbemex.location.logic.RtmapLbsService";
    private static LocationApp instance;
    private final List<RMLocationListener> listeners = new ArrayList<>();
    private Context context;
    private String buildId;

    public static synchronized LocationApp getInstance() {
        if (instance == null) {
            instance = new LocationApp();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getBuildId() {
        return buildId;
    }

    public void start() {
        if (context != null) {
            context.startService(new Intent().setClassName(context, SERVICE));
        }
    }

    public void stop() {
        if (context != null) {
            context.stopService(new Intent().setClassName(context, SERVICE));
        }
    }

    public synchronized void registerLocationListener(RMLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(RMLocationListener listener) {
        listeners.remove(listener);
    }

    /** A fix from the service, handed to every listener. */
    public void onReceive(RMLocation location) {
        List<RMLocationListener> now;
        synchronized (this) {
            now = new ArrayList<>(listeners);
        }
        for (RMLocationListener l : now) {
            l.onReceiveLocation(location);
        }
    }
}
