/*
 * Robolectric tests of choosing teams to follow and of the screens for one followed team, run
 * against the service data in teams.txt. Helpers log in and walk from the team screen through the
 * area and competition lists to a competition's teams, or open team 21's fixtures and its tabs.
 * Rows are read through the list adapter. Icons are checked by drawable resource id, and yellow
 * highlights by ForegroundColorSpan or by text colour. Two tests reach into an activity static or
 * the serial AsyncTask executor to reproduce timing cases.
 */
package nz.co.pelbenex.trfuteamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import nz.co.pelbenex.trfuteamtracker.util.TRFUDataSource;
import nz.co.pelbenex.trfuteamtracker.util.TeamLogo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowTeamsTest extends AppTestBase {
	/**
	 * Logs in and follows the add-teams link to the selector, which starts on the list of areas.
	 */
	private static TeamSelectorActivity openSelector() throws Exception {
		TeamScreenActivity teams = next(logIn("player@example.com", "secret"));
		teams.findViewById(R.id.addTeamsTextViewLink).performClick();
		return next(teams);
	}

	/**
	 * Taps the second area, waits for its competitions, then taps the first competition to open
	 * its team list.
	 */
	private static ManageTeamsActivity openPremier() throws Exception {
		TeamSelectorActivity selector = openSelector();
		clickRow(selector, 1);
		settle();
		clickRow(selector, 0);
		return next(selector);
	}

	/**
	 * getChildAt sees only laid-out rows, so callers populate the list first.
	 */
	private static int icon(ListView list, int position) {
		ImageView icon = list.getChildAt(position).findViewById(R.id.teamsListImageView);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** The text of a row's view, and whether it is all in yellow. */
	private static String text(TextView view, boolean[] yellow) {
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// yellow[0] is true only when exactly one foreground span covers the whole text in yellow.
		// With two spans, or one covering part of the text, it is false.
		yellow[0] = spans.length == 1 && spans[0].getForegroundColor() == Color.YELLOW
				&& text.getSpanStart(spans[0]) == 0 && text.getSpanEnd(spans[0]) == text.length();
		return text.toString();
	}

	@Test
	public void addTeamsShowsAreasThenAnAreasCompetitionsAndOpensOne() throws Exception {
		TeamSelectorActivity selector = openSelector();
		assertEquals(Arrays.asList("Tenderlink Taranaki", "Taranaki Club Rugby", "Wanganui"), rows(selector, R.id.teamsListTextView));
		ListView list = selector.findViewById(R.id.listView1);
		// The first area is already followed, so its row is disabled and shows the selected icon.
		assertFalse(list.getAdapter().isEnabled(0));
		shadowOf(list).populateItems();
		assertEquals(R.drawable.selected, icon(list, 0));

		clickRow(selector, 1);
		settle();
		assertEquals(Arrays.asList("Premier", "Division One"), rows(selector, R.id.teamsListTextView));
		assertEquals("Taranaki Club Rugby", ((TextView) selector.findViewById(R.id.textViewListTitle)).getText().toString());
		// Back on the selector returns from competitions to the areas list rather than closing the
		// screen.
		selector.onBackPressed();
		assertEquals(Arrays.asList("Tenderlink Taranaki", "Taranaki Club Rugby", "Wanganui"), rows(selector, R.id.teamsListTextView));

		// a second area tapped before the first one's competitions arrive
		clickRow(selector, 2);
		// Area 1 is tapped while area 2's request is still pending. Once both finish, the list and
		// title must belong to the last area tapped, and no activity may have started.
		clickRow(selector, 1);
		settle();
		assertNull(shadowOf(selector).getNextStartedActivity());
		assertEquals(Arrays.asList("Premier", "Division One"), rows(selector, R.id.teamsListTextView));
		assertEquals("Taranaki Club Rugby", ((TextView) selector.findViewById(R.id.textViewListTitle)).getText().toString());
		clickRow(selector, 0);
		ManageTeamsActivity manage = next(selector);
		assertEquals("Premier", ((TextView) manage.findViewById(R.id.textViewListTitle)).getText().toString());
		// The team screen takes its title from the competition tapped and lists only that
		// competition's teams.
		assertEquals(Arrays.asList("New Plymouth Old Boys", "Inglewood", "Clifton", "Stratford/Eltham"), rows(manage, R.id.teamsListTextView));
	}

	@Test
	public void selectorOpensWhileTheAreasAreStillComing() throws Exception {
		TeamScreenActivity teams = next(logIn("player@example.com", "secret"));
		Field cached = TeamSelectorActivity.class.getDeclaredField("areas");
		cached.setAccessible(true);
		cached.set(null, null); // none fetched yet, as in a new process
		// background work still queued ahead of the areas, or a slow network
		CountDownLatch network = new CountDownLatch(1);
		AtomicBoolean waitedFor = new AtomicBoolean();
		// Holds the serial executor for up to five seconds, so any AsyncTask the selector starts
		// is queued behind this runnable.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				network.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			waitedFor.set(true);
		});
		teams.findViewById(R.id.addTeamsTextViewLink).performClick();
		TeamSelectorActivity selector = Robolectric.buildActivity(TeamSelectorActivity.class, shadowOf(teams).getNextStartedActivity()).setup().get();
		// The selector's setup must return without waiting for the queued work, which is still
		// blocked at this point.
		assertFalse(waitedFor.get());
		// Releasing the latch lets the blocked runnable run and then the areas request; settle
		// waits for both.
		network.countDown();
		settle();
		assertEquals(Arrays.asList("Tenderlink Taranaki", "Taranaki Club Rugby", "Wanganui"), rows(selector, R.id.teamsListTextView));
	}

	@Test
	public void clickTracksOrUntracksTeamAndTeamScreenAndNextLoginShowIt() throws Exception {
		ManageTeamsActivity manage = openPremier();
		ListView list = manage.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		assertEquals(R.drawable.selected, icon(list, 0));
		assertEquals(R.drawable.add, icon(list, 1));

		// The two clicks swap which row is tracked. The icons change at once, but the database is
		// checked only after settle lets the saves finish.
		clickRow(manage, 1);
		clickRow(manage, 0);
		assertEquals(R.drawable.add, icon(list, 0));
		assertEquals(R.drawable.selected, icon(list, 1));
		settle();
		TRFUDataSource db = new TRFUDataSource(manage);
		db.open();
		// Row 0 is team 22 and row 1 is team 23, so the clicks leave 23 tracked and 22 not.
		assertTrue(db.getTeam(23).getTracked());
		assertFalse(db.getTeam(22).getTracked());
		db.close();

		manage.findViewById(R.id.homeButtonTeamSelector).performClick();
		TeamScreenActivity teams = next(manage);
		assertEquals(Arrays.asList("TenderLink Taranaki", "Inglewood"), rows(teams, R.id.teamsListtextView));

		teams.findViewById(R.id.imageViewLogout).performClick();
		next(teams);
		// Logout empties the local team table, yet the same list returns after a new login, so the
		// change outlives logout.
		assertEquals(Arrays.asList("TenderLink Taranaki", "Inglewood"), rows(next(logIn("player@example.com", "secret")), R.id.teamsListtextView));
	}

	@Test
	public void logoThatCannotBeFetchedIsThePlaceholderAndNoBlankTeamIsStored() throws Exception {
		TeamScreenActivity teams = next(logIn("player@example.com", "secret"));
		// With the service stopped, the logo fetch fails. The team must still get
		// MainActivity.placeholderImage, and no row with id 0 may be created.
		service.stop();
		new TeamLogo.GetTeamLogo(teams, true).execute(24);
		settle();
		TRFUDataSource db = new TRFUDataSource(teams);
		db.open();
		assertNull(db.getTeam(0));
		assertEquals(MainActivity.placeholderImage, db.getTeam(24).getTeamLogo());
		db.close();
	}

	private static TrackerFixturesActivity openFixturesOfTeam21() throws Exception {
		// Fixes the default time zone to UTC, so the dates and times that rows show do not depend
		// on the machine running the test.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		TeamScreenActivity teams = next(logIn("player@example.com", "secret"));
		// Row 0 of the team screen is team 21.
		clickRow(teams, 0);
		TrackerFixturesActivity fixtures = next(teams);
		assertEquals("TenderLink Taranaki", ((TextView) fixtures.findViewById(R.id.textTeamName)).getText().toString());
		return fixtures;
	}

	/**
	 * Opens team 21's fixtures, clicks the given tab view and returns the activity it starts.
	 */
	private static <T extends Activity> T openTabOfTeam21(int tab) throws Exception {
		TrackerFixturesActivity fixtures = openFixturesOfTeam21();
		fixtures.findViewById(tab).performClick();
		return next(fixtures);
	}

	@Test
	public void trackedTeamShowsItsFixtures() throws Exception {
		TrackerFixturesActivity fixtures = openFixturesOfTeam21();
		assertEquals(Arrays.asList("28 Aug"), rows(fixtures, R.id.fixturestextDate));
		assertEquals(Arrays.asList("07:35"), rows(fixtures, R.id.fixturestextTime));
		ListView list = fixtures.findViewById(R.id.listView1);
		Spanned match = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.fixturestextMatch)).getText();
		assertEquals("TenderLink Taranaki v Hawke's Bay", match.toString());
		ForegroundColorSpan[] spans = match.getSpans(0, match.length(), ForegroundColorSpan.class);
		// Only the tracked team's part of the match text is yellow.
		assertEquals(Color.YELLOW, spans[0].getForegroundColor());
		assertEquals("TenderLink Taranaki", match.subSequence(match.getSpanStart(spans[0]), match.getSpanEnd(spans[0])).toString());
	}

	@Test
	public void resultsTabShowsScoresWithTheTrackedSideHighlighted() throws Exception {
		TrackerResultsActivity results = openTabOfTeam21(R.id.tabResults);
		ListView list = results.findViewById(R.id.listView1);
		assertEquals(Arrays.asList("08 Aug", "15 Aug"), rows(results, R.id.resultstextDate));
		boolean[] yellow = new boolean[1];
		// Each row holds the score, then the home name, then the away name. The tracked team is at
		// home in row 0 and away in row 1, so the yellow flag must follow it.
		String[][] expected = { { "28-20", "TenderLink Taranaki", "Waikato" }, { "24-19", "Manawatu", "TenderLink Taranaki" } };
		for (int row = 0; row < 2; row++) {
			View view = list.getAdapter().getView(row, null, list);
			assertEquals(expected[row][0], ((TextView) view.findViewById(R.id.resultstextScore)).getText().toString());
			assertEquals(expected[row][1], text(view.findViewById(R.id.resultstextTeam1), yellow));
			assertEquals(row == 0, yellow[0]);
			assertEquals(expected[row][2], text(view.findViewById(R.id.resultstextTeam2), yellow));
			assertEquals(row == 1, yellow[0]);
		}
	}

	@Test
	public void tableTabShowsTheCompetitionWithTheTrackedTeamInYellow() throws Exception {
		TrackerTableActivity table = openTabOfTeam21(R.id.tabTable);
		ListView list = table.findViewById(R.id.listView1);
		assertEquals(Arrays.asList("Manawatu", "TenderLink Taranaki", "Waikato", "Hawke's Bay"), rows(table, R.id.table_Title));
		int[] columns = { R.id.table_P, R.id.table_W, R.id.table_D, R.id.table_L, R.id.table_bp1, R.id.table_bp2, R.id.table_Pts };
		// The expected text for each column id above, in the same order, for row 1.
		String[] expected = { "2", "1", "0", "1", "3", "1", "5" };
		View row = list.getAdapter().getView(1, null, list);
		for (int i = 0; i < columns.length; i++) {
			assertEquals(expected[i], ((TextView) row.findViewById(columns[i])).getText().toString());
		}
		// Only row 1, the tracked team, has a yellow title. This checks the plain text colour, not
		// spans.
		for (int i = 0; i < 4; i++) {
			int colour = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.table_Title)).getCurrentTextColor();
			assertEquals(i == 1, colour == Color.YELLOW);
		}
	}
}
