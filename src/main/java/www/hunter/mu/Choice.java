/*
 * Start screen that lets the user go on as a job seeker or as a company. The job seeker button
 * opens MainActivity with TYPE 1. The company button opens DashboardCompany at once when a company
 * id is stored in the localStorage preferences, and otherwise shows a sign-in dialog. A sign-in
 * with both fields filled runs a SignIn task, which posts the credentials with type 2 and the
 * phone registration id, stores the returned id and names, and opens the dashboard. The dialog
 * sets email and pwd before the task starts, and the task reads them on the worker thread.
 */
package www.hunter.mu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import www.hunter.mu.utils.JSONParser;

public class Choice extends ActionBarActivity {

	// JSON
		
		JSONParser jsonParser = new JSONParser();
		
		private static final String url_sign_in = "https://www.jobboard.example/mobile/auth.php";
		
		private static final String JN_EMAIL ="email";
		/**
		 * Keys shared by the request, the response and the stored preferences; JN_COMPANYID is the
		 * preference key under which the company's user_id is saved.
		 */
		public static final String JN_PWD ="password";
		public static final String JN_USERID = "user_id";
		public static final String JN_FIRSTNAME = "firstName";
		public static final String JN_LASTNAME = "lastname";
		public static final String JN_SUCCESS = "success";
		private static final String JN_TYPE = "type";
		public static final String JN_COMPANYID = "company_userid";
		
		
		// Buttons
		Button btn_job, btn_talent;
		
		AlertDialog.Builder alertBuilder;
		
		// login dialog variables
		Dialog login;
		/**
		 * Null until the first sign-in attempt with both fields filled; onDestroy checks for that.
		 */
		SignIn signIn;
		
		// sign in fields
		EditText txtEmail, txtPassword;
		
		// sign in variables
		String email ,pwd, reg_id;

		
		// local preference
		  final String PREF_NAME = "localStorage";
		  String user_id;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		
			    // Clear the preferences if present
				SharedPreferences settings = getApplicationContext().getSharedPreferences(PREF_NAME, 
				MODE_PRIVATE);
				    
				// This runs on every creation, rotation included, so a company id saved by SignIn
				// lasts only until this activity is created again.
				settings.edit().clear().commit();
		
		       
                btn_job = (Button) findViewById(R.id.btn_job_hunter);
                btn_talent = (Button) findViewById(R.id.btn_talent_hunter);
                
                // initialize dialog
    			login = new Dialog(this);
               
    		    // job seeker goes straight to the main activity
    			btn_job.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					      Intent l = new Intent(Choice.this, MainActivity.class);
					      l.putExtra("TYPE", "1");
					      
