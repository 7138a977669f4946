// Stand-in for the notification hub's manager: each GCM message (a RECEIVE broadcast) that reaches the
// app goes to a new instance of the handler class that was named.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NotificationsManager {
	private static Context registeredOn;

	public static void handleNotifications(Context context, String senderId, final Class<? extends NotificationsHandler> handlerClass) {
		if (registeredOn == context.getApplicationContext()) {
			return;
		}
		registeredOn = context.getApplicationContext();
		registeredOn.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					handlerClass.newInstance().onReceive(context, intent.getExtras());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
	}
}
