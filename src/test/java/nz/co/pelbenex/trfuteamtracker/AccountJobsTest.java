/*
 * Robolectric tests of logging in, registering and logging out, each run against the team service
 * that AppTestBase starts from teams.txt. Each test types into fields and clicks views, then uses
 * next() and settle() to let background requests finish and to follow the activity that was
 * started. It then checks lists, toasts, dialogs, the local database and shared preferences.
 */
package nz.co.pelbenex.trfuteamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import nz.co.pelbenex.trfuteamtracker.util.TRFUDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {
	@Test
	public void logInOpensTeamScreenWithTrackedTeamsAndTheirLogos() throws Exception {
		// A good login leads to the team screen listing this user's two tracked teams. The first
		// row's logo is checked by the colour of its top-left pixel, which comes from the logo
		// data in teams.txt.
		TeamScreenActivity teams = next(logIn("player@example.com", "secret"));
		assertEquals(Arrays.asList("TenderLink Taranaki", "New Plymouth Old Boys"), rows(teams, R.id.teamsListtextView));
		ListView list = teams.findViewById(R.id.listView1);
		ImageView logo = list.getAdapter().getView(0, null, list).findViewById(R.id.teamsListImageView);
		assertEquals(Color.rgb(230, 170, 0), ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void wrongPasswordShowsToastAndStaysOnLogin() throws Exception {
		MainActivity main = logIn("player@example.com", "wrong");
		// settle() must run before the toast is read, because the login check is a background task
		// whose result is posted to the main thread.
		settle();
		assertEquals("Incorrect Username or Password, Please try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void nextLaunchAfterGoodLoginOpensTeamScreenByItself() throws Exception {
		next(logIn("player@example.com", "secret"));
		// The new MainActivity gets no input, yet it starts the team screen during setup. That
		// shows the earlier good login was kept.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(again).getNextStartedActivity();
		assertEquals(TeamScreenActivity.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * Opens the register screen through the login screen's link and submits the form. It returns
	 * the register activity without settling its request.
	 */
	private static RegisterActivity fillRegister(String first, String last, String email, String password1, String password2) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.registerTextView).performClick();
		return fill(next(main), first, last, email, password1, password2);
	}

	/**
	 * Sets all five fields and clicks register. Any request this starts is left running, so the
	 * caller decides when to settle.
	 */
	private static RegisterActivity fill(RegisterActivity register, String first, String last, String email, String password1, String password2) {
		((EditText) register.findViewById(R.id.text_firstName)).setText(first);
		((EditText) register.findViewById(R.id.text_lastName)).setText(last);
		((EditText) register.findViewById(R.id.text_emailAddress)).setText(email);
		((EditText) register.findViewById(R.id.text_password1)).setText(password1);
		((EditText) register.findViewById(R.id.text_password2)).setText(password2);
		register.findViewById(R.id.registerButton).performClick();
		return register;
	}

	@Test
	public void registerNewEmailOpensTeamScreenAndTakenEmailIsRefused() throws Exception {
		TeamScreenActivity teams = next(fillRegister("Sam", "Smith", "sam@example.com", "pw1", "pw1"));
		// A newly registered account tracks no teams yet.
		assertEquals(Collections.emptyList(), rows(teams, R.id.teamsListtextView));

		// Registering the same email a second time must be refused with a toast, leaving the
		// register screen in place.
		RegisterActivity again = fillRegister("Sam", "Smith", "sam@example.com", "other", "other");
		settle();
		assertEquals("Username already exists", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void leavingRegisterWhileItsRequestRunsClosesItsDialog() throws Exception {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		fill(controller.get(), "Sam", "Smith", "player@example.com", "pw1", "pw1");
		// Destroying the activity while its request is queued must dismiss the progress dialog it
		// showed. The request still completes afterwards and posts its toast, because this email
		// already exists in teams.txt.
		controller.destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertEquals("Username already exists", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithAnEmptyFieldSendsNothingAndHaveAccountReturns() throws Exception {
		RegisterActivity register = fillRegister("Sam", "", "sam@example.com", "pw1", "pw1");
		// A blank last name stops the form before any request, so no progress dialog was ever
		// created.
		assertNull(ShadowDialog.getLatestDialog());
		register.findViewById(R.id.haveAccountTextView).performClick();
		assertTrue(register.isFinishing());
	}

	@Test
	public void teamScreenAboutShowsVersionAndLogoutClearsStoredData() throws Exception {
		TeamScreenActivity teams = next(logIn("player@example.com", "secret"));
		// Triggers the About item of the options menu directly through the window, as a tap on the
		// menu would.
		assertTrue(teams.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_show_about, 0));
		assertEquals("TRFU Team Tracker v1.0", ShadowToast.getTextOfLatestToast());

		teams.findViewById(R.id.imageViewLogout).performClick();
		MainActivity main = next(teams);
		assertTrue(teams.isFinishing());
		TRFUDataSource db = new TRFUDataSource(teams);
		db.open();
		// Adding the two sizes checks that logins and teams are both emptied.
		assertEquals(0, db.getAllLogins().size() + db.getAllTeams().size());
		db.close();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(teams);
		// Joining both stored strings checks that both are empty or absent.
		assertEquals("", prefs.getString("username", "") + prefs.getString("password", ""));
		// After logout the login screen must no longer forward to the team screen by itself.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
