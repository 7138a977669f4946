/*
 * Holds one fixture, meaning the home and away team ids, a date and a description, and its nested
 * task loads every fixture for a given team from the SOAP service. doInBackground sends the
 * encrypted, Base64-encoded credentials and the team id. It then parses each child of
 * GetFixturesResult into a Fixture, turning the Date field from epoch milliseconds into a Date.
 * onPostExecute first dismisses the optional progress dialog and then passes the list to
 * TrackerFixturesActivity.threadCallback. The list is empty or partial when a request or parse
 * step fails.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import nz.co.pelbenex.trfuteamtracker.MainActivity;
import nz.co.pelbenex.trfuteamtracker.TrackerFixturesActivity;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Fixture {
	private int id;
	/**
	 * Team ids of the two sides, matching the team ids used by the other service calls.
	 */
	private int homeId;
	private int awayId;
	/**
	 * Built from a millisecond count sent by the service.
	 */
	private Date date;
	private String description;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getHomeId() {
		return homeId;
	}
	
	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}
	
	public int getAwayId() {
		return awayId;
	}
	
	public void setAwayId(int awayId) {
		this.awayId = awayId;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String desc) {
		this.description = desc;
	}
	
	public static class GetFixtures extends AsyncTask<Integer,Void,ArrayList<Fixture>> {
		private String SOAP_ACTION = "GetFixtures";
		private ArrayList<Fixture> fixtures = new ArrayList<Fixture>();
		private Activity activity;
		/**
		 * Optional; when null, no dialog is touched. When set, it is dismissed on the UI thread
		 * before the callback runs.
		 */
		private ProgressDialog loadingScreen;
		
		public GetFixtures(Activity activity, ProgressDialog loadingScreen) {
			this.activity = activity;
			this.loadingScreen = loadingScreen;
		}
		
		@Override
		protected ArrayList<Fixture> doInBackground(Integer... args) {
			SoapObject request = new SoapObject("http://www.teamservice.example/", SOAP_ACTION);
			
			String username = ((TRFUTeamTracker)activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker)activity.getApplication()).getPassword();
			byte[] encryptedCredentials = Crypto.encrypt(username + "|" + password);
			String base64Credentials = Base64.encode(encryptedCredentials);
			request.addProperty("encryptedCredentials", base64Credentials);
						
			// args[0] is the team whose fixtures are wanted and must be present. An empty call
			// throws here, outside the try block.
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
				// GetFixturesResult children each carry Id, HomeId, AwayId, Date and Description.
				SoapObject fixturesSoap = (SoapObject) result.getProperty(SOAP_ACTION+"Result");
								
				final int totalCount = fixturesSoap.getPropertyCount();
				
				if (totalCount > 0) {
					for (int detailCount = 0; detailCount < totalCount; ++detailCount) {
						SoapObject fixtureSoap = (SoapObject)fixturesSoap.getProperty(detailCount);										
						Fixture fixture = new Fixture();
						fixture.setId(Integer.valueOf(fixtureSoap.getProperty("Id").toString()));
						fixture.setHomeId(Integer.valueOf(fixtureSoap.getProperty("HomeId").toString()));
						fixture.setAwayId(Integer.valueOf(fixtureSoap.getProperty("AwayId").toString()));
						// Date is read as milliseconds since the Unix epoch, e.g. "86400000"
						// becomes one day after the epoch. A missing or non-numeric value throws
						// NumberFormatException, which is caught below and ends the loop.
						fixture.setDate(new Date(Long.valueOf(fixtureSoap.getProperty("Date").toString())));
						// Description is taken as the property's text form, so it is never parsed
						// or validated.
						fixture.setDescription(fixtureSoap.getProperty("Description").toString());
						
						fixtures.add(fixture);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();						
			}						
			return fixtures;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Fixture> fixtures) {
			// The dismissal comes before the callback, so the dialog closes even when the list is
			// empty because the request failed.
			if (loadingScreen != null)
				loadingScreen.dismiss();
			// The constructor's activity must be a TrackerFixturesActivity, or this cast throws on
			// the UI thread.
			TrackerFixturesActivity fixturesActivity = (TrackerFixturesActivity)activity;
			fixturesActivity.threadCallback(fixtures);
		}
	}
}
