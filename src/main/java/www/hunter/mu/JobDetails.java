/*
 * Shows one job's details and lets a signed-in user apply for it. onCreate starts PopulateData,
 * which POSTs the intent's job_id, copies the reply's string fields into activity fields and then
 * writes them into fourteen text views. The apply button goes through popUpSignIn: with a user_id
 * already saved in the localStorage preferences it runs Apply directly, otherwise it shows a
 * sign-in dialog whose SignIn task authenticates, saves the user's id and names, then runs Apply.
 * Each task shows its own non-cancelable progress dialog, and onDestroy closes whichever of them
 * exist.
 */
package www.hunter.mu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.hunter.mu.utils.JSONParser;

public class JobDetails extends ActionBarActivity{
	/**
	 * Bound in onCreate and filled only by PopulateData's onPostExecute.
	 */
	TextView txt1,txt2,txt3,txt4,txt5,txt6,txt15,txt8,txt9,txt10,txt11,txt12,txt13,txt14;	
	Button btn_apply;
	/**
	 * email and pwd come from the dialog's fields; user_id is reloaded from preferences on each
	 * apply click and set by SignIn on success; reg_id is read by SignIn.
	 */
	String email,pwd,user_id,reg_id; // login vars
	/**
	 * Created once in onCreate and reused; popUpSignIn sets its layout and listeners each time it
	 * is shown.
	 */
	Dialog login;
	PopulateData populateData;
	SignIn signIn;
	Apply apply;
	EditText txtEmail,txtPassword;

	String job_id,company,region,industry,jobtype,education,career,closingdate,jobtitle, 
			ctitle01,cdesc01,ctitle02,cdesc02,ctitle03,cdesc03,job_idS;
	/**
	 * Same preferences file SignIn writes to, so a saved user_id lets later clicks skip the
	 * dialog.
	 */
	final String PREF_NAME="localStorage";
	JSONArray jjob_array = null;
	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	// url to autenticate
	private static final String url_sign_in = "https://www.jobsportal.example/mobile/auth.php";
	// url to get job details
    private static final String url_job = "https://www.jobsportal.example/mobile/job.php";
	// url to apply for a job
    private static final String url_apply = "https://www.jobsportal.example/mobile/apply.php";

