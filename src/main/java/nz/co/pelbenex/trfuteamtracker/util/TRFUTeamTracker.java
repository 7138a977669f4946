package nz.co.pelbenex.trfuteamtracker.util;

import android.app.Application;

// The application object: holds the credentials of the logged in user for every task to read.
public class TRFUTeamTracker extends Application {
	private String userName;
	private String password;
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
}
