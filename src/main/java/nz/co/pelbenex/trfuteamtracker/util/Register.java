/*
 * Sends a new user's details to the SOAP Register action and reports the service's integer answer
 * to the registration screen. The constructor encrypts the first name, the last name, and the
 * email and password joined by a pipe, each Base64-encoded. doInBackground only assembles the
 * three properties and makes the call. The parsed integer, or 0 on any failure, goes to
 * RegisterActivity.threadCallback.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import nz.co.pelbenex.trfuteamtracker.MainActivity;
import nz.co.pelbenex.trfuteamtracker.RegisterActivity;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Register {
	public static class RegisterUser extends AsyncTask<String,Void,Integer> {
		private String SOAP_ACTION = "Register";
		private Activity activity;
		private String encryptedCredentials;
		private String encryptedFirstName;
		private String encryptedLastName;
		
		/**
		 * Encryption runs here on the caller's thread, before execute, so doInBackground needs no
		 * access to the raw values; its String parameters are ignored.
		 */
		public RegisterUser(Activity activity, String firstName, String lastName, String email, String password) {
			this.activity = activity;
			encryptedFirstName = encrypt(firstName);
			encryptedLastName = encrypt(lastName);
			encryptedCredentials = encrypt(email + "|" + password);
		}
		
		/**
		 * Encrypts with Crypto and Base64-encodes the bytes, so the value can travel as a SOAP
		 * string.
		 */
		private String encrypt(String text) {
			byte[] textByteArray = Crypto.encrypt(text);
			return Base64.encode(textByteArray);
		}

		@Override
		protected Integer doInBackground(String... params) {
			SoapObject request = new SoapObject("http://www.teamservice.example/", SOAP_ACTION);
			
			request.addProperty("encryptedFirstName", encryptedFirstName);
			request.addProperty("encryptedLastName", encryptedLastName);
			request.addProperty("encryptedCredentials", encryptedCredentials);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
						
			// This remains 0 if the call, the cast or the integer parse fails, and it is returned
			// unchanged.
			Integer registerResult = 0;
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport("http://www.teamservice.example/TeamTracker/TeamTrackerAPI.asmx");
			
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				httpTransport.debug = MainActivity.DEBUG;
				httpTransport.call("http://www.teamservice.example/"+SOAP_ACTION, envelope);

				SoapObject result = (SoapObject)envelope.bodyIn;
				SoapPrimitive registerSoap = (SoapPrimitive) result.getProperty(SOAP_ACTION+"Result");
								
				registerResult = Integer.valueOf(registerSoap.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();						
			}						
			return registerResult;
		}
		
		@Override
		protected void onPostExecute(Integer response) {
			// The cast requires the task to have been created with a RegisterActivity.
			RegisterActivity registerActivity = (RegisterActivity)activity;
			registerActivity.threadCallback(response);
		}
	}
}
