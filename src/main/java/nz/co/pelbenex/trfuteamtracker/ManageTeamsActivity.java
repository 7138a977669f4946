/*
 * Shows the teams of the competition held in TeamSelectorActivity.competition as a list, each row
 * marked tracked or not, and lets the user toggle tracking by tapping a row. onCreate loads each
 * of that competition's team ids from TRFUDataSource into the static teams list and skips ids the
 * database does not return. threadCallback then builds parallel name, id and logo lists and hands
 * them to CustomAdapter. A tap starts a tracking request, saves the new flag in the database and
 * swaps the row icon. Rows and teams are both indexed by list position, so the two must stay in
 * the same order.
 */
package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.pelbenex.trfuteamtracker.util.Competition;
import nz.co.pelbenex.trfuteamtracker.util.TRFUDataSource;
import nz.co.pelbenex.trfuteamtracker.util.Team;
import nz.co.pelbenex.trfuteamtracker.util.TeamLogo;

public class ManageTeamsActivity extends Activity {
	private ListView _listView = null;
	private ImageView _imageView = null;
	
	ManageTeamsActivity me;
	
	/** The Team DataSource */
	private TRFUDataSource db;
	/**
	 * Static so that CustomAdapter and the click listener read the same list that onCreate filled;
	 * both index it by row position.
	 */
	public static ArrayList<Team> teams;
	
