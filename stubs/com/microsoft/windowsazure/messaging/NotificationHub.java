// Stand-in for the notification hub, a push service that can't be had here: it keeps the registration.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {
	private String registrationId;

	public NotificationHub(String notificationHubPath, String connectionString, Context context) {
	}

	public void register(String registrationId, String... tags) throws Exception {
		this.registrationId = registrationId;
	}
}
