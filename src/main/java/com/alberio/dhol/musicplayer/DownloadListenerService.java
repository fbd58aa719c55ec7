/*
 * Broadcast receiver that only writes a debug log entry for each intent it receives; it does
 * nothing else.
 */
package com.alberio.dhol.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadListenerService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("dev","dev file downloaded");
		
	}
}
