/*
 * Starts PushService each time a broadcast arrives, without reading anything from the incoming
 * intent.
 */
package com.evrotia.app.gzrffc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.app.gzrffc.service.PushService;

public class StartPushReceiver extends BroadcastReceiver{

    private static final String TAG = StartPushReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "");
        Intent service = new Intent(context, PushService.class);
        // If the service is already running, Android sends it another start request instead of
        // creating a second instance.
        context.startService(service);
    }

}