	private CustomAdapter customadapter;
	/**
	 * These three lists run in parallel: index i in each belongs to the same team, in the order of
	 * teams.
	 */
	private List<String> teamNameList;
	private List<String> teamIDList;
	private List<String> teamLogoList;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_teams);
		
		// Read the area names passed in by the caller
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras, or getExtras() returns null and this line throws;
		// area is only logged, while currentArea becomes the list title.
		String area = extras.getString("area");
		String currentArea = extras.getString("currentArea");
		
		// Store Activity as 'me'
		me = this;
		
		if (MainActivity.DEBUG) Log.v(ManageTeamsActivity.class.getName(), "Data returned from the web api: " + area);
		
		
		teamNameList  = new ArrayList<String>();
		teamIDList = new ArrayList<String>();
		teamLogoList = new ArrayList<String>();
		
		_listView = (ListView)findViewById(R.id.listView1);
		
		teams = new ArrayList<Team>();
        
		// Read from a static on TeamSelectorActivity, which must already hold the chosen
		// competition, or getTeamIds() below throws.
		Competition competition = TeamSelectorActivity.competition;
		
		// Get team list for selected competition
		TRFUDataSource db = new TRFUDataSource(this);
        db.open();
        // Ids with no stored team are skipped, so teams can be shorter than getTeamIds(); ids 3, 7
        // and 9 with 7 missing give two rows.
        for (Integer teamId: competition.getTeamIds()) {
	        	Team tempTeam = db.getTeam(teamId);
	        	if(tempTeam != null) {
	        		teams.add(tempTeam);
	        	}
        }
		db.close();
        
        // Update ListView
        threadCallback(teams);
        
		// Home button opens the team screen
		_imageView = (ImageView) findViewById(R.id.homeButtonTeamSelector);
		_imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(me, TeamScreenActivity.class);
				startActivity(intent);
			}
		});			
		
		// Set list title text
		TextView _listTitle = (TextView)findViewById(R.id.textViewListTitle);
		_listTitle.setText(currentArea);
		
	}
	
	/**
	 * Receives the result of a track request; a positive value is passed unchanged to
	 * TeamLogo.GetTeamLogo, and zero or less only gets logged.
	 */
	public void threadCallbackTeamAdded(Integer response) {
		if (MainActivity.DEBUG) Log.v("TeamTracked", "Added "+response.toString());
		if (response > 0) {
		    // if added, download the team logo
			new TeamLogo.GetTeamLogo(this,true).execute(response);
		}
	}
	
	/**
	 * Untracking needs no follow-up beyond the debug log.
	 */
	public void threadCallbackTeamRemoved(Integer response) {
		if (MainActivity.DEBUG) Log.v("TeamTracked", "Removed "+response.toString());
	}
		
	// Update ListView
	public void threadCallback(ArrayList<Team> teams) {
		// Reset lists
		teamNameList.clear();
		// Clearing first makes each call rebuild the rows from scratch instead of appending to the
		// previous contents.
		teamIDList.clear();
		teamLogoList.clear();

    	// Extract team ids & names from each element of the array and add to list; logos stay empty
    	for(Team t : teams) {
    		if (t != null) {
	    		teamIDList.add(String.valueOf(t.getTeamId()));
	    		teamNameList.add(t.getTeamName());
	    		// Logos stay empty, so getView skips the Base64 decode and each row keeps its
	    		// layout's default logo.
	    		teamLogoList.add("");
    		}
    	}
    	
    	// A new adapter is built on every call rather than refreshing the old one.
    	customadapter = new CustomAdapter(this, teamNameList, teamIDList, teamLogoList);
    	_listView.setAdapter(customadapter);
    		
		// Click event for single list item
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The tapped position indexes teams directly, which matches the row because teams
				// holds no nulls, so threadCallback dropped no entries.
				boolean currentTeamTracked = teams.get(position).getTracked();
				Team team = teams.get(position);
	    		Integer teamId = Integer.valueOf(String.valueOf(team.getTeamId()));
				
				if (!currentTeamTracked){
					// Mark team as tracked
					db = new TRFUDataSource(ManageTeamsActivity.this);
					db.open();
					
					// The request is started with execute(), while the local flag, the database
					// row and the icon change at once without waiting for its result.
					new Team.SetTracked(me, null).execute(teamId);
		    		team.setTracked(true);
					db.updateTeam(team);
		    		db.close();
					
					ImageView _icon = (ImageView)view.findViewById(R.id.teamsListImageView);
					// Only the tapped row's icon changes here; getView reads getTracked() from
					// teams, so the same icon returns when the row is redrawn.
					_icon.setImageResource(R.drawable.selected);

				} else {
					// Mark team as not tracked
					db = new TRFUDataSource(ManageTeamsActivity.this);
					db.open();
					
					// Mirror of the tracking branch, clearing the flag and restoring the add icon.
					new Team.SetNotTracked(me, null).execute(teamId);
		    		team.setTracked(false);
		    		db.updateTeam(team);
		    		db.close();
		    		
					ImageView _icon = (ImageView)view.findViewById(R.id.teamsListImageView);
					_icon.setImageResource(R.drawable.add);
				}
			}
		});
		
    }
        
    /**
     * Rows come from the three parallel lists plus the static teams list; super(context, 0) passes
     * no layout because getView inflates selector_list_view itself.
     */
    private class CustomAdapter extends ArrayAdapter<Object>{
         
    	ArrayList<String> results;
    	ArrayList<String> resultsKeys;
    	ArrayList<String> resultsLogos;
    	Activity activity;
         
    	public CustomAdapter(Activity context, List<String> results, List<String> resultsKeys, List<String> resultsLogos) {
		super(context,0);
          
		this.activity = context;
		// The casts need ArrayList instances, which threadCallback passes.
		this.results = (ArrayList<String>)results;
		this.resultsKeys = (ArrayList<String>)resultsKeys;
		this.resultsLogos = (ArrayList<String>)resultsLogos;
    	}
    	  
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View view;
    		// convertView is ignored, so every call inflates a fresh row.
    		view = activity.getLayoutInflater().inflate(R.layout.selector_list_view, null);
              
    		TextView txtViewTeamName = ((TextView)view.findViewById(R.id.teamsListTextView));
    		txtViewTeamName.setText(results.get(position));
    		
    		// Convert to Bitmap
    		if(resultsLogos.get(position) != null && resultsLogos.get(position) != "") {
	    		// A non-empty logo entry is Base64 text of an image file, decoded into the row's
	    		// logo view.
	    		byte[] decodedByte = Base64.decode(resultsLogos.get(position), Base64.DEFAULT);
	    		ImageView imgViewTeamLogo = ((ImageView)view.findViewById(R.id.teamsListLogo));
	    		imgViewTeamLogo.setImageBitmap(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));
    		}
    		
    		ImageView _icon = (ImageView)view.findViewById(R.id.teamsListImageView);
    		
    		// With teams empty, every row shows the add icon.
    		if (teams.size() > 0) {
	    		boolean currentTeamTracked = teams.get(position).getTracked();
	    		
	    		if (currentTeamTracked){
					_icon.setImageResource(R.drawable.selected);
				} else {
					_icon.setImageResource(R.drawable.add);
				}
    		} else {
    			_icon.setImageResource(R.drawable.add);
    		}
              
		return view;   
		}
	   
	    @Override
		public int getCount() {
			// The row count follows the name list.
			return results.size();
		}
	   
	    @Override
		public String getItem(int position) {
			// The item for a row is its team id as a string, not the name shown.
			return resultsKeys.get(position);
		}
	   
	    @Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from position instead.
			return 0;
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.manage_teams, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing TeamSelectorActivity and closes the
		// activities above it, this one included; the competition id reopens the same competition.
		Intent intent = new Intent(this, TeamSelectorActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("competition", TeamSelectorActivity.competition.getId());
		startActivity(intent);
	}
	
}
