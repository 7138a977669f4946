package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import nz.co.pelbenex.trfuteamtracker.MainActivity;
import nz.co.pelbenex.trfuteamtracker.TrackerTableActivity;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Table {

	private int		id;
	private int		actualLosses;
	private int		adjustment;
	private int		after;
	private int		against;
	private int		before;
	private int		difference;
	private int		draw;
	private int		pointsFor;
	private int		pointsAgainst;
	private int		forfeits;
	private int		played;
	private int		lost;
	private int		points;
	private int		bonusPoint;
	private int		bonusPointTries;
	private double	pc;
	private int		ties;
	private int		won;
	private String	team;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTeamName() {
		return team;
	}

	public void setTeamName(String team) {
		this.team = team;
	}

	public int getActualLosses() {
		return actualLosses;
	}

	public void setActualLosses(int actualLosses) {
		this.actualLosses = actualLosses;
	}

	public int getAdjustment() {
		return adjustment;
	}

	public void setAdjustment(int adjustment) {
		this.adjustment = adjustment;
	}

	public int getAfter() {
		return after;
	}

	public void setAfter(int after) {
		this.after = after;
	}

	public int getAgainst() {
		return against;
	}

	public void setAgainst(int against) {
		this.against = against;
	}

	public int getBefore() {
		return before;
	}

	public void setBefore(int before) {
		this.before = before;
	}

	public int getDifference() {
		return difference;
	}

	public void setDifference(int difference) {
		this.difference = difference;
	}

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public int getPointsFor() {
		return pointsFor;
	}

	public void setPointsFor(int pointsFor) {
		this.pointsFor = pointsFor;
	}

	public int getPointsAgainst() {
		return pointsAgainst;
	}

	public void setPointsAgainst(int pointsAgainst) {
		this.pointsAgainst = pointsAgainst;
	}

	public int getForfeits() {
		return forfeits;
	}

	public void setForfeits(int forfeits) {
		this.forfeits = forfeits;
	}

	public int getPlayed() {
		return played;
	}

	public void setPlayed(int played) {
		this.played = played;
	}

	public int getLost() {
		return lost;
	}

	public void setLost(int lost) {
		this.lost = lost;
	}

	public int getBonusPoint() {
		return bonusPoint;
	}

	public void setBonusPoint(int bonusPoint) {
		this.bonusPoint = bonusPoint;
	}

	public int getBonusPointTries() {
		return bonusPointTries;
	}

	public void setBonusPointTries(int bonusPointTries) {
		this.bonusPointTries = bonusPointTries;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public double getPc() {
		return pc;
	}

	public void setPc(double pc) {
		this.pc = pc;
	}

	public int getTies() {
		return ties;
	}

	public void setTies(int ties) {
		this.ties = ties;
	}

	public int getWon() {
		return won;
	}

	public void setWon(int won) {
		this.won = won;
	}

	/**
	 * This class is used to create an asynchronous task.
	 * 
	 */
	public static class GetTable extends AsyncTask<Integer, Void, ArrayList<Table>> {
		// the SOAP action to use for getting tables. This defines the Web Service method to call
		private String					SOAP_ACTION	= "GetTables";
		// the parent activity
		private Activity				activity;
		// The id of the team whose tables are fetched
		private int							teamId;
		// loading screen
		private ProgressDialog	loadingScreen;

		/**
		 * This is a constructor module. It sets up the parameters for the task.
		 * 
		 * @param activity
		 *          The parent activity
		 * @param teamId
		 *          The ID of the team
		 * @param loadingScreen
		 *          Reference to the loading screen
		 */
		public GetTable(Activity activity, int teamId, ProgressDialog loadingScreen) {
			this.activity = activity;
			this.teamId = teamId;
			this.loadingScreen = loadingScreen;
		}

		/**
		 * This method runs the async task. It does not directly update the UI. This method connects to the remote web services and
		 * requests the tables for the team, sending the encrypted user credentials. Upon receiving an answer from the remote web service,
		 * it will pass back a response (onPostExecute).
		 * 
		 * @param params
		 *          The parameters (none)
		 * @return ArrayList<Table> List of tables
		 * 
		 */
		@Override
		protected ArrayList<Table> doInBackground(Integer... params) {
			// the list of tables
			ArrayList<Table> tables = new ArrayList<Table>();
			// the name of the web service call
			// this references the webMethod in the web service at the remote server
			SoapObject request = new SoapObject("http://www.club-league.example/", SOAP_ACTION);
			// The usernames and passwords are stored in the application's global states variables
			String username = ((TRFUTeamTracker) activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker) activity.getApplication()).getPassword();
			// They are first encrypted and then Base64 encoded
			byte[] encryptedCredentials = Crypto.encrypt(username + "|" + password);
			String base64Credentials = Base64.encode(encryptedCredentials);
			// The properties are added to the SoapObject to be send to the server
			request.addProperty("encryptedCredentials", base64Credentials);
			request.addProperty("teamId", teamId);
			// The envelope wraps the SoapObject
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// The HttpTransport is created which is responsible for calling the service
			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.club-league.example/TeamTracker/TeamTrackerAPI.asmx");
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				// Debugging follows the application's debug flag
				httpTransport.debug = MainActivity.DEBUG;
				// Call the remote method
				httpTransport.call("http://www.club-league.example/" + SOAP_ACTION, envelope);
				SoapObject body = (SoapObject) envelope.bodyIn;
				Log.v("TABLES", body.toString());
				// The element GetTablesResult is fetched from the response document and put into a new SoapObject
				SoapObject tablesSoap = (SoapObject) body.getProperty(SOAP_ACTION + "Result");
				// Pulls all of the properties from the Soap Object
				int totalCount = tablesSoap.getPropertyCount();
				if (totalCount > 0) {
					// Populates the properties from the SoapObject and adds it to the list

					for (int detailCount = 0; detailCount < totalCount; detailCount++) {
						SoapObject tableSoap = (SoapObject) tablesSoap.getProperty(detailCount);
						Table table = new Table();
						Log.v("tableSoap", tableSoap.toString());
						table.setId(Integer.valueOf(tableSoap.getProperty("Id").toString()));
						table.setTeamName(tableSoap.getProperty("Team").toString());
						table.setActualLosses(Integer.valueOf(tableSoap.getProperty("ActualLosses").toString()));
						table.setAdjustment(Integer.valueOf(tableSoap.getProperty("Adjustment").toString()));
						table.setAfter(Integer.valueOf(tableSoap.getProperty("After").toString()));
						table.setAgainst(Integer.valueOf(tableSoap.getProperty("Against").toString()));
						table.setBefore(Integer.valueOf(tableSoap.getProperty("Before").toString()));
						table.setDifference(Integer.valueOf(tableSoap.getProperty("Difference").toString()));
						table.setDraw(Integer.valueOf(tableSoap.getProperty("Draw").toString()));
						table.setPointsFor(Integer.valueOf(tableSoap.getProperty("For").toString()));
						table.setForfeits(Integer.valueOf(tableSoap.getProperty("Forfeits").toString()));
						table.setPlayed(Integer.valueOf(tableSoap.getProperty("Played").toString()));
						table.setLost(Integer.valueOf(tableSoap.getProperty("Lost").toString()));
						table.setBonusPoint(Integer.valueOf(tableSoap.getProperty("BonusPoint").toString()));
						table.setBonusPointTries(Integer.valueOf(tableSoap.getProperty("BonusPointTries").toString()));
						table.setPoints(Integer.valueOf(tableSoap.getProperty("Points").toString()));
						table.setPc(Double.valueOf(tableSoap.getProperty("Pc").toString()));
						table.setTies(Integer.valueOf(tableSoap.getProperty("Ties").toString()));
						table.setWon(Integer.valueOf(tableSoap.getProperty("Won").toString()));
						tables.add(table);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			return tables;
		} // End of doInBackground

		/**
		 * This method runs when the task has finished processing the request and has a return value Upon finishing the task, the loading screen
		 * will be dismissed
		 * 
		 * @param result
		 *          ArrayList of tables to be passed to the table activity
		 * @return void
		 */
		@Override
		protected void onPostExecute(ArrayList<Table> result) {
			if (loadingScreen != null) {
				loadingScreen.dismiss();
			}
			TrackerTableActivity ta = (TrackerTableActivity) activity;
			ta.threadCallback(result);
		} // End of onPostExecute
	}
}
