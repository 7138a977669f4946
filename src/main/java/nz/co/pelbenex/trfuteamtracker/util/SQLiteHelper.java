/*
 * Defines the local SQLite schema of two tables, one for teams and one for logins, and the column
 * lists that queries on them use. SQLiteOpenHelper calls onCreate on the first open, which runs
 * each create statement in order. When DATABASE_VERSION differs from the stored version, onUpgrade
 * drops both tables and recreates them, so every stored row is lost.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import nz.co.pelbenex.trfuteamtracker.MainActivity;

public class SQLiteHelper extends SQLiteOpenHelper {
	public static final String TABLE_TEAMS = "teams";
	public static final String TABLE_LOGIN = "logins";
	
	public static String DATABASE_NAME = "teamtracker";
	/**
	 * Raising this makes the next open run onUpgrade, which wipes both tables.
	 */
	public static int DATABASE_VERSION = 7;
    /**
     * onUpgrade drops only these names. A table added to DATABASE_CREATE must also be listed here,
     * or its create statement fails on upgrade because the table still exists.
     */
    public static final String[] TABLE_NAMES = {TABLE_TEAMS,TABLE_LOGIN};
	
	// Database creation sql statement
	public static final String[] DATABASE_CREATE = { 
		"create table " + TABLE_TEAMS + " (id INTEGER PRIMARY KEY, team_id INTEGER NOT NULL UNIQUE, team_name TEXT, team_logo BLOB, tracked NUMERIC);",
		"create table " + TABLE_LOGIN + " (id INTEGER PRIMARY KEY, username TEXT, password TEXT);"
	};
	
	/**
	 * The column order matches the create statements.
	 */
	public static final String[] LOGIN_COLUMNS = {"id","username","password"};
	public static final String[] TEAM_COLUMNS = {"id","team_id","team_name","team_logo","tracked"};

	public SQLiteHelper(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(String database: DATABASE_CREATE)
			db.execSQL(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
		if (MainActivity.DEBUG) Log.w(SQLiteHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion + " which will wipe the old data.");
		
		for(String table: TABLE_NAMES)
			db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

}
