/*
 * Collects first name, last name, email and two password fields, checks them, and sends a
 * registration request through Register.RegisterUser while a progress dialog shows. The request
 * reports back through threadCallback. A positive result stores the email and password on the
 * application object and in default shared preferences, then starts fetching the team list and the
 * user's tracked teams; any other result shows a toast. The entered values wait in static fields
 * between RegisterUser and threadCallback so the callback can save them.
 */
package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import nz.co.pelbenex.trfuteamtracker.util.Register;
import nz.co.pelbenex.trfuteamtracker.util.TRFUTeamTracker;
import nz.co.pelbenex.trfuteamtracker.util.Team;

public class RegisterActivity extends Activity {
	
	
	private static String email;
	private static String password;
	private static String firstName;
	private static String lastName;
	/**
	 * Created only when a request is sent and null until then, which onDestroy checks.
	 */
	private ProgressDialog loadingScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		Button button_register = (Button) findViewById(R.id.registerButton);
		
		button_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An invalid form is rejected with no message: any empty field or differing
				// passwords stops here.
				if (FormIsValid()) {
				RegisterUser();
				}
			}
		});
		
		TextView alreadyHaveAccount = (TextView) findViewById(R.id.haveAccountTextView);
		
		alreadyHaveAccount.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Finishing returns to whichever activity started this one.
				finish();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		// the request may still be running: its callback then finds the dialog already closed
		if (loadingScreen != null) {
			loadingScreen.dismiss();
		}
		super.onDestroy();
	}

	private void RegisterUser() {
		
		EditText text_firstName = (EditText) findViewById(R.id.text_firstName);
		EditText text_lastName = (EditText) findViewById(R.id.text_lastName);
		EditText text_email = (EditText) findViewById(R.id.text_emailAddress);
		EditText text_password1 = (EditText) findViewById(R.id.text_password1);
		EditText text_password2 = (EditText) findViewById(R.id.text_password2);
		
		firstName = text_firstName.getText().toString();
		lastName = text_lastName.getText().toString();
		email = text_email.getText().toString();
		password = text_password1.getText().toString();
		
		
		// Only a matching pair opens the dialog and sends the request.
		if (text_password1.getText().toString().equals(text_password2.getText().toString() )) {
			
			// show loading screen
			loadingScreen = new ProgressDialog(this);
			loadingScreen.setMessage("Creating your account");
			loadingScreen.show();
			// send data to server
			new Register.RegisterUser(this, firstName, lastName, email, password).execute();	
		} else {
			Toast.makeText(getApplicationContext(), "Passwords do not match", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	
	/**
	 * Receives the request's result: a positive value means success, zero or less means the user
	 * name is taken. It dismisses loadingScreen first, so it must only run after RegisterUser
	 * showed it.
	 */
	public void threadCallback(Integer response) {
		loadingScreen.dismiss();
		if (response > 0) {
			
			TRFUTeamTracker trfu = (TRFUTeamTracker)this.getApplication();
			trfu.setUserName(email);
			trfu.setPassword(password);		
			
			// save to shared preferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // put the username and password in prefs
			SharedPreferences.Editor editor = prefs.edit();
			// The email is saved under the key username; commit() writes both entries
			// synchronously before the team requests below start.
			editor.putString("username", email);
			editor.putString("password", password);
			editor.commit();
			
			if(response > 0) {
				//update list of teams
				new Team.GetTeams(this, null).execute();
				//get tracked teams from server
				new Team.GetTrackedTeams(this, true, null, true).execute();
			} else {
				Toast.makeText(getApplicationContext(), "Incorrect Username or Password, Please try again.", Toast.LENGTH_SHORT).show();
			}
			
			
			
		} else {
			Toast.makeText(getApplicationContext(), "Username already exists", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}
	
	/**
	 * Every check runs even after one fails, and the result is true only when all five fields are
	 * filled and the two passwords have equal contents.
	 */
	private boolean FormIsValid() {
		
		boolean validForm = true;
		
	    EditText text_firstName = (EditText) findViewById(R.id.text_firstName);
		EditText text_lastName = (EditText) findViewById(R.id.text_lastName);
		EditText text_emailAddress = (EditText) findViewById(R.id.text_emailAddress);
		EditText text_password1 = (EditText) findViewById(R.id.text_password1);
		EditText text_password2 = (EditText) findViewById(R.id.text_password2);
		
		
		if (isNullOrEmpty(text_firstName)) {
			validForm = false;
		}
		
		if (isNullOrEmpty(text_lastName)) {
			validForm = false;
		}
		if (isNullOrEmpty(text_emailAddress)) {
			validForm = false;
		}

		if (isNullOrEmpty(text_password1) || isNullOrEmpty(text_password2)) {
			validForm = false;
		} else {
			if ( !text_password1.getText().toString().contentEquals(text_password2.getText().toString())) {
				validForm = false;
			}
		}		
		return validForm;
		
	}
	private boolean isNullOrEmpty(EditText field) {
		String text = field.getText().toString();
		// A field of spaces counts as filled, since only zero length is rejected.
		return (text == null) || text.length() == 0 || text.contentEquals("") ;
	}

}
