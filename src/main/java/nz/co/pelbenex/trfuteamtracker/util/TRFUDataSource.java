/*
 * Stores logins and teams in one SQLite database reached through SQLiteHelper, and turns their
 * rows into Login and Team objects. open must run before any query or write, since those go
 * through the database field it sets, and close releases the helper. Each read opens a cursor,
 * walks it from the first row until it is after the last, converts rows with cursorToLogin or
 * cursorToTeam, and closes it before returning. Teams are matched two ways: updateTeam uses the
 * local row id, while the lookups and deleteTeam use team_id.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.pelbenex.trfuteamtracker.MainActivity;

public class TRFUDataSource {

	/**
	 * Null until open is called; the query and write methods read it.
	 */
	private SQLiteDatabase	database;
	private SQLiteHelper		dbHelper;

	public TRFUDataSource(Context context) {
		dbHelper = new SQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void close() throws SQLException {
		dbHelper.close();
	}

	public void clearData() {
		// A null where clause deletes every row, so both tables are left empty but still exist.
		database.delete("logins", null, null);
		database.delete("teams", null, null);
	}

	public Login createLogin(String username, String password) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		// insert returns the new row id, which is then used to read the row back so the returned
		// Login carries its stored id.
		long insertId = database.insert("logins", null, values);
		Cursor cursor = database.query("logins", SQLiteHelper.LOGIN_COLUMNS, "id = ?",
		    new String[] { String.valueOf(insertId) }, null, null, null);
		cursor.moveToFirst();
		Login login = cursorToLogin(cursor);
		cursor.close();
		return login;
	}

	public void deleteLogin(Login login) {
		long id = login.getId();
		if (MainActivity.DEBUG)
			Log.w(TRFUDataSource.class.getName(), "Login deleted: " + id);
		database.delete("logins", "id = " + id, null);
	}

	public void updateLogin(Login login, String username, String password) {
		String id = String.valueOf(login.getId());
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		// Only the row whose id equals the login's id changes; a login that has no stored row
		// updates nothing.
		database.update("logins", values, "id = ?", new String[] { id });
	}

	public void createTeam(Team team) {
		ContentValues values = new ContentValues();
		values.put("team_name", team.getTeamName());
		values.put("team_logo", team.getTeamLogo());
		values.put("team_id", team.getTeamId());
		values.put("tracked", team.getTracked());
		// if a constraint is violated it simply moves on
		try {
			database.insert("teams", null, values);
		} catch (SQLiteConstraintException e) {}
	}

	public void updateTeam(Team team) {
		String id = String.valueOf(team.getId());
		ContentValues values = new ContentValues();
		values.put("team_name", team.getTeamName());
		values.put("team_logo", team.getTeamLogo());
		values.put("team_id", team.getTeamId());
		values.put("tracked", team.getTracked());
		// Matches on the local row id, not team_id, so the team should have been read from the
		// table first to carry its id.
		database.update("teams", values, "id = ?", new String[] { id });
	}

	public boolean teamExists(Team team) {
		String id = String.valueOf(team.getTeamId());
		boolean doesExist = false;
		// Any matching row, tracked or not, counts as existing.
		Cursor cursor = database.query("teams", SQLiteHelper.TEAM_COLUMNS, "team_id = ?", new String[] { id }, null, null, null);
		if (cursor.getCount() > 0) {
			doesExist = true;
		}
		cursor.close();
  	return doesExist;
	}
	
	public Team trackedTeamOrNull(int teamId) {
		Team team = null;
		// Only rows flagged tracked = 1 match. If several rows share the team_id, the loop keeps
		// the last one, and no match leaves null.
		Cursor cursor = database.query("teams", SQLiteHelper.TEAM_COLUMNS, "team_id = ? AND tracked = 1", new String[] { String.valueOf(teamId) }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			team = cursorToTeam(cursor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
  	return team;
	}

	public void deleteTeam(Long teamId) {
		database.delete("teams", "team_id = " + teamId, null);
	}

	public List<Login> getAllLogins() {
		List<Login> logins = new ArrayList<Login>();

		Cursor cursor = database.query("logins", SQLiteHelper.LOGIN_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Login login = cursorToLogin(cursor);
			logins.add(login);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return logins;
	}

	public ArrayList<Team> getAllTeams() {
		ArrayList<Team> teams = new ArrayList<Team>();

		Cursor cursor = database.query("teams", SQLiteHelper.TEAM_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Team team = cursorToTeam(cursor);
			teams.add(team);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return teams;
	}
	
	public ArrayList<Team> getTrackedTeams() {
		ArrayList<Team> teams = new ArrayList<Team>();

		Cursor cursor = database.query("teams", SQLiteHelper.TEAM_COLUMNS, "tracked = ?", new String[] {"1"}, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Team team = cursorToTeam(cursor);
			teams.add(team);
			cursor.moveToNext();
		}
		// Sorted with TeamComparer, unlike getAllTeams, which keeps query order.
		Collections.sort(teams, new TeamComparer());
		// Make sure to close the cursor
		cursor.close();
		
		return teams;
	}

	public Team getTeam(long teamId) {
		Team team = null;
		Cursor cursor = database.query("teams", SQLiteHelper.TEAM_COLUMNS, "team_id = ?", new String[] { String.valueOf(teamId) }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			team = cursorToTeam(cursor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return team;
	}
	
	public Boolean teamTracked(long Id) {
		// Compares team_id in Java across every stored team and never checks the tracked flag. For
		// example, a stored team with team_id 42 and tracked 0 still makes this return true for
		// 42.
		List<Team> allTeams = getAllTeams();
		for (Team t : allTeams) {
			if (MainActivity.DEBUG) Log.v("DB", "Comparing team: "+t.getTeamId()+" vs "+Id);
			if (t.getTeamId() == Id) return true;
		}
		return false;
	}

	private Login cursorToLogin(Cursor cursor) {
		Login login = new Login();
		// Each column is looked up by name and set only when present, so a projection without a
		// column leaves that Login field at its default.
		if (cursor.getColumnCount() > 0) {
			int ID = cursor.getColumnIndex("id");
			if (ID > -1) {
				login.setId(cursor.getLong(ID));
			}
			int USERNAME = cursor.getColumnIndex("username");
			if (USERNAME > -1) {
				login.setUsername(cursor.getString(USERNAME));
			}
			int PASSWORD = cursor.getColumnIndex("password");
			if (PASSWORD > -1) {
				login.setPassword(cursor.getString(PASSWORD));
			}
		}
		return login;
	}

	private Team cursorToTeam(Cursor cursor) {
		Team team = new Team();
		// Reads by position, so TEAM_COLUMNS must list id, team_id, team_name, team_logo and
		// tracked in exactly this order.
		team.setId(cursor.getLong(0));
		team.setTeamId(cursor.getLong(1));
		team.setTeamName(cursor.getString(2));
		team.setTeamLogo(cursor.getString(3));
		// Any stored value above zero counts as tracked; zero or below does not.
		team.setTracked(cursor.getInt(4) > 0 ? true : false);
		return team;
	}

}
