package com.brinelin.pasajero.conductor.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the location service's updates. Its code is not in this repository.
 */
public class cBroadcastReciverLocation extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
