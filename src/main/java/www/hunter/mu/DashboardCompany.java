/*
 * Shows a company's dashboard by starting two background tasks in onCreate that each POST the
 * intent's type and user_id and write the parsed results into shared fields of the activity.
 * PopulateInfo fills the company header, builds jobList from the lstJobs array, sums the
 * applicants and binds the list adapter, while PopulateDetails fetches the total-jobs and
 * applications counters. Both tasks set the same two counter views, so whichever finishes later
 * decides what they show. Tapping a job row opens the applicants screen only when that job has at
 * least one applicant.
 */
package www.hunter.mu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import www.hunter.mu.adapter.CustomRowAdapterCompanyJobs;
import www.hunter.mu.utils.JSONParser;

public class DashboardCompany extends ActionBarActivity{
	ListView lstv_jobs;
	TextView txt_name,txt_contactPerson,txt_jobdesc,txt_address,txt_totalJobs,txt_candidates;
	String user_id, type;
	ArrayList<HashMap<String,String>> jobList;
	String comName,contactPerson,jobDesig,address,numJobs,numJobsApply;
	CustomRowAdapterCompanyJobs adapter;
	/**
	 * Running totals filled by PopulateInfo: count_jobs is the length of lstJobs and
	 * count_applicants the sum of each job's numapplicants.
	 */
	int count_applicants=0,count_jobs=0;
	
	final String Pref_name="localStorage";
	JSONParser jsonParser = new JSONParser();
	PopulateInfo populateInfo;
	JSONArray json_jobsArray=null;
	// urls for dashboard counters and company info
    private static final String url_nbJobs = "https://www.jobsportal.example/mobile/dashboard.php";
    private static final String url_company = "https://www.jobsportal.example/mobile/company.php";
	// JSON Node names
	private static final String JN_INFOCOMPANY = "infoCompany";
	private static final String JN_COMPANYNAME = "companyname";	
	private static final String JN_CONTACT = "contact";	
	private static final String JN_JOBDESIGNATION = "jobdesignation";	
	private static final String JN_ADDRESS = "address";	
	private static final String JN_LSTJOBS = "lstJobs";	
	public static final String JN_NUMAPPLICANTS = "numapplicants";	
	private static final String JN_JOBID = "job_id";	
	public static final String JN_JOBTITLE = "jobtitle";		
	public static final String JN_JOBTYPE = "jobtype";		
	public static final String JN_CLOSING = "closing";	

	private static final String JN_DASHBOARD = "dashboard";
	private static final String JN_NUMJOBS = "numjobs";
	private static final String JN_NUMJOBSAPPLY = "numjobsapply";

