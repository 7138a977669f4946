/*
 * Serves as the sign-in screen. On creation it registers the device for push notifications in the
 * background, then reads stored logins and teams from the local database. When both exist, it
 * signs in with the latest stored login and opens the team screen at once. Otherwise the login
 * button copies the typed credentials into the application object and default shared preferences,
 * shows a progress dialog and starts an asynchronous login request. threadCallback takes a user
 * id: a positive id saves the login if none was reused and fetches teams or tracked teams the
 * database lacks, while any other id hides the dialog and shows an error toast.
 */
package nz.co.pelbenex.trfuteamtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.ArrayList;
import java.util.List;

import nz.co.pelbenex.trfuteamtracker.util.Login;
import nz.co.pelbenex.trfuteamtracker.util.TRFUDataSource;
import nz.co.pelbenex.trfuteamtracker.util.TRFUNotificationHandler;
import nz.co.pelbenex.trfuteamtracker.util.TRFUTeamTracker;
import nz.co.pelbenex.trfuteamtracker.util.Team;

public class MainActivity extends Activity
{
    public static String placeholderImage = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NDkxMSwgMjAxMy8xMC8yOS0xMTo0NzoxNiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpCOEFDNjYzQ0I5MTUxMUUzQTQ3MDkxQkQyMjlBRTgxQyIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpCOEFDNjYzREI5MTUxMUUzQTQ3MDkxQkQyMjlBRTgxQyI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkI4QUM2NjNBQjkxNTExRTNBNDcwOTFCRDIyOUFFODFDIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOkI4QUM2NjNCQjkxNTExRTNBNDcwOTFCRDIyOUFFODFDIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+dG83lAAADOtJREFUeNrsnWlsVNcVx8/M2B684g0DNl5iY2MDBhPKmoVAQyq6JFFo1CxSCqKUNlKUNlWbbpFSNWpUteRDPjRt4lalpVIVorSUFEFJS9MUJQGzmN0bYIwxxthgg8HruP//3Dcs6YztmXmb4R3paMbjmffevN899yz33DeuoaEhccQ+4nZOgQPEEQeIA8QRB4gDxBEHiAPEEQeIA8QRB4gjDhAHiCORSEw0H/7NC66xfBF6oQNQl3YeeqA+PXaw7rUha4CMAfFqmgedAM2HFmv/y4V2aM8zoXXQRmgL9By0C3pyTFnI9SviEftc/X/YJpm9fVLuG5IC/L0QmgEth2a7XJIQ44FJuDSzwPM+2Ej/wC3boJVchJ6FboIeg27Dd7wy4oix2SZALBYXTkQ8TvLyoSFZjL8XQAu9sZKbnCCSniISi2+ZkigyLk6p262A8PXev5hDu0hbp0hT6/UhLeMmkJR/YB+VgLJpTFiIhSDS8Pg09EHAuHd8oqRPwmnMGA8QySJJAJI4TsTjVlYRSnKz4ED6RGqbRD46HPQtD0EXYX/r8Ph9gKlygGiyt0bcVcdlKp5+hSBwxS/MmyhxWWnqxI6Dx4iL4FvRcmYWirTCq5w4G/QtQCyfhW4HmDfw+ArA9NzRQHAiKvDwGPTReK+UF0+Bt54oQqvw6BDAu10KagggAUmH/ghaiuNZCygX7zggb22RUp/P7xt+HBcreQWTJK4sX4HQWzyeUb91JbRXGzLvDCCImBKv9coqPH0GTnru5AzxFCNYzZ+kj0UEE0Ro4ciTsJIPYSW/vt2BuCq3yL2DPnkGzngVQMRUwGtkYbAAGMOkDxHX2QvhHSd0PaA0AMqO2xWI682/yWpETV9DqLpoGiyiCL4CEZTh0o5U8FxH2B9LoKVAbzsgrl2HJO7wCXkJz1+YnCnxC8pUCBvjMX7nSCSl/ozItd6IPv4ErOQdPG69LYDs2COe061SMTAo30H09GQ+Iqf500XiveYdA/Y/UnQ1nMRD74e+z5FvTAPZ+rF4z5yXL2OI+uaEVLmnrECE4awZVhGQHljF8UaVHEYhz0FpJVVjFgjM3IvY/1uEgVA2f04JHHeaucfA1ubqBmUhUQp9SdaYHbI2bJMkPPwEY/faaXmSvMDkISogDc0iR08pMDrIfZpz7484ObUCxrsfSEJfn7yCp9+eWSjJ95RbA+PiZZEjp1S4G1b0Ebou9riWyY8dC8EwlYQv9ANckd8oLxIXLcNjwWVx+arIwQZVuxrVletWoTeiP8kcr46ZSWTbJURnzdctrAhKy28dE0A2bvePs8/j4J+H8/bOK7UGBoUnseb0yEMV61uZqSJ3TRYpgLKkf/Mx8/PjgWBfjQqdRRUh7W8hsIw4Zt14+mxpniQunmluJPVpv1FdNzIMb5wIa2ZFOcoqQg1fM+4SOdOm5lUgiBPlgK2B7K3x72cpTsBz+HLZC2ZYB4OW8d9qNTE1nI/ISBGpKFZWMZIVs3Q/Kf06kFy7W4gLYzUyC/ledqaUzitTX8AKudApsvvo8DB4odAiZk8VSQtj8Em5Udrx2n7IQhTzQxzwMn5JM2pSwaS7R+TYKeXMQwlnF6dj+GH9LDE+4sgr1rZA4DdcONAX8XQNs+8pEyyCcQ2Der1I3ZnQ70kCgEUzlfN2RdDddJM/sm/pJDZGlvQPyOq8ieLm9KjbgojqCmBUA0bt6f/rLgkco/9CoWVEc8H4bnR0ddkSyDs7JREnYC1CwpKFM6zxG4RxoE5ZRl8QGHTWHJ4qStRwFZWjvGFVPXYE4uq4LE/BQT4+qyg856g3DHaS9IeAwWF01tToYVAGB9XIBW23HRD4jjImgDkTJHZqjnUwmPgNDAaPpDgVzFlIJnp6SJcKFmgnF+1oIcvwRcsYVcXFmguDUdQBzWcEg8Eoj0NUdsYtoWpUQoeuhdKI46TJVkA06/guEiW32aX0K9eGh0FrWHq3yMR0ffd7tRf7VhbSwMOIZltGxD1Pw4HnleSaW6cijP11aho2FIxlBsCgdHSp+XjIIUbZtrGQyi3+audKtulMyTIPBvOM/bUKRrBoKmAZRvRxUVjG10r4NRLFXIjuQAZ9shJWUVqcay6MvYBR1xTcMugnls4xDgb32d6puECPRrs93YDAd9BFPsRi3OQM84Yplr1rmm5JzEyDEQgiOCei+Y962wCBLILO5XDlNmFhFR1pILT1DQWPph4wGEbgouhUXmMX9LwtgMA66L4fTk2SVDPqVSwUHqxXSV9IGHerkriRQqs81eJ/ZHbObpMBu1jINOjyhHHGR1YBGDUhalOsCtxfYTwMCvevRVe0jq16bFOv0zcLmj8xzdiJJ8Ko1oapYHMaXC21xCQYFM4Snld5+e51j0iHHtvUy0LmAER8TpZxFd1AUwKTvmChLYcpwjArGR3SWk/xyKL+Zr22qwcQXo8zGdGkJBjz5RvP+aeB/fF+sNCWK6bYempmZYBd8lqnPBeF7rMTkELofbxCjahbsaPw3/tDt3nSZ021YPKLwxUslUjewHDVr9d29Rhg2I+RwgWWcTH6w9g5DAwOj9PyVAndzCLmpSuqc0WzjP/ouW09TuHsQBLm0in/oL9obFVJX0/vMDByVTNCisnz9PQdyD+uMeKHdbTbCQjnAf13Roj16AcjkPAN+oaHwTYds2EwIW0673fm2/UKdfUEgkBT5jHU1WPIIIx9tVrC5wvtMzhMWWEZDCiOnPCHuiyx/1aibGgwAggxJLFRINo5cz8MDFG1Z0LDoHBFFaeFUyxoJ2KUV9/sv/VGZVmBbL9/tj43q9ETCGej06Pt5GfEwp4phrfDwWCHPGGwl9ZsYWM1L5iubv+cx+8BY8CI/ejh1NMi9eU8+VxGVoUv2jnCPBvv0LC4XHUVmi08zsMnRU6dkwEELpVff1gOimpoEDtaiCeSxS4cj6uOK+c90lIy+ig2Z1vRMBFIAuHX+C03eGNlg1Ew9MhDCHSAJ3S4Fs1gcfwnR0QOnRgZBiOq6QXIPrOtgcFVuZynx1D1z+QE+elXV0Q3RWu0hfQEttE1ysNksscyyPlRNMtwXoURFbserVhHQiv+GBdOc5scxf5/9tRyf0eJz85AKH4XwmlMFv1CZessVTO7PXziesl6RBi0ijnF+vVOhSPMgTikYqjiaqhfzimRD4yGoQcQ5tGcwExlskQr+fTCFk4g8fUjJ9XS42DFwWDCuRUuhLECBo+ZyemhBn++8SvoxrnTjIehhw9hUe1y4Io6evLWE361R1nEzn3qcbQwuHJpbqnx06/BhAEKk7+D9TIEMJV4ab2exUOjLYT9Fpwte4J/HGtUtzfiBBFLDKfPqRwjrCsEl8j8MlUasUJ44eytlaH+QXkTf74MGN1m7j9aICywVQeABL4QLcUXQWDI4iTX9JXm6VeoDEe4Xp1+A77wd/jzRcDoNPsYogXC034o2BgcibAbHWO16etIOExxNhKZeD9gcJh6yQoYekVZvMctnV9UBQ3OhzO8NfsGAuw4ZEETQUcHfBwd+C8Ao0ssEj2uRZYR/hzNBrg+gzWqUEuPjRIuAv3woN866gDjZbz0qpUw9LIQRiAfQVdFur3CHBE2Z5vlNxgRsvWUQQgS1F3Y7/oJqfLeY0vMi6aMBEL5K3QNdHG4H8zJhN8oMQ8GcyKuOaxvhr/ol03wVz9f+yW/H7TFT57q4j61nqQ/SZgTNszqZxSqvMNoYaWAE19smEA01QYYr3pj5Vk7wdDTQihvQR+FLh/tB3jPXVqIoVm3T/kKWgVyIh9AbINVbMTrb6/6vAyKzUQ3IMxmtVtx8z4fKSO9n8VC3tzSqG4RhrIt7coqeMefS1fkNF5+Hdb49qoV0S07GysWQignAYU3PN4zUhjMXEWP1a/BpLlNNUFz8utqr/8nKP4Y45H3YJFVy+eZU5OyBRANynFAmaU5+lnDXcEsNjL/iKa0zu30D964d1XzBZHGFhno7vH/9se70L98plT2mFUctB2QmyzlATx9TdQtuZNDlSoYXRVlq6aF0dxfhJbFoiUBcCkyF1tyaGIDAoalbrdLPsFb/g6L2LHmi3JEZGyAMBSIBoVTUKsBZpuoGw2vENXHdYuwLM9xnssIsjNVuT0wp8KTTwtgVwsrxZyVZLTUelE10LEbnq/jPVy5dABwN8Nh/wsgWuwUOYUjrqEo7v4Yxm9QcVD6AvRz0AdFrSeJeJQSVdRkG2eNlpSyWsD1fd12OKlj4TeoOGxs0ZS//VEAnS/q13ACySS76BmGMu7ixBd7ITlF3KL9vRvKYn6VVjtj/nBB+99tI1bcJrZe0/c138IKFr0Hy4q5GohL2v84+dWkgWrXEs9BuY0lqiHLEZuWThxxgDhAHHGAOEAccYA44gBxgDjiAHGAOOIAcYA44gBxgDjisfxPgAEAyzxFt9JXG0oAAAAASUVORK5CYII=";
    private Login previousLogin;
    /**
     * Static, so it outlives any single activity instance; it stays null until Login runs, which
     * is why Continue checks it before dismissing.
     */
    public static ProgressDialog loadingScreen;
    public static boolean DEBUG = true;

