/*
 * Holds a competition's id, name and team ids, and its nested task fetches the competitions of one
 * area from the SOAP service. doInBackground sends the encrypted, Base64-encoded credentials and
 * the area id. It then builds one Competition per child of GetCompetitionsResult, including a
 * nested list of team ids. The result goes to TeamSelectorActivity.threadCallback, so the
 * constructor's activity must be a TeamSelectorActivity. Any network or parse failure is printed
 * and leaves only the competitions parsed before it.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import nz.co.pelbenex.trfuteamtracker.MainActivity;
import nz.co.pelbenex.trfuteamtracker.TeamSelectorActivity;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Competition {
	private int id;
	private String name;
	/**
	 * Ids of the teams entered in this competition; null until set, and always non-null for
	 * competitions built by GetCompetitions.
	 */
	private ArrayList<Integer> teamIds;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
		
	public ArrayList<Integer> getTeamIds() {
		return teamIds;
	}
	
	public void setTeamIds(ArrayList<Integer> teamIds) {
		this.teamIds = teamIds;
	}

	/**
	 * The single Integer parameter is the area whose competitions are requested.
	 */
	public static class GetCompetitions extends AsyncTask<Integer,Void,ArrayList<Competition>> {
		private ArrayList<Competition> competitions = new ArrayList<Competition>();
		private String SOAP_ACTION = "GetCompetitions";
		private Activity activity;
		
		public GetCompetitions(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected ArrayList<Competition> doInBackground(Integer... params) {
			SoapObject request = new SoapObject("http://www.teamservice.example/", SOAP_ACTION);
			
			String username = ((TRFUTeamTracker)activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker)activity.getApplication()).getPassword();
			
			// The credentials are joined with a pipe exactly as in the other service calls, so the
			// service can split them back apart.
			byte[] encryptedCredentials = Crypto.encrypt(username + "|" + password);
			String base64Credentials = Base64.encode(encryptedCredentials);
			request.addProperty("encryptedCredentials", base64Credentials);
						
			// A caller must pass an area id. With no arguments, params[0] throws before the try
			// block, so that error is not caught here.
			request.addProperty("areaId", params[0]);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.teamservice.example/TeamTracker/TeamTrackerAPI.asmx");
			
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.teamservice.example/"+SOAP_ACTION, envelope);

				SoapObject result = (SoapObject)envelope.bodyIn;
				// Children of GetCompetitionsResult are complex objects with Id, Name and a
				// TeamIds list.
				SoapObject competitionsSoap = (SoapObject) result.getProperty(SOAP_ACTION+"Result");
								
				final int totalCount = competitionsSoap.getPropertyCount();
				if (totalCount > 0) {
					for (int detailCount = 0; detailCount < totalCount; ++detailCount) {
						SoapObject competitionSoap = (SoapObject)competitionsSoap.getProperty(detailCount);										
						Competition competition = new Competition();
						competition.setId(Integer.valueOf(competitionSoap.getProperty("Id").toString()));
						competition.setName(competitionSoap.getProperty("Name").toString());
						
						ArrayList<Integer> teamIds = new ArrayList<Integer>();
						// TeamIds holds primitive children, e.g. children 4, 9 and 12 give the
						// list [4, 9, 12]. A competition with no teams gets an empty list rather
						// than null.
						SoapObject teamIdsSoap = (SoapObject)competitionSoap.getProperty("TeamIds");
						final int teamIdsCount = teamIdsSoap.getPropertyCount();
						for (int teamIdCount = 0; teamIdCount < teamIdsCount; ++teamIdCount) {
							SoapPrimitive teamIdSoap = (SoapPrimitive)teamIdsSoap.getProperty(teamIdCount);
							Integer teamId = Integer.valueOf(teamIdSoap.toString());							
							teamIds.add(teamId);
						}
						// Assigned straight to the field; this has the same effect as setTeamIds.
						competition.teamIds = teamIds;
						
						competitions.add(competition);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();						
			}						
			return competitions;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Competition> competitions) {
			// The activity is cast without a check; any other Activity type throws
			// ClassCastException on the UI thread.
			TeamSelectorActivity teamSelectorActivity = (TeamSelectorActivity)activity;
			teamSelectorActivity.threadCallback(competitions);
		}
	}
}
