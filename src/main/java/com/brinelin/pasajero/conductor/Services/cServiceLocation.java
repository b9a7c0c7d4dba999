package com.brinelin.pasajero.conductor.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The driver's location service. Its code is not in this repository; the trip screen stops it and clears the flag.
 */
public class cServiceLocation extends Service {

    public static boolean serviceRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