    private GoogleCloudMessaging gcm;
    private NotificationHub hub;
    /**
     * Used both by NotificationsManager for incoming messages and by gcm.register in the
     * background task, so the two registrations share one sender id.
     */
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Reassigned each time the database is needed; every use opens it, reads or writes, then
     * closes it again.
     */
    private TRFUDataSource db;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers TRFUNotificationHandler as the receiver for pushes sent under this sender id.
        NotificationsManager.handleNotifications(this, SENDER_ID, TRFUNotificationHandler.class);
        gcm = GoogleCloudMessaging.getInstance(this);
        String connectionString = "Endpoint=sb://notifications-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
        // gcm must already be set when registerWithNotificationHubs runs next, because its
        // background task uses both gcm and hub.
        hub = new NotificationHub("trfuhub", connectionString, this);
        registerWithNotificationHubs();

        db = new TRFUDataSource(this);
        db.open();
        // Both lists are read before close, so the decision below needs no open connection.
        final List<Login> logins = db.getAllLogins();
        final List<Team> teams = db.getAllTeams();
        db.close();

        if (logins.size() > 0 && teams.size() > 0) // if info is there
        {
            // The last row is taken as the latest login; with three stored logins, index 2 is
            // used. previousLogin stays null when either list is empty, which later tells
            // threadCallback to store a new login.
            previousLogin = logins.get(logins.size() - 1);
            // Auto sign-in skips the network login and threadCallback entirely, and onCreate still
            // goes on to wire the buttons below after starting the team screen.
            LogInUser(previousLogin.getUsername(), previousLogin.getPassword());
            this.Continue();
        }

