/*
 * Holds an area's numeric id and name, and its nested task fetches every area from the SOAP
 * service in the background and hands the list to a team selector screen. doInBackground reads the
 * user name and password from the application object and sends them encrypted and Base64-encoded
 * as the only request property. It then turns each child of the result element into an Area.
 * onPostExecute passes the list to TeamSelectorActivity.threadCallbackAreas, so the activity given
 * to the constructor must be a TeamSelectorActivity.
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
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Area {
	private int id;
	private String name;
	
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
	
	public static class GetAreas extends AsyncTask<String,Void,ArrayList<Area>> {
		private String SOAP_ACTION = "GetAreas";
		/**
		 * Parsed areas collect here; if parsing fails partway, the areas added before the failure
		 * are still returned.
		 */
		private ArrayList<Area> areas = new ArrayList<Area>();
		private Activity activity;
		
		public GetAreas(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected ArrayList<Area> doInBackground(String... params) {
			SoapObject request = new SoapObject("http://www.teamservice.example/", SOAP_ACTION);
			
			String username = ((TRFUTeamTracker)activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker)activity.getApplication()).getPassword();
			
			// The plaintext is user name and password joined by a pipe, e.g. "sam" and "pw" become
			// "sam|pw" before encryption.
			byte[] encryptedCredentials = Crypto.encrypt(username + "|" + password);
			String base64Credentials = Base64.encode(encryptedCredentials);
			request.addProperty("encryptedCredentials", base64Credentials);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			// dotNet makes ksoap2 qualify parameters with the request namespace, as ASP.NET web
			// services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.teamservice.example/TeamTracker/TeamTrackerAPI.asmx");
			
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.teamservice.example/"+SOAP_ACTION, envelope);

				SoapObject result = (SoapObject)envelope.bodyIn;
				// The list is wrapped in an element named after the action plus "Result", here
				// GetAreasResult, and each child carries Id and Name.
				SoapObject areasSoap = (SoapObject) result.getProperty(SOAP_ACTION+"Result");
								
				final int totalCount = areasSoap.getPropertyCount();
				if (totalCount > 0) {
					for (int detailCount = 0; detailCount < totalCount; ++detailCount) {
						SoapObject areaSoap = (SoapObject)areasSoap.getProperty(detailCount);										
						Area area = new Area();
						// A non-numeric Id throws NumberFormatException, which the
						// RuntimeException catch below handles, ending the loop early.
						area.setId(Integer.valueOf(areaSoap.getProperty("Id").toString()));
						area.setName(areaSoap.getProperty("Name").toString());
						areas.add(area);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();						
			}						
			return areas;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Area> areas) {
			// onPostExecute runs on the UI thread, so the callback can update views directly.
			TeamSelectorActivity teamSelectorActivity = (TeamSelectorActivity)activity;
			teamSelectorActivity.threadCallbackAreas(areas);
		}
	}
}
