/*
 * Makes no assertions. The output is a header with the launcher's class name and title, then one
 * line per view, indented two more spaces for each level of nesting.
 */
package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teamservice.TeamService;

/**
 * README's start command: starts the team service stand-in, then the launcher activity that the manifest
 * names, under Robolectric, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		TeamService.start("stubs/teamservice/teams.txt");
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is looked up by name from the manifest's launch intent rather than
		// fixed in code.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(launcher.getSimpleName() + ", " + activity.getTitle() + ":");
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// A view whose id is not positive prints no resource name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = "";
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// A text view adds its text in quotes and, when a hint is set, the hint in
			// parentheses; for example, an empty field with hint Email prints "" (Email).
			text = " \"" + textView.getText() + "\"" + (textView.getHint() == null ? "" : " (" + textView.getHint() + ")");
		}
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
