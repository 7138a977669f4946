/*
 * Reads and writes a team's logo string in the local teams table, and fetches logos from the SOAP
 * service. getLogo looks the team up by team_id, rewrites a stored NoLogo as
 * MainActivity.placeholderImage through updateLogo, and returns an empty string when nothing
 * usable is stored. updateLogo changes only the team_logo column of an existing row, or inserts
 * the whole team through TRFUDataSource if no row exists. GetTeamLogo requests one team's logo in
 * the background and, when built with updateTeam true, stores the result through updateLogo on the
 * UI thread.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

import nz.co.pelbenex.trfuteamtracker.MainActivity;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class TeamLogo {

	private int id;
	private String logo;	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Returns "" when no row exists, or when the stored logo is null or anyType{}. For example, a
	 * row holding NoLogo is rewritten to the placeholder, and the placeholder is returned.
	 */
	public static String getLogo(Context context, Team team){
		
		String logo = "";
		
		SQLiteHelper teamsDb = new SQLiteHelper(context);
		SQLiteDatabase database = teamsDb.getWritableDatabase();

		// Query for team by ID
		Cursor cursor = database.query("teams", SQLiteHelper.TEAM_COLUMNS, "team_id = ?",
				new String[] { String.valueOf(team.getTeamId()) }, null, null, null);

		// Move to first record of team, if it is stored
		Team entity = cursor.moveToFirst() ? cursorToTeam(cursor) : null;
		cursor.close();

		if (entity != null && entity.getTeamLogo() != null && entity.getTeamLogo().contentEquals("NoLogo")) {
			// Convert to placeholder icon
			entity.setTeamLogo(MainActivity.placeholderImage);
			// Update the team logo in the database
			TeamLogo.updateLogo(context, entity);
			// Now load the logo
			logo = entity.getTeamLogo();
		} else if (entity != null && entity.getTeamLogo() != null && !entity.getTeamLogo().contentEquals("anyType{}") && !entity.getTeamLogo().equals("anyType{}")) {
			// Any other stored text is returned unchanged.
			logo = entity.getTeamLogo();		
		}
		
		teamsDb.close();
		
		return logo;
		
	}
	
	public static void updateLogo(Context context, Team team){
		
		SQLiteHelper teamsDb = new SQLiteHelper(context);
		SQLiteDatabase database = teamsDb.getWritableDatabase();

		// Query database for team
		Cursor cursor = database.query("teams", SQLiteHelper.TEAM_COLUMNS, "team_id = ?",
				new String[] { String.valueOf(team.getTeamId()) }, null, null, null);
		
		// Only team_logo is overwritten, so the name and tracked flag of an existing row are kept.
		if(cursor.getCount() > 0){
			
			ContentValues values = new ContentValues();
			values.put("team_logo", team.getTeamLogo());
			database.update("teams", values, "team_id = ?", new String[] { String.valueOf(team.getTeamId()) });

		}else{
			
			// With no row to update, the whole Team is inserted. A team coming from the
			// GetTeamLogo fallback has only its ID and logo set.
			TRFUDataSource db = new TRFUDataSource(context);
			db.open();		
			db.createTeam(team);
			db.close();
			
		}

		cursor.close();
		teamsDb.close();
		
	}
	
	/**
	 * Reads columns by position, so the order of SQLiteHelper.TEAM_COLUMNS must be row id,
	 * team_id, name, logo, tracked; any non-zero tracked value counts as true.
	 */
	private static Team cursorToTeam(Cursor cursor) {

		Team team = new Team();
		team.setId(cursor.getLong(0));
		team.setTeamId(cursor.getLong(1));
		team.setTeamName(cursor.getString(2));
		team.setTeamLogo(cursor.getString(3));
		team.setTracked((cursor.getInt(4) > 0 ? true : false));

		return team;
		
	}	

	/**
	 * Pass one server team ID to execute. The result always has that team's logo or the
	 * placeholder, and it is stored only when updateTeam is true.
	 */
	public static class GetTeamLogo extends AsyncTask<Integer, Void, Team>{

		private String SOAP_ACTION = "GetTeamLogo";
		private Activity activity;
		private Team teamResult;
		private boolean updateTeam = false;
		private ProgressDialog loadingScreen;
		private ImageView image;

		public GetTeamLogo(Activity activity, boolean updateTeam){

			this.activity = activity;
			this.updateTeam = updateTeam;

		}
		
		public GetTeamLogo(Activity activity, boolean updateTeam, ProgressDialog loadingScreen){

			this.activity = activity;
			this.updateTeam = updateTeam;
			this.setLoadingScreen(loadingScreen);

		}

		/*
		 * Retrieve the team logo
		 */	
		@Override
		protected Team doInBackground(Integer... params) {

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

			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.union.example/TeamTracker/TeamTrackerAPI.asmx");

			try{

				httpTransport.call(SOAP_ACTION,envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.union.example/" + SOAP_ACTION, envelope);

				// Traverse the response from the API
				SoapObject result = (SoapObject)envelope.bodyIn;
				SoapObject teamsSoap = (SoapObject)result.getProperty(SOAP_ACTION+"Result");
				int totalCount = teamsSoap.getPropertyCount();
				
				if(totalCount > 0) {

					for(int i = 0; i < totalCount; i++){

						// If the reply lists several teams, each one overwrites teamResult, so the
						// last entry wins.
						SoapObject teamSoap = (SoapObject)teamsSoap.getProperty(i);

						Team team = new Team();
						team.setTeamId(Integer.valueOf(teamSoap.getProperty("Id").toString()));	// Integer
						team.setTeamName(teamSoap.getProperty("Name").toString());	// String
						team.setTeamLogo(teamSoap.getProperty("Logo").toString());	// String
						// A logo is only stored for a team that is marked tracked, so a row
						// inserted through updateLogo arrives tracked.
						team.setTracked(true);
						
						// Use the placeholder image when the team has no logo
						if(teamSoap.getProperty("Logo").toString().equals("NoLogo")){
							team.setTeamLogo(MainActivity.placeholderImage);
						}
						
						this.teamResult = team;
						
					}
					
				}
				
			}catch(IOException e){

				e.printStackTrace();

			}catch(XmlPullParserException e){

				e.printStackTrace();

			}catch(RuntimeException e){

				e.printStackTrace();

			}
			
			// When the call fails or returns no entries, the result is a team with the requested
			// ID and the placeholder logo, so onPostExecute never receives null.
			if(this.teamResult == null){
				
				this.teamResult = new Team();
				// The Integer argument is unboxed and widened to the long teamId.
				this.teamResult.setTeamId(params[0]);
				this.teamResult.setTeamLogo(MainActivity.placeholderImage);
				
			}
			
			return this.teamResult;
			
		}

		// Store the fetched logo
		protected void onPostExecute(Team team){

			Log.v("TeamLogo","Hit API for "+team.getTeamId()+" logo");

			if(this.updateTeam){
				TeamLogo.updateLogo(this.activity, team);
			}

		}

		public ProgressDialog getLoadingScreen() {
			return loadingScreen;
		}

		public void setLoadingScreen(ProgressDialog loadingScreen) {
			this.loadingScreen = loadingScreen;
		}
		
		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

	}

}
