// Stand-in for the notification hub's handler type: the app's handler gets each pushed message.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationsHandler {
	public abstract void onReceive(Context context, Bundle bundle);
}