        TextView button_register = (TextView) findViewById(R.id.registerTextView);
            button_register.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v)
            {
                Intent register = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(register);
            }
        });

        Button button_login = (Button) findViewById(R.id.button_login);
            button_login.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v)
            {
                Login();
            }
        });
    }

    /**
     * Runs GCM registration off the main thread because the register calls block; the registration
     * id from GCM is then passed on to the hub.
     */
    private void registerWithNotificationHubs()
    {
        new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                Exception error;
                try
                {
                    // hub.register only runs if gcm.register returned without throwing.
                    String regid = gcm.register(SENDER_ID);
                    hub.register(regid);
                    error = null;
                }
                catch (Exception ex)
                {
                    // A failure from either call is caught and becomes the task's result instead
                    // of escaping the background thread.
                    error = ex;
                }
                return error;
            }
        }.execute(null, null, null);
    }

    /**
     * Credentials are taken exactly as typed, with no check for empty fields, and stored in the
     * application object first so getUserName and getPassword below return the same values.
     */
    private void Login()
    {
        EditText usernameEditText = (EditText) findViewById(R.id.text_emailAddress);
        EditText passwordEditText = (EditText) findViewById(R.id.text_password);

        TRFUTeamTracker trfu = ((TRFUTeamTracker) getApplication());
            trfu.setUserName(usernameEditText.getText().toString());
            trfu.setPassword(passwordEditText.getText().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
            // Same keys that LogInUser writes, so both sign-in paths leave preferences in the same
            // shape.
            editor.putString("username", trfu.getUserName());
            editor.putString("password", trfu.getPassword());
            // commit writes synchronously, so the values are stored before the login task starts.
            editor.commit();

        // Assigned to the static field so threadCallback and Continue can hide or dismiss it
        // later.
        loadingScreen = new ProgressDialog(this);
            loadingScreen.setMessage("Logging in.");
            loadingScreen.show();

        // The task is handed this activity, and the dialog stays on screen until the activity
        // hides or dismisses it.
        new Login.GetLogin(this).execute();
    }

    @Override
    public void onBackPressed()
    {
        // Ends this activity directly when Back is pressed.
        finish();
    }

    /**
     * Public entry point taking a user id; any value above zero counts as a successful login,
     * while zero or a negative value goes to the error branch.
     */
    public void threadCallback(Integer userId)
    {
            if (userId > 0)
            {
                db = new TRFUDataSource(this);
                db.open();
                // Only a login typed in this session is saved; when onCreate reused a stored
                // login, previousLogin is set and no duplicate row is written.
                if (previousLogin == null)
                {
                    db.createLogin(((TRFUTeamTracker) getApplication()).getUserName(), ((TRFUTeamTracker) getApplication()).getPassword());
                }
                db.close();

                // A fresh TRFUDataSource is opened for the team checks after the login write is
                // closed.
                db = new TRFUDataSource(this);
                db.open();
                ArrayList<Team> teams = db.getAllTeams();
                // An empty team table starts a team download; the code does not wait for it before
                // checking tracked teams below.
                if (teams.size() == 0)
                {
                    new Team.GetTeams(this, null).execute();
                }
                ArrayList<Team> trackedTeams = db.getTrackedTeams();
                db.close();
                // With no tracked teams the GetTrackedTeams task is started and Continue is not
                // called here; otherwise the team screen opens at once.
                if (trackedTeams.size() == 0)
                {
                    new Team.GetTrackedTeams(this, true, null, true).execute();
                }
                else
                {
                    this.Continue();
                }
            }
            else
            {
                // hide is used rather than dismiss, and the next Login call replaces the static
                // field with a new dialog.
                loadingScreen.hide();
                Toast.makeText(getApplicationContext(), "Incorrect Username or Password, Please try again.", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Writes the given credentials to the same preference keys and application fields as Login,
     * without any network call.
     */
    private void LogInUser(String username, String password)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.commit();
        ((TRFUTeamTracker)(getApplication())).setUserName(username);
        ((TRFUTeamTracker)(getApplication())).setPassword(password);
    }

    private void Continue()
    {
        // the automatic login from onCreate never creates the loading screen
        if (loadingScreen != null)
        {
            loadingScreen.dismiss();
        }
        // Only starts TeamScreenActivity with FLAG_ACTIVITY_NEW_TASK; this activity is not
        // finished here.
        Intent login = new Intent(this, TeamScreenActivity.class);
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(login);
    }
}
