/*
 * Robolectric tests of push messages. Each test logs in a user who tracks team 21, broadcasts a
 * receive intent with the C2DM permission, waits for the app's work and reads the notifications
 * shown. The tag, a list of team ids, decides whether a notification appears and which logo it
 * carries.
 */
package nz.co.pelbenex.trfuteamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logInUserWhoTracksTeam21() throws Exception {
		next(logIn("player@example.com", "secret"));
	}

	/** Delivers a message as GCM does, and answers the notifications that are showing after it. */
	private List<Notification> push(String msg, String tag) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means the returned list holds only what this message produced.
		manager.cancelAll();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg);
		// A null tag sends the message with no tag extra at all.
		app.sendBroadcast(tag == null ? message : message.putExtra("tag", tag), Manifest.permission.C2D_MESSAGE);
		settle();
		return shadowOf(manager).getAllNotifications();
	}

	/** The colour of the notification's large icon: team 21's logo in teams.txt is amber, app_logo maroon. */
	private int largeIconColour(Notification notification) {
		return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap().getPixel(0, 0);
	}

	@Test
	public void messageForATrackedTeamPostsNotificationWithItsLogoThatOpensTeamScreen() throws Exception {
		// The tag lists teams 21 and 24. Only 21 is tracked, so a single notification carries team
		// 21's logo.
		List<Notification> shown = push("Kick-off moved to 7pm", "[21,24];");
		assertEquals(1, shown.size());
		Notification notification = shown.get(0);
		assertEquals("Club Team Tracker", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Kick-off moved to 7pm", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Color.rgb(230, 170, 0), largeIconColour(notification));
		// Firing the content intent must start the team screen.
		notification.contentIntent.send();
		assertEquals(TeamScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageForAllOrWithoutTagPostsGeneralOneAndForUntrackedTeamsNone() throws Exception {
		// Both the all tag and a missing tag give the general notification with the app logo.
		for (String tag : new String[] { "all", null }) {
			List<Notification> shown = push("Season launch", tag);
			assertEquals(1, shown.size());
			assertEquals(Color.rgb(150, 20, 40), largeIconColour(shown.get(0)));
		}
		// Neither 24 nor 25 is tracked, so nothing is posted.
		assertTrue(push("Clifton win", "[24,25];").isEmpty());
	}
}
