/*
 * Starts the Launcher activity in a new task for any broadcast routed to this receiver, unless the
 * IS_AUTO_BOOT preference is stored as false; a missing preference counts as true.
 * FLAG_ACTIVITY_NEW_TASK is needed because the context passed to a receiver is not an activity.
 */
package cn.com.tortevan.ott.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.tortevan.ott.launcher.activity.Launcher;
import cn.com.tortevan.ott.launcher.tools.Const;
import cn.com.tortevan.ott.launcher.tools.Tools;

public class AutoBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean autoBoot = Tools.getBoolSP(context, Const.IS_AUTO_BOOT, true);
		if (autoBoot) {
			Intent launchIntent = new Intent();
			launchIntent.setClass(context, Launcher.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
	}
}
