/*
 * Login mirrors one row of the local logins table: a row id, user name and password. Its nested
 * task asks the SOAP service to check the application's stored credentials. GetLogin sends them
 * encrypted and Base64-encoded, reads a single integer result and logs it at verbose level. It
 * then passes the integer to MainActivity.threadCallback. The value is 0 whenever the request or
 * parsing fails.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import nz.co.pelbenex.trfuteamtracker.MainActivity;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Login {
	/**
	 * A long, to match the SQLite row id in the logins table.
	 */
	private long id;
	private String username;
	private String password;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Any code that shows a Login as text shows its user name, or "null" if none was set.
	 */
	@Override
	public String toString() {
		return username;
	}
	
	/**
	 * The Integer parameters are ignored; the credentials come only from the application object.
	 */
	public static class GetLogin extends AsyncTask<Integer,Void,Integer> {
		private String SOAP_ACTION = "Login";
		private Activity activity;
		
		public GetLogin(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			SoapObject request = new SoapObject("http://www.teamservice.example/", SOAP_ACTION);
			
			String username = ((TRFUTeamTracker)activity.getApplication()).getUserName();
			String password = ((TRFUTeamTracker)activity.getApplication()).getPassword();
			
			byte[] encryptedCredentials = Crypto.encrypt(username + "|" + password);
			String base64Credentials = Base64.encode(encryptedCredentials);
			request.addProperty("encryptedCredentials", base64Credentials);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			
			// This stays 0 if any step fails, so the caller cannot tell a failed request from a
			// service that returned 0.
			Integer loginResult = 0;
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.teamservice.example/TeamTracker/TeamTrackerAPI.asmx");
			
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.teamservice.example/"+SOAP_ACTION, envelope);

				SoapObject result = (SoapObject)envelope.bodyIn;
				// Unlike the list calls, LoginResult is a single primitive whose text is parsed as
				// a whole number.
				SoapPrimitive loginSoap = (SoapPrimitive) result.getProperty(SOAP_ACTION+"Result");
								
				loginResult = Integer.valueOf(loginSoap.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();						
			}						
			// This is logged on every call, including failures, where it prints 0.
			Log.v("Login", loginResult.toString());
			
			return loginResult;
		}
		
		@Override
		protected void onPostExecute(Integer response) {
			// The constructor's activity must be a MainActivity for this cast to succeed.
			MainActivity mainActivity = (MainActivity)activity;
			mainActivity.threadCallback(response);
		}
	}
}
