package nz.co.pelbenex.trfuteamtracker.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import nz.co.pelbenex.trfuteamtracker.MainActivity;
import nz.co.pelbenex.trfuteamtracker.R;
import nz.co.pelbenex.trfuteamtracker.TeamScreenActivity;

import org.kobjects.base64.Base64;

// The NotificationHandler is responsible for receiving push messages and showing the notification.
public class TRFUNotificationHandler extends NotificationsHandler {
	public static final int	  NOTIFICATION_ID	= 1;
	Context	                  ctx;
	private NotificationManager	mNotificationManager;
	NotificationCompat.Builder	builder;

	@Override
	public void onReceive(Context context, Bundle bundle) {
		ctx = context;
		Log.v("Notification",String.valueOf(bundle.getString("tag")));
		String nhMessage = bundle.getString("msg");
		int[] tagIntArray=new int[0];
		

		// Get the tags
		if (!(bundle.getString("tag") == null) && !bundle.getString("tag").contentEquals("all") ) {
			// Split the string
			// Strip the first character and the last two, then split by ,
			String[] tagStringArray = bundle.getString("tag").substring(1, bundle.getString("tag").length() - 2).split(",");
			// Cast the team IDs in the array from strings to ints
			tagIntArray = new int[tagStringArray.length];
			for(int i=0;i<tagStringArray.length;i++){
				try {
					tagIntArray[i]=Integer.parseInt(tagStringArray[i]);
				} catch (NumberFormatException nfe) {Log.v("Notification Error","Cannot parse "+tagStringArray[i]+" to number");}
			}
		}

		// If the team is tracked, send a notification
		TRFUDataSource db = new TRFUDataSource(context);
		db.open();
		if(tagIntArray.length!=0){
			for(int teamId : tagIntArray){
				Team team = db.trackedTeamOrNull(teamId);
				if (!(team == null)) {
					Log.v("Notification", "displaying notification for team team: " + team.getTeamName());
					showNotification(team, nhMessage);
					break;
				}
			}
		} else showNotification(null,nhMessage);
		db.close();
	} // End of onRecieve

	/**
	 * A method to display a notification
	 * @param Team team The team to display the notification for
	 * @param String msg The message of the notification
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Team team, String msg) {
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// This is the Intent that the notification will call
		// It will open the Team Screen Activity
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, TeamScreenActivity.class), 0);
		// This is the placeholder image
		byte[] placeHolderBytes = Base64.decode(MainActivity.placeholderImage);
		Bitmap logo = BitmapFactory.decodeByteArray(placeHolderBytes, 0, placeHolderBytes.length);
		Bitmap appLogo = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.app_logo);
		if (team==null) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.app_logo).setLargeIcon(appLogo).setContentTitle("Club Team Tracker").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} else {
			// If the team has no logo, keep the placeholder image
			if (!team.getTeamLogo().equals("anyType{}")) {
				byte[] bytes = Base64.decode(team.getTeamLogo());
				logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.app_logo).setLargeIcon(logo).setContentTitle("Club Team Tracker").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	} // End of showNotification
} // End of NotificationsHandler class
