/*
 * Lets the user pick an area and then a competition in that area from one ListView. hitSecond
 * tells which level is showing, and results and resultsKeys are parallel lists of names and string
 * ids that threadCallbackAreas or threadCallback rebuild and CustomAdapter shares. Fetched areas
 * and competitions are kept in static fields, so they outlive any one instance of the activity,
 * and the chosen area and competition are published through public static fields before
 * ManageTeamsActivity is started.
 */
package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nz.co.pelbenex.trfuteamtracker.util.Area;
import nz.co.pelbenex.trfuteamtracker.util.Competition;

public class TeamSelectorActivity extends Activity {
	TeamSelectorActivity me;
	private ArrayList<String> results;
	private ArrayList<String> resultsKeys;
	private static ArrayList<Competition> competitions;
	private static ArrayList<Area> areas;
	private String query;
	private ListView _listView = null;
	private ImageView _imageView = null;
	private CustomAdapter customadapter;
	/**
	 * False while areas are listed, true while competitions are; click handling and back
	 * navigation both branch on it.
	 */
	private boolean hitSecond = false;
	/**
	 * Name of the tapped area, used as the list title once competitions are shown.
	 */
	private String currentArea = null;
	
	public static Competition competition =  null;
	public static Area area =  null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_selector);
			
		me = this;
		results = new ArrayList<String>();
		resultsKeys = new ArrayList<String>();
		_listView = (ListView) findViewById(R.id.listView1);
		// A nonzero competition extra jumps straight to the competition level using the static
		// cache from an earlier fetch; 0 is also the default when the extra is absent.
		int competitionId = getIntent().getIntExtra("competition", 0);
		
		if(competitionId != 0){
			hitSecond = true;
			threadCallback(competitions);			
		}else{
			// Areas are fetched only when the static cache is null or empty, so an earlier empty
			// result leads to a new fetch.
			if( areas == null || areas.size() == 0 ){
				// The fetch task draws the list when it finishes. When areas are already
				// cached, the list is drawn without fetching.
				new Area.GetAreas(this).execute();
			}else{
				threadCallbackAreas(areas);
			}
		}
				
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// At either level this is the tapped row's id string.
				query = resultsKeys.get(position);
				if(hitSecond){
					if(competitions != null){
						if(competitions.size() > 0 ){
							// The position indexes the static competitions list directly, which
							// works because threadCallback built the rows in that same order.
							competition = competitions.get(position);
							Intent table = new Intent(TeamSelectorActivity.this, ManageTeamsActivity.class);
							// The area extra carries the competition id and currentArea the
							// competition name, since both lists hold competitions at this level.
							table.putExtra("area", query);
							table.putExtra("currentArea", results.get(position));
							table.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(table);
						}else{
							Toast.makeText(me, "There are no competitions in this area. Please try again later" , Toast.LENGTH_LONG).show();
							hitSecond = false;
						}
					}else{
						Toast.makeText(me, "Could not fetch competitions at this time, Please try again later" , Toast.LENGTH_LONG).show();
						hitSecond = false;
					}
					
				}else{
					// The level switches when threadCallback shows the fetched competitions.
					area = areas.get(position);
					// Ids are stored as strings, so this parses one back for the fetch; for
					// example id 7 was stored as "7".
					Integer area_id = Integer.valueOf(resultsKeys.get(position));
					new Competition.GetCompetitions(TeamSelectorActivity.this).execute(area_id);
					currentArea = results.get(position);
				}				
			}
		});
		_imageView = (ImageView) findViewById(R.id.homeButtonTeamSelector);
		_imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(me, TeamScreenActivity.class));
			}
			
		});
	}
	
	@Override
	   public void onBackPressed() {
		// At the competition level, back returns to the cached area list without fetching again.
		if(hitSecond){
			hitSecond = false;
			threadCallbackAreas(areas);
		}else{
			Intent showMainList = new Intent(this,TeamScreenActivity.class);
			showMainList.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			// A negative request code means no result is delivered, so this behaves like
			// startActivity.
			startActivityForResult(showMainList,-1); 
		}
    }

	/**
	 * Stores the result in the static cache even when it is null or empty; then only a toast is
	 * shown, and the displayed list and level stay as they were.
	 */
	public void threadCallback(ArrayList<Competition> competitions){
		TeamSelectorActivity.competitions = competitions;
		
		if(competitions == null || competitions.size() == 0){
			Toast.makeText(this, "Unable to fetch competitions, please try again later." , Toast.LENGTH_LONG).show();
		}else{
		// For example, three competitions give three names in results and three ids in
		// resultsKeys, such as 12 stored as "12", matched by position.
		hitSecond = true;
		results.clear();
		resultsKeys.clear();
		for (Competition c : competitions) {
			results.add(c.getName());
			resultsKeys.add(String.valueOf(c.getId()));
		}
		
	
		TextView _listTitle = (TextView) findViewById(R.id.textViewListTitle);
		_listTitle.setText(currentArea);
		customadapter = new CustomAdapter(this, results, resultsKeys);
		_listView.setAdapter(customadapter);
		}
	}
	
	public	void threadCallbackAreas(ArrayList<Area> areas_list){
		TeamSelectorActivity.areas = areas_list;
		// An empty list still replaces the rows, leaving the list blank, and the empty cache makes
		// the next onCreate fetch again.
		if(areas_list.size() == 0){
			Toast.makeText(this, "Unable to fetch areas, please try again later." , Toast.LENGTH_LONG).show();
		}
		results.clear();
		resultsKeys.clear();
		for (Area a : areas_list) {
			results.add(a.getName());
			resultsKeys.add(String.valueOf(a.getId()));
		}
		customadapter = new CustomAdapter(this, results, resultsKeys);
		_listView.setAdapter(customadapter);
	}
	
	/**
	 * Built empty in the superclass, so the count and row views read the lists passed in; callers
	 * pass the activity's own ArrayLists, so the casts hold and clearing those lists also changes
	 * what the adapter shows.
	 */
	private class CustomAdapter extends ArrayAdapter<Object>{
		Activity activity;
	    ArrayList<String> results;
		ArrayList<String> resultsKeys;
		
		public CustomAdapter(Activity context, List<String> results, List<String> resultsKeys) {
			super(context, 0);
			activity = context;
			this.results  = (ArrayList<String>) results;
			this.resultsKeys = (ArrayList<String>) resultsKeys;

		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

			View view = activity.getLayoutInflater().inflate(R.layout.selector_list_view, null);
				
			TextView txtViewTeamName = (TextView) view.findViewById(R.id.teamsListTextView);
			txtViewTeamName.setText(results.get(position));
				
			// When that name appears anywhere in the list, the first row gets the marker and
			// isEnabled makes it untappable, whichever row holds the name.
			if(results.contains("Tenderlink Taranaki") && position == 0){
				ImageView imgViewIcon = (ImageView) view.findViewById(R.id.teamsListImageView);
				imgViewIcon.setImageResource(R.drawable.selected);
			}	
			return view;
		}

		@Override
		public boolean isEnabled(int position) { 
			if(results.contains("Tenderlink Taranaki") && position == 0){
				return false;
			} 
			return true; 
	    }
		
		@Override
		public int getCount() {
			return results.size();
		}
		@Override
		public String getItem(int position) {
			// Returns the id string, not the displayed name.
			return resultsKeys.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}

		
}
