/*
 * Checks that the manifest's launcher intent names MainActivity, and that the screen it creates
 * shows the login form: email and password fields, a button labelled Login and the register link.
 */
package nz.co.pelbenex.trfuteamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherShowsLoginForm() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The intent comes from the package manager, so this fails if the manifest declares a
		// different launcher.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(activity.findViewById(R.id.text_emailAddress) instanceof EditText);
		assertTrue(activity.findViewById(R.id.text_password) instanceof EditText);
		assertEquals("Login", ((Button) activity.findViewById(R.id.button_login)).getText().toString());
		assertTrue(activity.findViewById(R.id.registerTextView) instanceof TextView);
	}
}
