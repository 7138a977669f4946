package nz.co.pelbenex.trfuteamtracker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

	/** Lets the app's background tasks and main thread run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** The activity that the given one starts next, created as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	protected static MainActivity logIn(String email, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.text_emailAddress)).setText(email);
		((EditText) main.findViewById(R.id.text_password)).setText(password);
		main.findViewById(R.id.button_login).performClick();
		return main;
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
