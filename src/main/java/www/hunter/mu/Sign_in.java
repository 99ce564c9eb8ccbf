/*
 * Collects an e-mail and password and checks that neither is empty. A background clsLogin task
 * then sends them to the server, together with the account type from the launching intent and a
 * stored registration id. The result is reported only as a toast: a welcome with the first name on
 * success, a failure message otherwise. A progress dialog stays up from onPreExecute until
 * onPostExecute or the activity's destruction.
 */
package www.hunter.mu;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import www.hunter.mu.utils.JSONParser;

public class Sign_in extends ActionBarActivity {
	private EditText etxt_pwd, etxt_username;
	private ImageView img_login;
	/**
	 * Written on the main thread when the login image is tapped and read later by the background
	 * task.
	 */
	private String email, reg_id, pwd, type;
	/**
	 * Holds the latest login task so onDestroy can close its dialog; each valid tap replaces it
	 * with a new task.
	 */
	clsLogin login;

	private static final String JN_EMAIL = "email";
	private static final String JN_PASSWORD = "password";
	private static final String JN_TYPE = "type";
	private static final String url_login = "https://www.jobsite.example/mobile/auth.php";
 	JSONParser jsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		img_login = (ImageView) findViewById(R.id.imgLogin);
		etxt_pwd = (EditText) findViewById(R.id.etxtPwd);
		etxt_username = (EditText) findViewById(R.id.etxtUsername);

		// The type comes from the TYPE extra of the launching intent and is sent unchanged; it is
		// null when the extra is absent.
		type = getIntent().getStringExtra("TYPE");

		img_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwd = etxt_pwd.getText().toString();
				email = etxt_username.getText().toString();

				// The e-mail is checked first, so with both fields empty only the e-mail field
				// shows an error and takes focus.
				if (email.equals("")) {
					etxt_username.setError("E-mail address required!");
					etxt_username.requestFocus();
				} else if (pwd.equals("")) {
					etxt_pwd.setError("Password required!");
					etxt_pwd.requestFocus();
				} else {
					// An AsyncTask can run only once, so each attempt needs a fresh instance.
					login = new clsLogin();
					login.execute();

				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog belongs to this window, so it is closed with it, as on rotation.
		if (login != null) {
			login.progBar.dismiss();
		}
	}
	/**
	 * Lets the background task show a long toast by posting it to the main thread.
	 */
	public void runOnMainThread(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
			}
		});
	}

	public class clsLogin extends AsyncTask<String, String, String> {
		private ProgressDialog progBar;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progBar = new ProgressDialog(Sign_in.this);
			progBar.setTitle("Sign in");
			progBar.setMessage("Please wait while signing in");
			progBar.setIndeterminate(false);
			progBar.setCancelable(false);
			progBar.show();
			progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		}

		@Override
		protected String doInBackground(String... arg0) {

			// Reads the id stored under registration_id in the PHONE_REGID preferences; an empty
			// string is sent if none was stored.
			SharedPreferences prefs = getSharedPreferences("PHONE_REGID",
					MODE_PRIVATE);
			reg_id = prefs.getString("registration_id", "");
			// Four fields are posted: email, password, type and phone_regid.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(JN_EMAIL, email));
			params.add(new BasicNameValuePair(JN_PASSWORD, pwd));
			params.add(new BasicNameValuePair(JN_TYPE, type));
			params.add(new BasicNameValuePair("phone_regid", reg_id));

			JSONObject json = jsonParser.makeHttpRequest(url_login, "POST",
					params);

			try {
				// Success means the "success" field equals the string "true"; any other value
				// counts as a failed login. A malformed response only prints a stack trace and
				// shows no message; no response at all shows the connection toast.
				if (json.getString("success").equals("true")) {
					// user authenticated!
					runOnMainThread("Welcome " + json.getString("firstName"));
				} else {
					runOnMainThread("Failed to login,Please try again");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				runOnMainThread("No internet connection");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Runs on the main thread after the background step, whatever its outcome, and closes
			// the dialog opened in onPreExecute.
			progBar.dismiss();
		}
	}

}
