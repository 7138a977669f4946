/*
 * Robolectric tests of the local team store, run without the team service. Each test writes teams
 * through TRFUDataSource, then checks the order of tracked teams or what TeamLogo.getLogo returns
 * for each kind of stored logo value.
 */
package nz.co.pelbenex.trfuteamtracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.pelbenex.trfuteamtracker.util.TRFUDataSource;
import nz.co.pelbenex.trfuteamtracker.util.Team;
import nz.co.pelbenex.trfuteamtracker.util.TeamComparer;
import nz.co.pelbenex.trfuteamtracker.util.TeamLogo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeamStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a team, saves it in its own open and close of the data source, and returns the
	 * in-memory object for later comparisons.
	 */
	private Team store(long teamId, String name, String logo, boolean tracked) {
		Team team = new Team();
		team.setTeamId(teamId);
		team.setTeamName(name);
		team.setTeamLogo(logo);
		team.setTracked(tracked);
		TRFUDataSource db = new TRFUDataSource(context);
		db.open();
		db.createTeam(team);
		db.close();
		return team;
	}

	@Test
	public void trackedTeamsListTeam21FirstThenByName() {
		Team team21 = store(21, "TenderLink Taranaki", "", true);
		store(30, "Zeta", "", true);
		store(31, "Alpha", "", true);
		store(32, "Beta", "", false);
		TRFUDataSource db = new TRFUDataSource(context);
		db.open();
		List<String> names = new ArrayList<>();
		for (Team t : db.getTrackedTeams()) {
			names.add(t.getTeamName());
		}
		db.close();
		// Team 21 comes first whatever its name, the other tracked teams follow sorted by name,
		// and the untracked team is left out.
		assertEquals(Arrays.asList("TenderLink Taranaki", "Alpha", "Zeta"), names);
		assertEquals(0, new TeamComparer().compare(team21, team21));
	}

	@Test
	public void getLogoGivesPlaceholderForNoLogoNothingForAnEmptyLogoAndTheStoredLogo() {
		Team noLogo = store(1, "A", "NoLogo", true);
		// A NoLogo value yields MainActivity.placeholderImage, and the stored row is rewritten to
		// that value too.
		assertEquals(MainActivity.placeholderImage, TeamLogo.getLogo(context, noLogo));
		TRFUDataSource db = new TRFUDataSource(context);
		db.open();
		assertEquals(MainActivity.placeholderImage, db.getTeam(1).getTeamLogo());
		db.close();
		// The SOAP empty value anyType{} gives an empty string, as does a team that was never
		// stored. Any other value comes back unchanged.
		assertEquals("", TeamLogo.getLogo(context, store(2, "B", "anyType{}", true)));
		assertEquals("iVBORw0K", TeamLogo.getLogo(context, store(3, "C", "iVBORw0K", true)));
		Team notStored = new Team();
		notStored.setTeamId(4);
		assertEquals("", TeamLogo.getLogo(context, notStored));
	}
}
