package nz.co.pelbenex.trfuteamtracker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import teamservice.TeamService;

/** Runs the app against the team service stand-in, and follows it from screen to screen. */
public abstract class AppTestBase {
	protected TeamService service;

	@Before
	public void startService() throws Exception {
		service = TeamService.start("stubs/teamservice/teams.txt");
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Lets the app's background tasks, and the main-thread work that they post, run until none is left. */
	protected static void settle() throws InterruptedException {
		do {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue("timed out", done.await(20, TimeUnit.SECONDS));
		} while (!shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The activity that the given one has started, created as the system would, once its tasks are done. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		settle();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", started);
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, started).setup().get();
		settle();
		return activity;
	}

	protected static MainActivity logIn(String email, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.text_emailAddress)).setText(email);
		((EditText) main.findViewById(R.id.text_password)).setText(password);
		main.findViewById(R.id.button_login).performClick();
		return main;
	}

	/** Clicks a row of the activity's list, as laid out on the screen. */
	protected static void clickRow(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	/** The text that each row of the activity's list shows in the given view. */
	protected static List<String> rows(Activity activity, int textId) {
		ListView list = activity.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		assertNotNull("no list yet", adapter);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return rows;
	}
}