					      startActivity(l);
					      
					}
				});
                
    			// company opens the dashboard, signing in first if needed
    			btn_talent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						// when user_id is null no user is logged in
							
						SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
						user_id = prefs.getString(JN_COMPANYID, null); //0 - for private mode
								
						// Null means no company has signed in since the preferences were last
						// cleared, so the sign-in dialog is built and shown.
						if(user_id==null)
						{
										// The content is set again on each tap, so the views and
										// listeners below are new each time the dialog opens.
										login.setContentView(R.layout.sign_in);
										login.setTitle("Sign in");
															
										Button btnLogin = (Button) login.findViewById(R.id.btnLogin);
										Button btnCancel = (Button) login.findViewById(R.id.btnCancel);
										
										txtEmail = (EditText) login.findViewById(R.id.txt_email);
										txtPassword = (EditText) login.findViewById(R.id.txt_password);
										
										btnLogin.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												
												// Check the inputs and perform the login
												// run asynchronous task for auth
												
												if (txtEmail.getText().toString().trim().length() < 1) 
											    {
											        txtEmail.setError("E-mail address required!");
											        txtEmail.requestFocus();
											    }
											    // Check if the password field is empty
											    else if (txtPassword.getText().toString().trim().length() < 1) 
											    {
											        txtPassword.setError("Password required!");
											        txtPassword.requestFocus();
											    }
											    else
											    {
											    	// The values are trimmed before the task reads them,
											    	// so leading or trailing spaces in the password are
											    	// dropped as well.
											    	email = txtEmail.getText().toString().trim();
											    	pwd = txtPassword.getText().toString().trim();
											    	
											    	// A new task is made each time because an AsyncTask
											    	// runs only once; the field keeps the latest one for
											    	// onDestroy.
											    	signIn = new SignIn();
											    	signIn.execute();
											    }	
											}
										});
									
										btnCancel.setOnClickListener(new View.OnClickListener() {				
											@Override
											public void onClick(View v) {
												login.dismiss();
											}
										});
										
										login.show();
								 }
						else
						{
							 // Already signed in: the stored id is passed on with type 2, the same
							 // extras SignIn sends.
							 Intent i = new Intent(Choice.this, DashboardCompany.class);
							 i.putExtra("type", "2");
							 i.putExtra("user_id", user_id);
							 startActivity(i);
						}
						
					}
				});
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialogs belong to this window, so they are closed with it, as on rotation.
		login.dismiss();
		// signIn is set only after a sign-in attempt with both fields filled, and its dialog
		// exists once onPreExecute has run.
		if (signIn != null) {
			signIn.progBar.dismiss();
		}
	}
	
		/**
		   * Signs the company user in and opens the company dashboard
		   * 
		   */

			public class SignIn extends AsyncTask<String, String, String> {
				
				private ProgressDialog progBar;

					
		        protected void onPreExecute() {
		            super.onPreExecute();

		            progBar = new ProgressDialog(Choice.this);
					progBar.setMessage("Processing...");

					progBar.setIndeterminate(false);

					progBar.setCancelable(false);

					progBar.show();

					progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					
		            Log.i("PRE", "good");
		            
		        }
		        

					@Override
					protected String doInBackground(String... arg0) {
					
						// get the reg id
						SharedPreferences prefs = getSharedPreferences("PHONE_REGID", MODE_PRIVATE);
						// An empty string is sent when no registration id is stored under
						// PHONE_REGID.
						reg_id = prefs.getString("registration_id", "");  
						
						List<NameValuePair> params = new ArrayList<NameValuePair>(3);
						
						// The type is 2 -> company
						params.add(new BasicNameValuePair(JN_TYPE, "2")); 
						params.add(new BasicNameValuePair(JN_EMAIL, email));
						params.add(new BasicNameValuePair(JN_PWD, pwd));
						params.add(new BasicNameValuePair("phone_regid",reg_id));
						
						//making http request
						JSONObject json = jsonParser.makeHttpRequest(url_sign_in, "POST", params);
						
						try 
						{
							// success is compared as the string "true"; any other value, false
							// included, takes the error branch.
							if(json.getString(JN_SUCCESS).equals("true"))
							{
								Log.i("login", "success"); 
								
								//dismiss the dialog sign in
								login.dismiss();
							
				                
								// The company id comes from user_id in the response and is stored
								// under JN_COMPANYID. The same id goes to the dashboard below, so
								// the next tap on the company button skips the dialog.
								SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

			                    SharedPreferences.Editor editor = settings.edit();
			                    
			                    editor.putString(JN_COMPANYID, json.getString(JN_USERID));
			                    editor.putString(JN_FIRSTNAME, json.getString(JN_FIRSTNAME));
			                    editor.putString(JN_LASTNAME, json.getString(JN_LASTNAME));
			                    
			                    // save the values to preference
			                    editor.commit();
			                    
			                    
			                    // open the company dashboard
								
								 Intent i = new Intent(Choice.this,DashboardCompany.class); 
			 
								 i.putExtra("type", "2");
								 i.putExtra("user_id", json.getString(JN_USERID));
								 
								 startActivity(i);
								
							}
							else
							{
								// The fields are changed on the main thread because this code runs
								// on the worker thread.
								runOnUiThread(new Runnable() {
									public void run() {
										
										txtEmail.setText("");
										txtPassword.setText("");
										txtEmail.setError("Invalid password or email");
										
									}
								});
							
							}
							
						} 
						catch (JSONException je) 
						{
							// A missing or malformed key in the response ends here with only a
							// printed stack trace.
							je.printStackTrace();
						}
						catch ( Exception ex)
						{
							// Any other exception, such as a null response from the parser, is
							// reported as a lost connection.
							fnRunOnMainThread("No internet connection");
						}
						return null;
					}
					
				 protected void onPostExecute(String result) {
			            super.onPostExecute(result);
			           
			          // Called on the main thread after doInBackground, whichever branch it took.
			          progBar.dismiss();
		           	 }
				}
			
		/*
		 * Shows a long toast with the message on the main thread
		 */
			
		public void fnRunOnMainThread(final String msg)
		{
			// Lets worker-thread code show a toast, which has to be made on the main thread.
			runOnUiThread(new Runnable() {
		        public void run() {
		            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		        }
		    });
		}
}
