/*
 * Listens for one custom broadcast action and, when it arrives, starts PicDowmloadService with the
 * download filter extra so the service begins a wallpaper fetch. Any exception from starting the
 * service is printed and dropped.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.evrotia.goscreenlock.theme.typeplan.PicDownloadb_boardcast")) {
            Intent startIntent = new Intent(context, PicDowmloadService.class);
            startIntent.putExtra(ServerHelper.filterExtraKey, ServerHelper.downloadExtraValue);
            try {
                context.startService(startIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

}
