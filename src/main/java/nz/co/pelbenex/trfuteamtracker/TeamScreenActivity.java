/*
 * Acts as the tracked-teams home screen: on creation it checks the saved username and password,
 * sends the user to MainActivity when either is empty or the local database holds no teams, and
 * otherwise copies the credentials onto the application object. It then reads the tracked teams
 * from TRFUDataSource and binds them to the list through CustomAdapter, keeping the same list in
 * trackedTeams so a tapped row's position maps back to its Team. Tapping a row opens
 * TrackerFixturesActivity for that team, the add-teams links open TeamSelectorActivity, and logout
 * wipes the database and the credentials.
 */
package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nz.co.pelbenex.trfuteamtracker.util.TRFUDataSource;
import nz.co.pelbenex.trfuteamtracker.util.TRFUTeamTracker;
import nz.co.pelbenex.trfuteamtracker.util.Team;
import nz.co.pelbenex.trfuteamtracker.util.TeamLogo;

import org.kobjects.base64.Base64;

public class TeamScreenActivity extends Activity{
	ArrayList<Integer> imageField;
	private ListView _listView = null;
	/**
	 * Same list object the adapter draws, so onTeamClick can index it by row position; replace
	 * both together or a tap opens the wrong team.
	 */
	ArrayList<Team> trackedTeams;
	private TRFUDataSource db;
	CustomAdapter customadapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_screen);
		_listView = (ListView) findViewById(R.id.listView1);
		imageField = new ArrayList<>();
		trackedTeams = new ArrayList<>();
		
		// Empty strings are the defaults, so a missing key and a cleared login are treated alike
		// by the check below.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		
		if(username.contentEquals("") || password.contentEquals("") ){
			Intent login = new Intent(this, MainActivity.class);
			login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(login);
		}else{
			db = new TRFUDataSource(this);
			db.open();
			
			ArrayList<Team> teams = db.getAllTeams();
			db.close();
			
			// An empty team table counts as a failed login: the stored credentials are blanked so
			// the next launch also goes to MainActivity.
			if(teams.size() == 0){
				SharedPreferences.Editor e = prefs.edit();
				e.putString("username", "");
				e.putString("password", "");
				e.commit();

				Intent login = new Intent(this, MainActivity.class);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login);
			}else{
				// The cast requires the running Application to be a TRFUTeamTracker.
				TRFUTeamTracker trfu = (TRFUTeamTracker)getApplication();
				trfu.setUserName(username);
				trfu.setPassword(password);
			}	
		}

		// Runs whichever branch was taken above, because onCreate does not return after starting
		// MainActivity; the list is filled even while the login screen is opening.
		db = new TRFUDataSource(this);
		db.open();
		ArrayList<Team> teams = db.getTrackedTeams();
		db.close();
		
		threadCallback(teams);
		
		ImageView _logout = (ImageView) findViewById(R.id.imageViewLogout);
		_logout.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View v) {
				db = new TRFUDataSource(TeamScreenActivity.this);
				db.open();
				// Clearing the database as well as the credentials means both checks in onCreate
				// send the next launch to the login screen.
				db.clearData();
				db.close();
			
				SharedPreferences	sharedpreferences = PreferenceManager.getDefaultSharedPreferences(TeamScreenActivity.this);  
				SharedPreferences.Editor e = sharedpreferences.edit();
				e.putString("username", "");
				e.putString("password", "");
				e.commit();
				Intent loginUser = new Intent(TeamScreenActivity.this, MainActivity.class);
				startActivity(loginUser);
				// finish removes this screen, so back from the login screen does not return to a
				// logged-out team list.
				finish();
			}		
		});
		
		ImageView button_addTeamsImageView = (ImageView) findViewById(R.id.addTeamsImageViewLink);
		button_addTeamsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent manageTeams = new Intent(TeamScreenActivity.this,TeamSelectorActivity.class);
				startActivity(manageTeams);
			}
		});
		
		TextView button_addTeamsTextView = (TextView) findViewById(R.id.addTeamsTextViewLink);
		button_addTeamsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent manageTeams = new Intent(TeamScreenActivity.this,TeamSelectorActivity.class);
				startActivity(manageTeams);
			}
		});
	}

	/**
	 * Re-queries the tracked teams, replaces trackedTeams and the adapter together so positions
	 * stay aligned, then attaches the row click handler.
	 */
	public	void threadCallback(ArrayList<Team> teams_TRFU){
		imageField.clear();
		
		
		db = new TRFUDataSource(this);
		db.open();
		trackedTeams = db.getTrackedTeams();
		customadapter = new CustomAdapter(this, trackedTeams);
		_listView.setAdapter(customadapter);
		db.close();
		
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onTeamClick(parent, view, position, id);
			}
		});
	}
	
	/**
	 * Opens the launcher home screen instead of finishing, so back never returns to the login or
	 * selector screens beneath this one.
	 */
	@Override
    public void onBackPressed() {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
    }

	

	public void onTeamClick(AdapterView<?> parent, View view, int position, long id) {

		// The team id passes through its string form into an Integer, so the extra is stored as an
		// int, which TrackerFixturesActivity reads with getInt.
		Integer team_id = Integer.valueOf(String.valueOf(trackedTeams.get(position).getTeamId()));
		String team_name = trackedTeams.get(position).getTeamName();
						
		Intent tracker = new Intent(this,TrackerFixturesActivity.class);
		tracker.putExtra("TeamID", team_id);
		tracker.putExtra("TeamName", team_name);
		startActivity(tracker);
				
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		String version;

		if (item.getItemId() == R.id.action_show_about) {
			try {
				info = manager.getPackageInfo(this.getPackageName(), 0);
				version = info.versionName;

				
				Toast.makeText(this, String.format("TRFU Team Tracker v%s", version),	Toast.LENGTH_LONG).show();
				
			} catch (PackageManager.NameNotFoundException e) {
				// When the package lookup fails, the name is shown without a version.
				Toast.makeText(this, "TRFU Team Tracker",Toast.LENGTH_LONG).show();			}


		}
		// True is returned for every item, so all selections count as handled although only the
		// about item does anything.
		return true;
	}
	
	/**
	 * The superclass is built empty, so getCount and getItem are overridden to read the teams list
	 * directly.
	 */
	private class CustomAdapter extends ArrayAdapter<Object> {
		Activity activity;
		ArrayList<Team> teams;
		
		public CustomAdapter(Activity context, ArrayList<Team> list) {
			super(context, 0);
			activity = context;
		    teams = list;
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on each call, so a logo bitmap never carries over to another
			// team's row.
			View view = activity.getLayoutInflater().inflate(R.layout.team_list_view, null);
			if (view != null) {

				TextView txtViewTitle = (TextView) view.findViewById(R.id.teamsListtextView);
				txtViewTitle.setText(teams.get(position).getTeamName());

				ImageView imgViewFlag = (ImageView) view.findViewById(R.id.teamsListImageView);
				String teamLogoString = TeamLogo.getLogo(activity, teams.get(position));
				try{
				// Logo strings equal to this literal are left undrawn and the row keeps its
				// layout's default image; any decode error is swallowed the same way.
				if(!teamLogoString.equals("anyType{}"))
				{
					byte [] b = Base64.decode(teamLogoString);
					Bitmap logo = BitmapFactory.decodeByteArray(b, 0, b.length);
					imgViewFlag.setImageBitmap(logo);
				}
				}catch(Exception e){}
			}

			return view;
		}

		@Override
		public int getCount() {
			return teams.size();
		}

		@Override
		public Team getItem(int position) {
			return teams.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must use the position, as onTeamClick does.
			return 0;
		}		
	}
}
