/*
 * Holds one team record and the background tasks that fetch teams from the TeamTracker SOAP
 * service, change their tracked state and save them to SQLite. Each network task builds its
 * request the same way. It joins the stored username and password with '|', passes them through
 * Crypto.encrypt, Base64-encodes the result, posts it to the .asmx endpoint and reads the
 * '<action>Result' element. GetTeams and GetTrackedTeams hand their parsed list to UpdateTeams,
 * which writes every team in one transaction and may then open TeamScreenActivity. SetTracked and
 * SetNotTracked report the server's integer reply to ManageTeamsActivity. On the fetch path, an
 * optional ProgressDialog is passed down the chain and UpdateTeams dismisses it at the end.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import nz.co.pelbenex.trfuteamtracker.MainActivity;
import nz.co.pelbenex.trfuteamtracker.ManageTeamsActivity;
import nz.co.pelbenex.trfuteamtracker.TeamScreenActivity;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Team {

	/**
	 * Local row id, filled from the first table column when a team is read back from SQLite; the
	 * network tasks leave it at 0.
	 */
	private long id;
	/**
	 * Server-side team ID; local lookups match it against the team_id column, so it is the key for
	 * updates.
	 */
	private long teamId;
	private String teamName;
	/**
	 * Logo text as received or stored; TeamLogo treats the values NoLogo and anyType{} specially,
	 * and GetTrackedTeams never sets it, so those teams carry null.
	 */
	private String teamLogo;
	private boolean tracked;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTeamId() {
		return teamId;
	}
	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}
	public String getTeamName() {
		return teamName;
	}
	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
	public String getTeamLogo() {
		return teamLogo;
	}
	public void setTeamLogo(String teamLogo) {
		this.teamLogo = teamLogo;
	}	
	public boolean getTracked() {
		return tracked;
	}
	public void setTracked(boolean tracked) {
		this.tracked = tracked;
	}

	// Return team name for display in lists
	@Override
	public String toString() {
		return teamName;
	}

	/**
	 * Fetches the full team list through GetTeamsList, then saves it through UpdateTeams with
	 * callback false, so no screen is opened afterwards.
	 */
	public static class GetTeams extends AsyncTask<String, Void, ArrayList<Team>>{

		private String SOAP_ACTION = "GetTeamsList";
		private Activity activity;
		private ArrayList<Team> teams = new ArrayList<Team>();
		private ProgressDialog loadingScreen;
		/**
		 * True only when this task created its own dialog. In that case onPostExecute dismisses
		 * it, and UpdateTeams shows it again with its own message. A dialog supplied by the caller
		 * stays up and is left for UpdateTeams to dismiss.
		 */
		boolean hideLoadingScreen = false;

		public GetTeams(Activity activity){

			this.activity = activity;

			this.loadingScreen = new ProgressDialog(activity);
			this.hideLoadingScreen = true;

		}

		/**
		 * The caller owns loadingScreen. If it is null, no progress UI is shown anywhere on this
		 * fetch path.
		 */
		public GetTeams(Activity activity, ProgressDialog loadingScreen){

			this.activity = activity;
			this.loadingScreen = loadingScreen;

		}

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is visible before the request
		 * starts.
		 */
		protected void onPreExecute() {
			if(this.loadingScreen != null){
				this.loadingScreen.setMessage("Fetching teams");
				this.loadingScreen.show();
			}
		}

		/*
		 * Retrieve the list of teams from the API
		 */	
		@Override
		protected ArrayList<Team> doInBackground(String... params) {

			SoapObject request = new SoapObject("http://www.union.example/", SOAP_ACTION);

			String username = ((TRFUTeamTracker) activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker) activity.getApplication()).getPassword();

			// The server receives one Base64 string built from username|password, not separate
			// fields.
			byte [] encryptedCredentials = Crypto.encrypt(username+"|"+password);
			String base64Credentials = Base64.encode(encryptedCredentials);

			request.addProperty("encryptedCredentials",base64Credentials);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.union.example/TeamTracker/TeamTrackerAPI.asmx");

			try{

				// The request is sent twice on the same envelope, first with the bare action and
				// then with the namespace-qualified one. Debug is switched on between the two
				// calls, so only the second call uses MainActivity.DEBUG, and its reply is the one
				// parsed.
				httpTransport.call(SOAP_ACTION,envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.union.example/" + SOAP_ACTION, envelope);

				// Traverse the response from the API
				SoapObject result = (SoapObject)envelope.bodyIn;
				// The list sits under GetTeamsListResult, with one child object per team. A
				// missing element or a non-object child ends in a RuntimeException, which the
				// catch below handles.
				SoapObject teamsSoap = (SoapObject)result.getProperty(SOAP_ACTION+"Result");
				int totalCount = teamsSoap.getPropertyCount();

				if(totalCount > 0) {

					for(int i = 0; i < totalCount; i++){

						SoapObject teamSoap = (SoapObject)teamsSoap.getProperty(i);

						Team team = new Team();

						// The Id is parsed as an int and widened to long. A non-numeric Id throws
						// NumberFormatException, which is caught below as a RuntimeException.
						team.setTeamId(Integer.valueOf(teamSoap.getProperty("Id").toString()));	// Integer
						team.setTeamName(teamSoap.getProperty("Name").toString());	// String
						team.setTeamLogo(teamSoap.getProperty("Logo").toString());	// String
						// Boolean.valueOf yields true only for the text "true", ignoring case; any
						// other value, including an empty one, becomes false.
						team.setTracked(Boolean.valueOf(teamSoap.getProperty("Tracked").toString()));	// Boolean

						this.teams.add(team);

					}

				}

			}catch(IOException e){

				e.printStackTrace();

			}catch(XmlPullParserException e){

				e.printStackTrace();

			} catch(RuntimeException e){

				e.printStackTrace();

			}

			// Failures are only logged, so this returns whatever was parsed before the error. For
			// example, if the third entry has a bad Id, the first two teams are still saved and
			// the rest are dropped.
			return this.teams;

		}

		/**
		 * Always starts UpdateTeams, even with an empty list, so the dialog chain still finishes.
		 */
		protected void onPostExecute(ArrayList<Team> teams) {

			Log.v(SOAP_ACTION,"Fetched teams");

			if(this.loadingScreen != null) {

				if (this.loadingScreen.isShowing() && this.hideLoadingScreen) {
					this.loadingScreen.dismiss();
				}

				// Update our in-memory data store with newly fetched teams
				// Check if team ID exists in the database already and update
				// otherwise add team to DB
				new Team.UpdateTeams(activity, teams, false, this.loadingScreen).execute();

			}else{
				// Update our in-memory data store with newly fetched teams
				// Check if team ID exists in the database already and update
				// otherwise add team to DB
				new Team.UpdateTeams(activity, teams, false, null).execute();			
			}

		}

	}

	/**
	 * Fetches the tracked teams through the GetTeams action and saves them. The callback flag is
	 * passed on to UpdateTeams and decides whether TeamScreenActivity opens afterwards.
	 */
	public static class GetTrackedTeams extends AsyncTask<String, Void, ArrayList<Team>>{

		private String SOAP_ACTION = "GetTeams";
		private Activity activity;
		private ArrayList<Team> teams = new ArrayList<Team>();
		private ProgressDialog loadingScreen;
		private boolean callback = false;
		boolean hideLoadingScreen = false;
		/**
		 * When true, doInBackground also starts one logo fetch per returned team.
		 */
		private boolean getLogos = false;

		public GetTrackedTeams(Activity activity, boolean callback){

			this.activity = activity;
			this.loadingScreen = new ProgressDialog(activity);
			this.callback = callback;
			this.hideLoadingScreen = true;
			
		}

		/**
		 * This constructor leaves hideLoadingScreen false, so the supplied dialog stays up until
		 * UpdateTeams dismisses it.
		 */
		public GetTrackedTeams(Activity activity, boolean callback, ProgressDialog loadingScreen, boolean getLogos){

			this.activity = activity;
			this.loadingScreen = loadingScreen;
			this.callback = callback;
			this.getLogos = getLogos;

		}

		protected void onPreExecute() {

			if(this.loadingScreen != null){
				// The message is set only if the dialog is not already showing, so a dialog handed
				// on from an earlier step keeps its current text.
				if(!this.loadingScreen.isShowing()){
					this.loadingScreen.setMessage("Loading tracked teams");
					this.loadingScreen.show();
				}
			}

		}

		/*
		 * Retrieve the tracked teams from the API
		 */	
		@Override
		protected ArrayList<Team> doInBackground(String... params) {

			SoapObject request = new SoapObject("http://www.union.example/", SOAP_ACTION);

			String username = ((TRFUTeamTracker) activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker) activity.getApplication()).getPassword();

			byte [] encryptedCredentials = Crypto.encrypt(username+"|"+password);
			String base64Credentials = Base64.encode(encryptedCredentials);

			request.addProperty("encryptedCredentials",base64Credentials);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.union.example/TeamTracker/TeamTrackerAPI.asmx");

			try{

				httpTransport.call(SOAP_ACTION,envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.union.example/" + SOAP_ACTION, envelope);

				// Traverse the response from the API
				SoapObject result = (SoapObject)envelope.bodyIn;
				// Teams arrive under GetTeamsResult. This parse reads no Logo, so each team's
				// teamLogo remains null.
				SoapObject teamsSoap = (SoapObject)result.getProperty(SOAP_ACTION+"Result");
				
				int totalCount = teamsSoap.getPropertyCount();

				if(totalCount > 0) {

					for(int i = 0; i < totalCount; i++){

						SoapObject teamSoap = (SoapObject)teamsSoap.getProperty(i);

						Team team = new Team();

						team.setTeamId(Integer.valueOf(teamSoap.getProperty("Id").toString()));	// Integer
						team.setTeamName(teamSoap.getProperty("Name").toString());	// String
						team.setTracked(Boolean.valueOf(teamSoap.getProperty("Tracked").toString()));	// Boolean

						this.teams.add(team);

					}

				}

			}catch(IOException e){

				e.printStackTrace();

			}catch(XmlPullParserException e){

				e.printStackTrace();

			} catch(RuntimeException e){

				e.printStackTrace();

			}

			// Starts one GetTeamLogo per fetched team, each with updateTeam true and the shared
			// dialog, so each stores its own logo through TeamLogo.updateLogo. This method does
			// not wait for these tasks.
			if(this.getLogos){
				// loop through this.teams and update logos
				for(Team t : this.teams){
					// The long ID is converted through its decimal text to Integer, for example
					// 42L becomes "42" and then 42.
					Integer teamId = Integer.valueOf(String.valueOf(t.getTeamId()));	// Integer
					new TeamLogo.GetTeamLogo(activity, true, loadingScreen).execute(teamId);
				}
			}

			return this.teams;

		}

		/**
		 * Here the dialog is closed only if this task created it; UpdateTeams then receives the
		 * dialog and this task's callback flag.
		 */
		protected void onPostExecute(ArrayList<Team> teams) {

			Log.v("GetTrackedTeams","Fetched tracked teams");

			if(this.loadingScreen != null) {

				if (this.loadingScreen.isShowing() && this.hideLoadingScreen) {
					this.loadingScreen.dismiss();
				}

			}
			
			// Update our in-memory data store with newly fetched teams
			// Check if team ID exists in the database already and update
			// otherwise add team to DB
			new Team.UpdateTeams(this.activity, teams, this.callback, this.loadingScreen).execute();

		}

	}

	/**
	 * Marks one team as tracked on the server. Pass the server team ID as the single execute
	 * argument. The activity must be a ManageTeamsActivity, because onPostExecute casts to it.
	 */
	public static class SetTracked extends AsyncTask<Integer, Void, Integer>{

		private String SOAP_ACTION = "SetTeamTracked";
		private Activity activity;

		public SetTracked(Activity activity, ProgressDialog loadingScreen){

			this.activity = activity;

		}

		/*
		 * Add the team to the tracked team list
		 */	
		@Override
		protected Integer doInBackground(Integer... params) {

			SoapObject request = new SoapObject("http://www.union.example/", SOAP_ACTION);

			String username = ((TRFUTeamTracker) this.activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker) this.activity.getApplication()).getPassword();

			byte [] encryptedCredentials = Crypto.encrypt(username+"|"+password);
			String base64Credentials = Base64.encode(encryptedCredentials);

			request.addProperty("encryptedCredentials",base64Credentials);
			// params[0] is the only argument read, so any further arguments are ignored.
			request.addProperty("teamId",params[0]);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Stays 0 when any exception is caught, so the activity receives 0 for a failed call.
			Integer soapResponse = 0;

			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.union.example/TeamTracker/TeamTrackerAPI.asmx");

			try{

				httpTransport.call(SOAP_ACTION,envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.union.example/" + SOAP_ACTION, envelope);

				// Traverse the response from the API
				SoapObject result = (SoapObject)envelope.bodyIn;

				// The result is a single primitive whose text is parsed as an int; non-numeric
				// text is caught as a RuntimeException and leaves 0.
				SoapPrimitive response = (SoapPrimitive)result.getProperty(SOAP_ACTION+"Result");
				soapResponse = Integer.valueOf(response.toString());

			}catch(IOException e){

				e.printStackTrace();

			}catch(XmlPullParserException e){

				e.printStackTrace();

			}catch(RuntimeException e){

				e.printStackTrace();

			}

			return soapResponse;

		}

		protected void onPostExecute(Integer response) {

			// Runs on the UI thread and hands the reply straight to the activity; a different
			// activity type would throw ClassCastException here.
			ManageTeamsActivity manageTeamsActivity = (ManageTeamsActivity) this.activity;
			manageTeamsActivity.threadCallbackTeamAdded(response);

		}

	}

	/**
	 * Mirrors SetTracked but calls SetTeamNotTracked and reports through
	 * threadCallbackTeamRemoved; the same rules apply to the argument, the 0 default and the
	 * activity type.
	 */
	public static class SetNotTracked extends AsyncTask<Integer, Void, Integer>{

		private String SOAP_ACTION = "SetTeamNotTracked";
		private Activity activity;

		public SetNotTracked(Activity activity, ProgressDialog loadingScreen){

			this.activity = activity;

		}

		/*
		 * Remove the team from the tracked team list
		 */	
		@Override
		protected Integer doInBackground(Integer... params) {

			SoapObject request = new SoapObject("http://www.union.example/", SOAP_ACTION);

			String username = ((TRFUTeamTracker) this.activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker) this.activity.getApplication()).getPassword();

			byte [] encryptedCredentials = Crypto.encrypt(username+"|"+password);
			String base64Credentials = Base64.encode(encryptedCredentials);

			request.addProperty("encryptedCredentials",base64Credentials);
			request.addProperty("teamId",params[0]);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			Integer soapResponse = 0;

			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.union.example/TeamTracker/TeamTrackerAPI.asmx");

			try{

				httpTransport.call(SOAP_ACTION,envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.union.example/" + SOAP_ACTION, envelope);

				// Traverse the response from the API
				SoapObject result = (SoapObject)envelope.bodyIn;

				SoapPrimitive response = (SoapPrimitive)result.getProperty(SOAP_ACTION+"Result");
				soapResponse = Integer.valueOf(response.toString());

			}catch(IOException e){

				e.printStackTrace();

			}catch(XmlPullParserException e){

				e.printStackTrace();

			}catch(RuntimeException e){

				e.printStackTrace();

			}

			return soapResponse;

		}

		protected void onPostExecute(Integer response) {

			ManageTeamsActivity manageTeamsActivity = (ManageTeamsActivity) this.activity;
			manageTeamsActivity.threadCallbackTeamRemoved(response);

		}

	}

	/**
	 * Upserts a list of teams into SQLite. Only the two fetch tasks create it, and each passes its
	 * Activity as the context.
	 */
	private static class UpdateTeams extends AsyncTask<Integer, Void, Integer>{

		private ProgressDialog loadingScreen;
		private ArrayList<Team> teams;
		private boolean callback;
		private Context context;

		public UpdateTeams(Context context, ArrayList<Team> teams, boolean callback, ProgressDialog loadingScreen){

			this.context = context;
			this.loadingScreen = loadingScreen;
			this.teams = teams;
			this.callback = callback;

		}

		/*
		 * Show the loading screen while the teams are saved
		 */	
		protected void onPreExecute() {

			// If the dialog is already showing from the fetch step it is left as is; otherwise it
			// is shown with "Saving teams".
			if(this.loadingScreen != null){
				if(!this.loadingScreen.isShowing()) {
					this.loadingScreen.setMessage("Saving teams");
					this.loadingScreen.show();
				}
			}

		}

		/*
		 * Update existing teams in SQLite and create the missing ones
		 */	
		@Override
		protected Integer doInBackground(Integer... params) {
			
			// Start SQLite transaction
			TRFUDataSource db = new TRFUDataSource(this.context);
			db.open();

			try{

				// A single transaction makes the whole list land together instead of committing
				// one team at a time.
				db.getDatabase().beginTransaction();

				for(Team t : this.teams) {

					// An existing team_id is updated in place, and a new one is inserted, so
					// repeated fetches do not create duplicate rows.
					if(db.teamExists(t)){

						db.updateTeam(t);

					}else{

						db.createTeam(t);

					}

				}

				// Commit changes
				db.getDatabase().setTransactionSuccessful();

			}finally{

				// endTransaction commits only if setTransactionSuccessful was reached. If any
				// update or insert throws, the whole batch is rolled back, the database is still
				// closed, and the exception propagates out of doInBackground.
				db.getDatabase().endTransaction();

				// Close the database
				db.close();

			}
			
			// The result is a constant 0, and onPostExecute does not use it.
			return 0;
			
		}

		/*
		 * Hide loading screen and jump to team screen
		 */	
		@Override
		protected void onPostExecute(Integer response){

			if(this.loadingScreen != null){

				// Hide loading screen
				if (this.loadingScreen.isShowing()) {
					this.loadingScreen.dismiss();
				}

			}

			// Only GetTrackedTeams can set callback to true, so only that path opens the team
			// screen.
			if(this.callback){

				Intent intent;
				
				if (this.context instanceof MainActivity) {
					intent = new Intent(this.context, TeamScreenActivity.class);
				}else{
					intent = new Intent(this.context, TeamScreenActivity.class);
				}

				// With CLEAR_TOP, any activities above an existing TeamScreenActivity in the stack
				// are closed instead of stacking a second copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.context.startActivity(intent);

			}

		}

	}

}
