/*
 * Defines a broadcast receiver whose onReceive takes no action on any intent.
 */
package com.torvevia.hiwayservices.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SynchronizerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
