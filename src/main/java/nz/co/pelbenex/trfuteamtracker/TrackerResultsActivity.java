package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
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
import java.util.Locale;

import nz.co.pelbenex.trfuteamtracker.util.Result;

/**
 * Shows past results for the team passed in through the "TeamID" and "TeamName" extras. The list
 * is filled later by threadCallback once the background task has data.
 */
public class TrackerResultsActivity extends Activity {

    // Lists backing the results list view
    private List<String> resultsListDate;
    private List<String> resultsListScore;
    private List<String> resultsListTeam1;
    private List<String> resultsListTeam2;

    /**
     * Read by threadCallback to decide which side of each result is highlighted.
     */
    public int trackedTeamId;

    private CustomAdapter customadapter;
    private ListView _listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_results);

        // Get the ID and Name of the selected team
        Bundle extras = getIntent().getExtras();
        // Both extras are expected. getInt returns 0 if "TeamID" is absent.
        final int teamID = extras.getInt("TeamID");
        final String teamName = extras.getString("TeamName");

        //Initialise the lists
        this.resultsListDate = new ArrayList<>();
        this.resultsListScore = new ArrayList<>();
        this.resultsListTeam1 = new ArrayList<>();
        this.resultsListTeam2 = new ArrayList<>();

        // Initialising the results list view
        _listView = (ListView)findViewById(R.id.listView1);

        //Get ID into global scope
        // Set before the task starts so the value is in place when threadCallback runs.
        trackedTeamId = teamID;

        // Initialise the loading screen
        ProgressDialog loadingScreen = new ProgressDialog(this);
        loadingScreen.setMessage("Loading Results");
        loadingScreen.show();

        // Call the handler function to run the thread (See util\Result.java)
        new Result.GetResults(this, loadingScreen).execute(teamID);

        // Navigates to the fixtures activity
        TextView button_fixtures = (TextView) findViewById(R.id.tabFixtures);
        button_fixtures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fixtures = new Intent(TrackerResultsActivity.this, TrackerFixturesActivity.class);
                fixtures.putExtra("TeamID", teamID);
                fixtures.putExtra("TeamName", teamName);
                startActivity(fixtures);
            }
        });

        // Navigates to the tables activity
        TextView button_table = (TextView) findViewById(R.id.tabTable);
        button_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent table = new Intent(TrackerResultsActivity.this, TrackerTableActivity.class);
                table.putExtra("TeamID", teamID);
                table.putExtra("TeamName", teamName);
                startActivity(table);
            }
        });



        // Navigates back to the home screen
        ImageView button_homeImageView = (ImageView) findViewById(R.id.homeButtonImageFixtures);
        button_homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent backHome = new Intent(TrackerResultsActivity.this, TeamScreenActivity.class);
                startActivity(backHome);
            }
        });

        // Changes the team name based on team selected from the main screen
        TextView teamNameView = (TextView) findViewById(R.id.textTeamName);
        teamNameView.setText(teamName);
    }

    @Override
    public void onBackPressed(){
        // super is not called, so back always opens the home screen instead of returning to the
        // previous tab.
        Intent backHome = new Intent(TrackerResultsActivity.this, TeamScreenActivity.class);
        startActivity(backHome);
    }

    /* This is called from the result thread handler
     * to add the results into the adapter once live data is
     * obtained.
    */
    public void threadCallback(ArrayList<Result> results) {
        // Initialising the date formatter
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        //Clears the lists before adding values
        this.resultsListDate.clear();
        this.resultsListScore.clear();
        this.resultsListTeam1.clear();
        this.resultsListTeam2.clear();

        for(Result r : results){
            int awayID = r.getAwayId();
            String team1Name = r.getHomeTeam();
            String team2Name = r.getAwayTeam();
            String team1Score = String.valueOf(r.getHomeScore());
            String team2Score = String.valueOf(r.getAwayScore());
            Date date = r.getDate();

            // Changes the color of the tracked team to yellow
            if(awayID == trackedTeamId) {
                team2Score = "<font color=yellow>" + team2Score + "</font>";
                team2Name = "<font color=yellow>" + team2Name + "</font>";
            } else {
                team1Score = "<font color=yellow>" + team1Score + "</font>";
                team1Name = "<font color=yellow>" + team1Name + "</font>";
            }

            // Adding values
            resultsListDate.add(sdf.format(date));
            // Scores are always written home first, then away.
            resultsListScore.add(team1Score + "-" + team2Score);
            resultsListTeam1.add(team1Name);
            resultsListTeam2.add(team2Name);

        }

        //Gets the layout for the list view
        customadapter = new CustomAdapter(this, resultsListDate, resultsListScore, resultsListTeam1, resultsListTeam2);
        _listView.setAdapter(customadapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tracker_fixtures, menu);
        return true;
    }


    // Adapter to add each result item into the list view
    private class CustomAdapter extends ArrayAdapter<Object> {

        Activity activity;
        ArrayList<String> resultsListDate;
        ArrayList<String> resultsListScore;
        ArrayList<String> resultsListTeam1;
        ArrayList<String> resultsListTeam2;

        public CustomAdapter(Activity context, List<String> resultsListDate, List<String> resultsListScore, List<String> resultsListTeam1, List<String> resultsListTeam2) {
            super(context, 0);

            this.activity = context;
            // The casts need ArrayList instances. Any other List implementation throws
            // ClassCastException here.
            this.resultsListDate = (ArrayList<String>) resultsListDate;
            this.resultsListScore = (ArrayList<String>) resultsListScore;
            this.resultsListTeam1 = (ArrayList<String>) resultsListTeam1;
            this.resultsListTeam2 = (ArrayList<String>) resultsListTeam2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get a view
            LayoutInflater inflater = activity.getLayoutInflater();
            // A fresh row is inflated on every call, so no colour or text carries over from
            // another position.
            View view = inflater.inflate(R.layout.results_list_view, null);

            TextView txtViewDate = (TextView) view.findViewById(R.id.resultstextDate);
            TextView txtViewScore = (TextView) view.findViewById(R.id.resultstextScore);
            TextView txtViewTeam1 = (TextView) view.findViewById(R.id.resultstextTeam1);
            TextView txtViewTeam2 = (TextView) view.findViewById(R.id.resultstextTeam2);

            txtViewDate.setText(this.resultsListDate.get(position));
            // Html.fromHtml is needed so the font tags added in threadCallback show as colour
            // rather than literal text.
            txtViewScore.setText(Html.fromHtml(this.resultsListScore.get(position)), TextView.BufferType.SPANNABLE);
            txtViewTeam1.setText(Html.fromHtml(this.resultsListTeam1.get(position)),TextView.BufferType.SPANNABLE);
            txtViewTeam2.setText(Html.fromHtml(this.resultsListTeam2.get(position)),TextView.BufferType.SPANNABLE);

            return view;
        }

        @Override
        public int getCount() {
            return this.resultsListDate.size();
        }

        @Override
        public String getItem(int position) {
            return this.resultsListDate.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