	// JSON Node names
	public static final String JN_SUCCESS = "success";
	private static final String JN_TYPE = "type";
	private static final String JN_EMAIL = "email";
	public static final String JN_PWD = "password";
	private static final String JN_USERID = "user_id";
	public static final String JN_FIRSTNAME = "firstName";
	public static final String JN_LASTNAME = "lastname";
	private static final String JN_JOB_ID = "job_id";

	
	/**
	 * Starts loading details at once, while signIn and apply stay null until the user taps apply,
	 * which is why onDestroy checks them.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_details);	

		//get pushed values
		job_id=getIntent().getStringExtra("job_id");
		login=new Dialog(this);
		
		txt1=(TextView) findViewById(R.id.txt1);
		txt2=(TextView) findViewById(R.id.txt2);
		txt3=(TextView) findViewById(R.id.txt3);
		txt4=(TextView) findViewById(R.id.txt4);
		txt5=(TextView) findViewById(R.id.txt5);
		txt6=(TextView) findViewById(R.id.txt6);
		txt8=(TextView) findViewById(R.id.txt8);
		txt9=(TextView) findViewById(R.id.txt9);
		txt10=(TextView) findViewById(R.id.txt10);
		txt11=(TextView) findViewById(R.id.txt11);
		txt12=(TextView) findViewById(R.id.txt12);
		txt13=(TextView) findViewById(R.id.txt13);
		txt14=(TextView) findViewById(R.id.txt14);
		txt15=(TextView) findViewById(R.id.txt15);
		btn_apply=(Button) findViewById(R.id.btn_apply);




		populateData = new PopulateData();
		populateData.execute();

		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popUpSignIn();//pop-up sign-in
			}
		});
	}// end oncreat

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialogs belong to this window, so they are closed with it, as on rotation.
		login.dismiss();
		populateData.progBar.dismiss();
		if (signIn != null) {
			signIn.progBar.dismiss();
		}
		if (apply != null) {
			apply.progBar.dismiss();
		}
	}

	//method that allows user to sign-in use when user_id is null
	private void popUpSignIn(){
		//get values of user_id etc stored offline
		SharedPreferences s=getSharedPreferences(PREF_NAME,MODE_PRIVATE);
		// Read again on each click, so after an earlier successful SignIn this is non-null and the
		// dialog is skipped.
		user_id=s.getString("user_id", null);

		if(user_id==null){
			// Setting the layout on each click inflates fresh views, so the listeners below attach
			// to the new buttons and txtEmail and txtPassword point at the new fields.
			login.setContentView(R.layout.sign_in);	
			login.setTitle("Sign in");
			//get button from sign in page
			Button btnLogin=(Button)login.findViewById(R.id.btnLogin);
			Button btnCancel=(Button)login.findViewById(R.id.btnCancel);

			//get text from sign in page
			txtEmail=(EditText)login.findViewById(R.id.txt_email);
			txtPassword=(EditText)login.findViewById(R.id.txt_password);

			btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//check if all user has entered all data
					if(txtEmail.getText().toString().trim().length()<1){
						txtEmail.setError("E-mail address required!");
						txtEmail.requestFocus();
					}else if(txtPassword.getText().toString().trim().length()<1) {
						txtPassword.setError("Password required!");
						txtPassword.requestFocus();
					}else{
						//do the login in an AsyncTask
						email=txtEmail.getText().toString().trim();
						// Both values are trimmed before sending, so leading or trailing spaces in
						// the password are dropped.
						pwd=txtPassword.getText().toString().trim();
						// A new task each time, since an AsyncTask instance can be executed only
						// once.
						signIn = new SignIn();
						signIn.execute();//check authentication from server
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					login.dismiss();
				}
			});
			login.show(); //show popup here
		}else{
			apply = new Apply();
			apply.execute();
		}
	}

	/**
	 * Sends job_id and user_id to the apply endpoint and reports the outcome in a toast.
	 */
	public class Apply extends AsyncTask<String, String, String>{
		private ProgressDialog progBar;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
			progBar = new ProgressDialog(JobDetails.this);
			progBar.setMessage("Processing...");
			progBar.setIndeterminate(false);
			progBar.setCancelable(false);
			progBar.show();
			progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
			Log.i("PRE", "good");
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair(JN_JOB_ID, job_id));
			params.add(new BasicNameValuePair(JN_USERID, user_id));
			JSONObject json = jsonParser.makeHttpRequest(url_apply, "POST", params);
			try {
				// Checking for SUCCESS TAG
				if(json.getString(JN_SUCCESS).equals("true")){					
					Log.i("login", "success");	
					fnRunOnMainThread("Mail sent successfully");
				}else{
					fnRunOnMainThread("You have already applied for this job");
				}

			}catch(JSONException je){
				je.printStackTrace();
			}catch( Exception e){
				fnRunOnMainThread("No internet connection");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);		
			progBar.dismiss();
		}
	}

	//get all information related to job
	public class PopulateData extends AsyncTask<String, String, String>{
		private ProgressDialog progBar;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
			progBar = new ProgressDialog(JobDetails.this);
			progBar.setMessage("Processing...");
			progBar.setIndeterminate(false);
			progBar.setCancelable(false);
			progBar.show();
			progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
			Log.i("PRE", "good");
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair(JN_JOB_ID, job_id));
			JSONObject json = jsonParser.makeHttpRequest(url_job, "POST", params);
			try {
				// Fields are read in this order, so a JSONException on a missing key leaves that
				// field and every later one null; e.g. a reply without ctitle02 also leaves
				// company through closingdate unset.
				job_idS =json.getString("job_id");
				jobtitle =json.getString("jobtitle");
				ctitle01 =json.getString("ctitle01");
				cdesc01 =json.getString("cdesc01");
				ctitle02 =json.getString("ctitle02");
				cdesc02 =json.getString("cdesc02");
				ctitle03 =json.getString("ctitle03");
				cdesc03 =json.getString("cdesc03");
				company =json.getString("company");
				region =json.getString("region");
				industry =json.getString("industry");
				jobtype =json.getString("jobtype");
				education =json.getString("education");
				career =json.getString("career");
				closingdate =json.getString("closingdate");	
				Log.i("JOB TITLE", json.getString("jobtitle"));
			}
			catch(JSONException e){
				e.printStackTrace();
			}catch( Exception e){
				// Reached for non-JSON failures such as a null reply; the toast is posted because
				// this runs off the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("Exception", "RUN");
						Toast.makeText(JobDetails.this, "No Internet connection", Toast.LENGTH_SHORT).show();
					}
				});
			}
			Log.i("background", "good");	
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {				

					txt1.setText(company);
					txt2.setText(region);
					// A null or empty industry shows "HIDDEN" instead.
					txt3.setText(industry==null||industry.equals("")?"HIDDEN":industry);
					txt4.setText(jobtype);
					txt5.setText(education);
					txt6.setText(career);
					txt8.setText(closingdate);
					txt9.setText(jobtitle);
					txt10.setText(ctitle01);
					txt11.setText(cdesc01);
					txt12.setText(ctitle02);
					txt13.setText(cdesc02);
					txt14.setText(ctitle03);
					txt15.setText(cdesc03);			

				}
			});
			Log.i("POST","GOOD"); 
			progBar.dismiss();	
		}
	}

	/**
	 * This AsyncTask does the authentication with the server
	 */
	public class SignIn extends AsyncTask<String, String, String>{
		private ProgressDialog progBar;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
			progBar = new ProgressDialog(JobDetails.this);
			progBar.setMessage("Processing...");
			progBar.setIndeterminate(false);
			progBar.setCancelable(false);
			progBar.show();
			progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
			Log.i("PRE", "good");
		}

		@Override
		protected String doInBackground(String... args) {
			//get reg_id
			SharedPreferences s2=getSharedPreferences("PHONE_REGID",MODE_PRIVATE);
			// Falls back to an empty string when no registration id has been saved, so the
			// phone_regid parameter is still sent.
			reg_id=s2.getString("registration_id", "");
			List<NameValuePair> params = new ArrayList<NameValuePair>(3);
			// type is fixed to "1" for this login, and email and password are the trimmed dialog
			// values.
			params.add(new BasicNameValuePair(JN_TYPE, "1"));
			params.add(new BasicNameValuePair(JN_EMAIL, email));
			params.add(new BasicNameValuePair(JN_PWD, pwd));
			params.add(new BasicNameValuePair("phone_regid", reg_id));
			JSONObject json = jsonParser.makeHttpRequest(url_sign_in, "POST", params);
			try {
				// Checking for SUCCESS TAG
				if(json.getString(JN_SUCCESS).equals("true")){					
					Log.i("login", "success");	
					// Copied into finals so the runnable below can save them.
					final String user_id_db=json.getString(JN_USERID);
					final String first_name=json.getString(JN_FIRSTNAME);
					final String last_name=json.getString(JN_LASTNAME);
					//close pop-up dialog
					login.dismiss();
					runOnUiThread(new  Runnable(){
						@Override
						public void run() {
							//store rest of user's info if login success
							SharedPreferences.Editor editor = getSharedPreferences("localStorage",Context.MODE_PRIVATE).edit();

							editor.putString("user_id", user_id_db);
							editor.putString("firstName",first_name);
							editor.putString("lastname",last_name);
							editor.commit();
							// Apply reads this field, so it is set before the task is started.
							user_id=user_id_db;
							//apply for this job with user id now stored offline, unless this screen is
							//gone, as on rotation: its dialog could not show then
							if (!isFinishing() && !isChangingConfigurations()) {
								apply = new Apply();
								apply.execute();
							}
						}
					});

				}else{
					// On any success value other than "true" both fields are cleared and the error
					// is shown on the email field.
					runOnUiThread(new  Runnable(){
						@Override
						public void run() {
							//clear fields
							txtEmail.setText("");
							txtPassword.setText("");
							txtEmail.setError("Invalid password or email");
						}});
				}

			}catch(JSONException je){
				je.printStackTrace();
			}catch( Exception e){
				fnRunOnMainThread("No internet connection");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);		
			progBar.dismiss();
		}
	}

	
	//fn that will show Toast on main thread
		public void fnRunOnMainThread(final String msg){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();									
				}
			});
		}
}
