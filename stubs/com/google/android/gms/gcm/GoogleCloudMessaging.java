// Stand-in for Google Cloud Messaging, a push service that can't be had here: registering answers an
// id made on the device. Messages reach the app as GCM delivers them, as a RECEIVE broadcast.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		return UUID.randomUUID().toString();
	}
}
