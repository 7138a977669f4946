/*
 * Holds one match result and fetches a team's results from the team web service in the background.
 * GetResults builds a SOAP request from the signed-in user's encrypted credentials and a team id.
 * It turns each entry of the reply into a Result and, back on the main thread, closes the loading
 * dialog and hands the list to the results screen.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import nz.co.pelbenex.trfuteamtracker.MainActivity;
import nz.co.pelbenex.trfuteamtracker.TrackerResultsActivity;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The fields have no setters and are filled only by GetResults, which as a nested class can write
 * them directly.
 */
public class Result {
	private int homeId;
	private int awayId;
	private String homeTeam;
	private String awayTeam;
	private int homeScore;
	private int awayScore;
	private Date date;
	
	public int getHomeId() {
		return homeId;
	}
	
	public int getAwayId() {
		return awayId;
	}
	
	public String getHomeTeam() {
		return homeTeam;
	}
	
	public String getAwayTeam() {
		return awayTeam;
	}
	
	public int getHomeScore() {
		return homeScore;
	}
	
	public int getAwayScore() {
		return awayScore;
	}
	
	public Date getDate() {
		return date;
	}
	
	/**
	 * Takes one team id as its argument. The activity passed in must be a TrackerResultsActivity,
	 * because onPostExecute casts to it.
	 */
	public static class GetResults extends AsyncTask<Integer,Void,ArrayList<Result>> {
		private String SOAP_ACTION = "GetResults";
		/**
		 * Filled in doInBackground and returned as is. An AsyncTask instance runs only once, so
		 * the list starts empty for each run.
		 */
		private ArrayList<Result> results = new ArrayList<Result>();
		private Activity activity;
		private ProgressDialog loadingScreen;
		
		public GetResults(Activity activity, ProgressDialog loadingScreen) {
			this.activity = activity;
			this.loadingScreen = loadingScreen;
		}
		
		@Override
		protected ArrayList<Result> doInBackground(Integer... args) {
			SoapObject request = new SoapObject("http://www.teamservice.example/", SOAP_ACTION);
			
			// The application object must be a TRFUTeamTracker. Its credentials are joined with a
			// bar, AES-encrypted and Base64-encoded into one property.
			String username = ((TRFUTeamTracker)activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker)activity.getApplication()).getPassword();
			byte[] encryptedCredentials = Crypto.encrypt(username + "|" + password);
			String base64Credentials = Base64.encode(encryptedCredentials);
			request.addProperty("encryptedCredentials", base64Credentials);
						
			request.addProperty("teamId", args[0]);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.teamservice.example/TeamTracker/TeamTrackerAPI.asmx");
			
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.teamservice.example/"+SOAP_ACTION, envelope);

				SoapObject result = (SoapObject)envelope.bodyIn;
				SoapObject resultsSoap = (SoapObject) result.getProperty(SOAP_ACTION+"Result");
								
				// Each child of the GetResultsResult element is one match, so a reply with no
				// children yields an empty list.
				final int totalCount = resultsSoap.getPropertyCount();
				for (int detailCount = 0; detailCount < totalCount; ++detailCount) {
					SoapObject resultSoap = (SoapObject)resultsSoap.getProperty(detailCount);
					Result r = new Result();
					r.homeId = Integer.valueOf(resultSoap.getProperty("HomeId").toString());
					r.awayId = Integer.valueOf(resultSoap.getProperty("AwayId").toString());
					r.homeTeam = resultSoap.getProperty("HomeTeam").toString();
					r.awayTeam = resultSoap.getProperty("AwayTeam").toString();
					r.homeScore = Integer.valueOf(resultSoap.getProperty("HomeScore").toString());
					r.awayScore = Integer.valueOf(resultSoap.getProperty("AwayScore").toString());
					// The Date property is read as milliseconds since the epoch.
					r.date = new Date(Long.valueOf(resultSoap.getProperty("Date").toString()));
					
					results.add(r);
				}
			} catch (IOException e) {
				// Failures are only logged, and the list keeps whatever was parsed before them. A
				// non-numeric score throws NumberFormatException, which is a RuntimeException, so
				// if the second of three entries fails, the caller gets one Result.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();						
			}						
			return results;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Result> results) {
			// The dialog may be null, in which case only the callback runs.
			if (loadingScreen != null)
				loadingScreen.dismiss();
			TrackerResultsActivity resultsActivity = (TrackerResultsActivity)activity;
			resultsActivity.threadCallback(results);
		}
	}
}
