/*
 * When a notification-opened broadcast arrives, opens VehiclesActivity if FileTools.readUser
 * returns true and ZHMonitorActivity otherwise; other actions are ignored.
 */
package com.caldatix.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.tools.FileTools;
import com.caldatix.activity.VehiclesActivity;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
			Intent i;
			boolean isUser = FileTools.readUser(context);
			if(isUser){
				i = new Intent(context, VehiclesActivity.class);
				// NEW_TASK is required to start an activity from a receiver's non-Activity
				// context. CLEAR_TOP brings back an existing instance instead of stacking another.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(i);
			}else{
				i = new Intent(context, ZHMonitorActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(i);
			}
		}
	}
	
}