	private static final String JN_TYPE = "type";
	private static final String JN_USERID = "user_id";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_company);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		txt_name=(TextView) findViewById(R.id.txt_name);
		txt_contactPerson=(TextView) findViewById(R.id.txt_contactPerson);
		txt_jobdesc=(TextView) findViewById(R.id.txt_jobDesignation);
		txt_address=(TextView) findViewById(R.id.txt_address);
		txt_totalJobs=(TextView) findViewById(R.id.txt_totalJobs);
		txt_candidates=(TextView) findViewById(R.id.txt_candidates);
		lstv_jobs=(ListView) findViewById(R.id.lstv_companyJobs);

		// Both extras are sent unchanged as the type and user_id POST parameters of both requests;
		// a missing extra stays null.
		user_id=getIntent().getStringExtra("user_id");
		type=getIntent().getStringExtra("type");

		// Created before either task starts so doInBackground can append to it, and the adapter is
		// later given this same list.
		jobList= new ArrayList<HashMap<String,String>>();

		
		populateInfo = new PopulateInfo();
		populateInfo.execute();
		// Runs alongside PopulateInfo without a progress dialog of its own.
		new PopulateDetails().execute();
		
		lstv_jobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// numapplicants is kept as a string in each row's map, so it is parsed back here;
				// e.g. "0" makes the tap do nothing, while "3" opens ComapanyApplicants with that
				// row's job_id and jobtitle.
				if(Integer.parseInt(jobList.get(position).get(JN_NUMAPPLICANTS))>0){
					Intent i = new Intent(DashboardCompany.this, ComapanyApplicants.class);

					// sending job id and title to next activity
					i.putExtra(JN_JOBID, jobList.get(position).get(JN_JOBID));		
					i.putExtra(JN_JOBTITLE, jobList.get(position).get(JN_JOBTITLE));		

					// starting new activity
					startActivity(i);
				}
			}
		});


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog belongs to this window, so it is closed with it, as on rotation.
		populateInfo.progBar.dismiss();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:		
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Loads the company info and its job list off the UI thread, with a non-cancelable dialog
	 * shown from onPreExecute until onPostExecute.
	 */
	public class PopulateInfo extends AsyncTask<String, String, String>{
		/**
		 * Created in onPreExecute and closed both by onPostExecute and by the activity's onDestroy
		 * through this field.
		 */
		private ProgressDialog progBar;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
			progBar = new ProgressDialog(DashboardCompany.this);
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
			params.add(new BasicNameValuePair(JN_TYPE, type));
			params.add(new BasicNameValuePair(JN_USERID, user_id));
			
			JSONObject json = jsonParser.makeHttpRequest(url_company, "POST", params);
			try {
				JSONObject json_data = json.getJSONObject(JN_INFOCOMPANY);

				if(json_data!=null){
					comName =json_data.getString(JN_COMPANYNAME);
					contactPerson =json_data.getString(JN_CONTACT);
					jobDesig =json_data.getString(JN_JOBDESIGNATION);
					address =json_data.getString(JN_ADDRESS);
					json_jobsArray=json_data.getJSONArray(JN_LSTJOBS);
					// Example: lstJobs with two jobs whose numapplicants are 2 and 3 gives
					// count_jobs 2 and count_applicants 5.
					count_jobs=json_jobsArray.length();
					if(json_jobsArray.length()!=0){
						for(int i=0;i<count_jobs;i++){
							JSONObject temp=json_jobsArray.getJSONObject(i);
							int job_applicants=temp.getInt(JN_NUMAPPLICANTS);
							count_applicants+=job_applicants;

							String job_id=temp.getString(JN_JOBID);
							String job_title=temp.getString(JN_JOBTITLE);
							String job_type=temp.getString(JN_JOBTYPE);
							// The label prefix is stored in the map, so the row gets "Closing: "
							// followed by the server value.
							String job_closing="Closing: "+temp.getString(JN_CLOSING);
							
							HashMap<String, String> hm_jobs = new HashMap<String, String>();
							hm_jobs.put(JN_JOBID, job_id);		
							hm_jobs.put(JN_JOBTITLE, job_title);
							hm_jobs.put(JN_JOBTYPE, job_type);
							hm_jobs.put(JN_CLOSING, job_closing);
							// Stored as a string because the map holds only strings; the click
							// listener parses it again.
							hm_jobs.put(JN_NUMAPPLICANTS, String.valueOf(job_applicants));
							
							jobList.add(hm_jobs);
						}
					}
				}else{
					fnRunOnMainThread("No information found about you!");
				}		
			}catch( Exception e){
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// onPostExecute already runs on the UI thread, so runOnUiThread executes this at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txt_name.setText(comName);
					txt_address.setText(address);	
					txt_contactPerson.setText(contactPerson);
					// Wraps a non-empty designation in parentheses, e.g. "Manager" becomes
					// "(Manager)"; null or empty shows nothing.
					txt_jobdesc.setText(jobDesig==null||jobDesig.equalsIgnoreCase("")?"":"("+jobDesig+")");
					
					// The adapter is built over jobList only now, after doInBackground has
					// finished filling it.
					adapter=new CustomRowAdapterCompanyJobs(jobList,DashboardCompany.this);
					lstv_jobs.setAdapter(adapter);
				
					// PopulateDetails also writes these two views; the later of the two
					// onPostExecute calls sets what is shown.
					txt_totalJobs.setText(String.valueOf(count_jobs));
					txt_candidates.setText(String.valueOf(count_applicants));
				}
			});
			
			progBar.dismiss();
		}
	}
	
	/**
	 * Fetches the dashboard counters numjobs and numjobsapply, and unlike PopulateInfo it toasts
	 * on any exception.
	 */
	public class PopulateDetails extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair(JN_TYPE, type));
			params.add(new BasicNameValuePair(JN_USERID, user_id));
			
			JSONObject json = jsonParser.makeHttpRequest(url_nbJobs, "POST", params);
			try {
				JSONObject json_data = json.getJSONObject(JN_DASHBOARD);

				if(json_data!=null){
					// Kept as strings and shown exactly as received.
					numJobs =json_data.getString(JN_NUMJOBS);
					numJobsApply =json_data.getString(JN_NUMJOBSAPPLY)	;		
				}else{
					fnRunOnMainThread("No information found about you!");
				}		
			}catch( Exception e){
				fnRunOnMainThread("No internet connection");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Replaces the counts PopulateInfo derived from the job list when this task
					// finishes later.
					txt_totalJobs.setText(numJobs);
					txt_candidates.setText(numJobsApply);
				}
			});
		}
	}


	//fn that will show Toast on main thread
	public void fnRunOnMainThread(final String msg){
		// Posts the toast to the UI thread so the doInBackground methods can call this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();									
			}
		});
	}
}
