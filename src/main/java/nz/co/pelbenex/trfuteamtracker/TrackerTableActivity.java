/*
 * Shows a competition table for the team chosen earlier. onCreate reads TeamID and TeamName from
 * the launching intent, stores them in fields, shows a progress dialog and starts Table.GetTable
 * with this activity, the ID and the dialog. threadCallback takes the list of Table rows, copies
 * each row's values into eight parallel lists and builds CustomAdapter over them. The adapter
 * draws one row per index and colours the team title yellow when it matches the tracked name. The
 * tab and home buttons open the fixtures, results and home screens, passing the ID and name on.
 */
package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.pelbenex.trfuteamtracker.util.Table;

public class TrackerTableActivity extends Activity {
    private CustomAdapter customadapter;
    private ListView _listView = null;

    // Lists backing the table list view
    private ArrayList<Integer> tablelist_P;
    /**
     * All eight lists are parallel: index i in each belongs to the same table row, so they must
     * always be filled together and kept the same length.
     */
    private ArrayList<Integer> tablelist_W;
    private ArrayList<Integer> tablelist_D;
    private ArrayList<Integer> tablelist_L;
    private ArrayList<Integer> tablelist_bp1;
    private ArrayList<Integer> tablelist_bp2;
    private ArrayList<Integer> tablelist_Pts;
    private ArrayList<String> tablelist_Title;
    public int trackedTeamId;
    /**
     * Read by the adapter on every row to decide the highlight; it must be set before any row is
     * drawn.
     */
    public String trackedTeamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_table);

        // Get the ID and Name of the selected team
        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when the TeamID extra is absent.
        final int teamID = extras.getInt("TeamID");
        final String teamName = extras.getString("TeamName");

        // Stored before the task starts so threadCallback and the adapter can read them whenever
        // the data arrives. trackedTeamName must not be null, because getView passes it to
        // contentEquals, which throws on null.
        trackedTeamId = teamID;
        trackedTeamName = teamName;

        //Initialise the lists
        this.tablelist_P = new ArrayList<>();
        this.tablelist_W= new ArrayList<>();
        this.tablelist_D = new ArrayList<>();
        this.tablelist_L = new ArrayList<>();
        this.tablelist_bp1 = new ArrayList<>();
        this.tablelist_bp2 = new ArrayList<>();
        this.tablelist_Pts = new ArrayList<>();
        this.tablelist_Title = new ArrayList<>();

        // Initialising the tables list view
        _listView = (ListView)findViewById(R.id.listView1);

        // Initialise the loading screen
        ProgressDialog loadingScreen = new ProgressDialog(this);
        loadingScreen.setMessage("Loading Tables");
        // The dialog is shown before the task starts and handed to GetTable along with this
        // activity.
        loadingScreen.show();

        // Call the handler function to run the thread (See util\Table.java)
        new Table.GetTable(this, teamID, loadingScreen).execute();


        // Navigates to the fixtures activity
        TextView button_fixtures = (TextView) findViewById(R.id.tabFixtures);
        // The listeners capture teamID and teamName from onCreate, which is why those locals are
        // final.
        button_fixtures.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fixtures = new Intent(TrackerTableActivity.this, TrackerFixturesActivity.class);
                fixtures.putExtra("TeamID", teamID);
                fixtures.putExtra("TeamName", teamName);
                startActivity(fixtures);
            }
        });

        // Navigates to the results activity
        TextView button_results = (TextView) findViewById(R.id.tabResults);
        button_results.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent results = new Intent(TrackerTableActivity.this, TrackerResultsActivity.class);
                results.putExtra("TeamID", teamID);
                results.putExtra("TeamName", teamName);
                startActivity(results);
            }
        });

        // Navigates back to the home screen
        ImageView button_homeImageView = (ImageView) findViewById(R.id.homeButtonImageFixtures);
        button_homeImageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent backHome = new Intent(TrackerTableActivity.this, TeamScreenActivity.class);
                startActivity(backHome);
            }
        });

        // Changes the team name based on team selected from the main screen
        TextView teamNameView = (TextView) findViewById(R.id.textTeamName);
        teamNameView.setText(teamName);
    }

    /* This is called from the table thread handler
    * to add the table rows into the adapter once live data is
    * obtained.
    */
    public void threadCallback(ArrayList<Table> tables) {

        // Only log the tables in debug mode
        if(MainActivity.DEBUG)
            Log.v("TABLES", tables.toString());
        // clear out our lists ready
        this.tablelist_P.clear();
        // Clearing first means a repeated callback replaces the rows rather than appending: two
        // callbacks of 10 teams leave 10 rows, not 20.
        this.tablelist_W.clear();
        this.tablelist_D.clear();
        this.tablelist_L.clear();
        this.tablelist_bp1.clear();
        this.tablelist_bp2.clear();
        this.tablelist_Pts.clear();
        this.tablelist_Title.clear();
        // now iterate through our table list and asign it to our other lists
        for(Table t : tables) {

            // One entry per Table in list order, so position 3 in every list is the fourth team.
            // The bp1 column is filled from getDifference, bp2 from getBonusPoint and Pts from
            // getAfter.
            this.tablelist_P.add(t.getPlayed());
            this.tablelist_W.add(t.getWon());
            this.tablelist_D.add(t.getDraw());
            this.tablelist_L.add(t.getLost());
            this.tablelist_bp1.add(t.getDifference());
            this.tablelist_bp2.add(t.getBonusPoint());
            this.tablelist_Pts.add(t.getAfter());
            this.tablelist_Title.add(t.getTeamName());
        }

        //Gets the layout for the list view
        customadapter = new CustomAdapter(this, this.tablelist_P, this.tablelist_W, this.tablelist_D, this.tablelist_L, this.tablelist_bp1, this.tablelist_bp2, this.tablelist_Pts, this.tablelist_Title);
        // A new adapter is built on each callback over the same list objects and replaces the old
        // one. An empty tables list gives a count of 0 and an empty list view.
        _listView.setAdapter(customadapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tracker_fixtures, menu);
        return true;
    }

    /**
     * Passing 0 as the resource to super means ArrayAdapter's own item storage stays empty; count,
     * items and row views all come from the lists below, held by reference.
     */
    private class CustomAdapter extends ArrayAdapter<Object> {

        Activity activity;

        ArrayList<Integer> tablelist_P;
        ArrayList<Integer> tablelist_W;
        ArrayList<Integer> tablelist_D;
        ArrayList<Integer> tablelist_L;
        ArrayList<Integer> tablelist_bp1;
        ArrayList<Integer> tablelist_bp2;
        ArrayList<Integer> tablelist_Pts;
        ArrayList<String> tablelist_Title;

        public CustomAdapter(Activity context, ArrayList<Integer> tablelist_P, ArrayList<Integer> tablelist_W, ArrayList<Integer> tablelist_D, ArrayList<Integer> tablelist_L, ArrayList<Integer> tablelist_bp1, ArrayList<Integer> tablelist_bp2, ArrayList<Integer> tablelist_Pts, List<String> tablelist_Title) {
            super(context, 0);

            this.activity = context;
            this.tablelist_P = tablelist_P;
            this.tablelist_W = tablelist_W;
            this.tablelist_D = tablelist_D;
            this.tablelist_L = tablelist_L;
            this.tablelist_bp1 = tablelist_bp1;
            this.tablelist_bp2 = tablelist_bp2;
            this.tablelist_Pts = tablelist_Pts;
            // The cast works because the caller passes the activity's ArrayList field; any other
            // List implementation would throw ClassCastException here.
            this.tablelist_Title = (ArrayList<String>) tablelist_Title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get a view
            LayoutInflater inflater = activity.getLayoutInflater();
            // A fresh row is inflated on every call and convertView is ignored, so rows are never
            // recycled.
            View view = inflater.inflate(R.layout.tables_list_view, null);

            TextView table_P = (TextView) view.findViewById(R.id.table_P);
            TextView table_W = (TextView) view.findViewById(R.id.table_W);
            TextView table_D = (TextView) view.findViewById(R.id.table_D);
            TextView table_L = (TextView) view.findViewById(R.id.table_L);
            TextView table_bp1 = (TextView) view.findViewById(R.id.table_bp1);
            TextView table_bp2 = (TextView) view.findViewById(R.id.table_bp2);
            TextView table_Pts = (TextView) view.findViewById(R.id.table_Pts);
            TextView table_Title = (TextView) view.findViewById(R.id.table_Title);

            // Each Integer is turned into a String, because setText(int) would treat the number as
            // a string resource ID rather than text to show.
            table_P.setText(this.tablelist_P.get(position).toString());
            table_W.setText(this.tablelist_W.get(position).toString());
            table_D.setText(this.tablelist_D.get(position).toString());
            table_L.setText(this.tablelist_L.get(position).toString());
            table_bp1.setText(this.tablelist_bp1.get(position).toString());
            table_bp2.setText(this.tablelist_bp2.get(position).toString());
            table_Pts.setText(this.tablelist_Pts.get(position).toString());
            table_Title.setText(this.tablelist_Title.get(position));

            // Highlights the tracked team in yellow
            if(tablelist_Title.get(position).contentEquals(trackedTeamName)) {
                table_Title.setTextColor(Color.YELLOW);
            }


            return view;
        }

        @Override
        public int getCount() {
            // The count comes from the played list alone, so this relies on all eight lists having
            // equal length; a shorter list would make getView throw IndexOutOfBoundsException.
            return this.tablelist_P.size();
        }

        @Override
        public Integer getItem(int position) {
            // The item for a row is its played count, not the team name.
            return this.tablelist_P.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0, so IDs cannot tell rows apart.
            return 0;
        }
    }
}
