/*
 * Shows the fixtures of one team, whose id and name arrive as the TeamID and TeamName extras.
 * onCreate shows a progress dialog and hands it, with this activity, to a Fixture.GetFixtures task
 * run with the team id. threadCallback turns the fixtures into three parallel string lists of
 * date, match and time that CustomAdapter draws row by row. The results and table tabs start their
 * activities with the same two extras, while home and back both open TeamScreenActivity.
 */
package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.pelbenex.trfuteamtracker.util.Fixture;

public class TrackerFixturesActivity extends Activity {
	
	private ListView _listView = null;
	private List<String> fixtureListDate;
	private List<String> fixtureListMatch;
	private List<String> fixtureListTime; 
	private CustomAdapter customadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_tracker_fixtures);
		final Bundle extras = getIntent().getExtras();
		// getInt yields 0 when the key is missing; TeamScreenActivity stores the id as an Integer,
		// which getInt reads back.
		final int teamID = extras.getInt("TeamID");
		final String teamName = extras.getString("TeamName");
		
		fixtureListDate = new ArrayList<>();
		fixtureListMatch = new ArrayList<>();
		fixtureListTime = new ArrayList<>();
		
		_listView = (ListView) findViewById(R.id.listView1);
		ProgressDialog loadingScreen = new ProgressDialog(TrackerFixturesActivity.this);
		loadingScreen.setMessage("Loading Fixtures");
		loadingScreen.show();
		new Fixture.GetFixtures(this, loadingScreen).execute(teamID);
				
		TextView tab_results = (TextView) findViewById(R.id.tabResults);
		tab_results.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent results = new Intent(TrackerFixturesActivity.this,TrackerResultsActivity.class);
				results.putExtra("TeamID", teamID);
				results.putExtra("TeamName", teamName);
				startActivity(results);
			}
		});
		
		TextView button_table = (TextView) findViewById(R.id.tabTable);
		button_table.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent table = new Intent(TrackerFixturesActivity.this,TrackerTableActivity.class);
				table.putExtra("TeamID", teamID);
				table.putExtra("TeamName", teamName);
				startActivity(table);
			}
		});
		
		ImageView button_homeImageView = (ImageView) findViewById(R.id.homeButtonImageFixtures);
		button_homeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent backHome = new Intent(TrackerFixturesActivity.this,TeamScreenActivity.class);
				startActivity(backHome);
			}		
		});
		
		TextView teamNameView = (TextView) findViewById(R.id.textTeamName);
		teamNameView.setText(teamName);
		
	}
	
	
	@Override
	public void onBackPressed(){
		Intent backHome = new Intent(this, TeamScreenActivity.class);
		startActivity(backHome);
	}
	
	public	void threadCallback(ArrayList<Fixture> fixtures_tracked){

		// Both formats use the device's default time zone; a kickoff at 14:30 on 5 March gives "05
		// Mar" and "14:30".
		SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM", java.util.Locale.ENGLISH);
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH);

		// Clearing before refilling stops a repeated callback from appending duplicate rows.
		fixtureListDate.clear();
		fixtureListMatch.clear();
		fixtureListTime.clear();

		for (Fixture fixture : fixtures_tracked) {
			Date gameDate = fixture.getDate();

			fixtureListDate.add(formatDate.format(gameDate));
			// For example, "A vs B" becomes "A v B"; only an exact, case-sensitive match of the
			// team name literal is wrapped in a yellow font tag, which getView renders through
			// Html.fromHtml.
			fixtureListMatch.add(fixture.getDescription().replace(" vs ", " v ").replace("TenderLink Taranaki", "<font color=yellow>TenderLink Taranaki</font>"));	
			fixtureListTime.add(formatTime.format(gameDate));
		}

		// Each fixture added one entry to every list, so the three stay equally long and aligned
		// by position.
		customadapter = new CustomAdapter(this, fixtureListDate, fixtureListMatch, fixtureListTime);
		_listView.setAdapter(customadapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tracker_fixtures, menu);
		return true;
	}
	
	/**
	 * The superclass is built with no items, so the count and rows come from the three lists; the
	 * casts need callers to pass ArrayLists, as threadCallback does.
	 */
	private class CustomAdapter extends ArrayAdapter<Object> {
		Activity activity;
		ArrayList<String> fixtureListDate;
		ArrayList<String> fixtureListMatch;
		ArrayList<String> fixtureListTime;

		public CustomAdapter(Activity context, List<String> fixtureListDate, List<String> fixtureListMatch, List<String> fixtureListTime) {
			super(context, 0);
			activity = context;
			this.fixtureListDate  = (ArrayList<String>) fixtureListDate;
			this.fixtureListMatch = (ArrayList<String>) fixtureListMatch;
			this.fixtureListTime  = (ArrayList<String>) fixtureListTime;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = activity.getLayoutInflater().inflate(R.layout.fixtures_list_view, null);

			TextView txtViewDate = (TextView) view.findViewById(R.id.fixturestextDate);
			TextView txtViewMatch = (TextView) view.findViewById(R.id.fixturestextMatch);
			TextView txtViewTime = (TextView) view.findViewById(R.id.fixturestextTime);
			txtViewDate.setText(fixtureListDate.get(position));
			// Match text is parsed as HTML, so characters such as < or & in a description are read
			// as markup.
			txtViewMatch.setText(Html.fromHtml(fixtureListMatch.get(position)), TextView.BufferType.SPANNABLE);
			txtViewTime.setText(fixtureListTime.get(position));
			
			return view;
		}

		@Override
		public int getCount() {
			// The date list sets the row count, relying on the other two lists being the same
			// length.
			return fixtureListDate.size();
		}

		@Override
		public String getItem(int position) {
			return fixtureListDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
	}


}
