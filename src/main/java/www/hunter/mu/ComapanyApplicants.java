/*
 * Screen that lists the applicants for one job, given by the job_id and jobtitle extras. onCreate
 * shows the title, creates the shared applicantList and starts a PopulateInfo task. The task posts
 * the job id, turns each entry of lstUsers into a row map and binds the rows through
 * CustomRowAdapterApplicants. A tap on a row opens ApplicantsDetails with that applicant's
 * user_id, read from the same list by position.
 */
package www.hunter.mu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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

import www.hunter.mu.adapter.CustomRowAdapterApplicants;
import www.hunter.mu.utils.JSONParser;

public class ComapanyApplicants extends ActionBarActivity {

	String job_id,job_title;
	TextView txt_title, txt_jobDesc;
	ListView lstv_applicants;
	CustomRowAdapterApplicants adapter;
	/**
	 * Filled by PopulateInfo, then read by the adapter and the click handler; its keys are the JN_
	 * constants below.
	 */
	ArrayList<HashMap<String, String>> applicantList; 
	
	
	private static final String url_applicants = "https://www.jobboard.example/mobile/users.php";
	
	public static final String JN_JOBTITLE = "jobtitle";
	private static final String JN_JOB_ID = "job_id";
	
	public static final String JN_LSTUSERS = "lstUsers";
	public static final String JN_USERID = "user_id";
	public static final String JN_FULLNAME = "fullname";
	public static final String JN_MOBILE = "mobile";
	public static final String JN_ADDRESS1 = "address01";
	private static final String JN_ADDRESS2 = "address02";
	public static final String JN_CITY = "city";
	public static final String JN_EDUCATION = "education";
	
	JSONParser jsonParser = new JSONParser();
	/**
	 * Kept so onDestroy can close the task's progress dialog.
	 */
	PopulateInfo populateInfo;
	JSONArray jsonArray_applicant = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applicants);
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		lstv_applicants = (ListView) findViewById(R.id.lstv_applicants);
		
		// getStringExtra gives null when the caller left an extra out; job_id is then sent as it
		// is.
		job_id = getIntent().getStringExtra("job_id"); 
		job_title = getIntent().getStringExtra("jobtitle");
		
		txt_title.setText(job_title);
		applicantList = new ArrayList<HashMap<String,String>>();
		
		/* Process the users(applicants) who have applied for this job and populate
		 * the list view
		 * 
		 */
		
		populateInfo = new PopulateInfo();
		populateInfo.execute();
		
		lstv_applicants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) 
			{	
				Intent i = new Intent(ComapanyApplicants.this,ApplicantsDetails.class);
				// The index matches the adapter row, since the adapter is built from this list in
				// order.
				i.putExtra("user_id", applicantList.get(position).get(JN_USERID));
				
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog belongs to this window, so it is closed with it, as on rotation.
		populateInfo.progBar.dismiss();
	}
	
	public class PopulateInfo extends AsyncTask<String,String,String>
	{
		private ProgressDialog progBar;
			
	    protected void onPreExecute() {
	        super.onPreExecute();

	        progBar = new ProgressDialog(ComapanyApplicants.this);
			progBar.setMessage("Processing...");

			progBar.setIndeterminate(false);

			progBar.setCancelable(false);

			progBar.show();

			progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
	        Log.i("PRE", "good");
	    }
		
	    @Override
		protected String doInBackground(String... arg0) 
		{
	    	// Get the information from the server here	    	
			// A hash map populates the listView
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair(JN_JOB_ID, job_id));
			
			
			//making http request
			JSONObject json = jsonParser.makeHttpRequest(url_applicants, "POST", params);
			
			try 
			{
				// get applicants from the lstUsers of the json object
				
				jsonArray_applicant = json.getJSONArray(JN_LSTUSERS);
				
				// An empty array shows a toast and leaves applicantList empty, so the screen shows
				// an empty list.
				if(jsonArray_applicant.length()!=0)
				{
					
					for(int i=0; i<jsonArray_applicant.length(); i++)
					{
						JSONObject temp = jsonArray_applicant.getJSONObject(i);
						
						String fullname = temp.getString(JN_FULLNAME);
						String mobile = temp.getString(JN_MOBILE);
						String address1 = temp.getString(JN_ADDRESS1);
						String address2 = temp.getString(JN_ADDRESS2);
						String city = temp.getString(JN_CITY);
						String education = temp.getString(JN_EDUCATION);
						
						
						
						// Education and city are joined for display: BSc and Town give "BSc |
						// Town", while empty education gives just "Town". The city is also kept on
						// its own under JN_CITY.
						if(!education.equals(""))
						{
							education = education + " | ";
						}
						
						education = education + city;
						
						String id = temp.getString(JN_USERID);
						
						// Holds one applicant row
						 
						HashMap<String, String> hm_applicant = new HashMap<String, String>();
						
						hm_applicant.put(JN_FULLNAME, fullname);
						hm_applicant.put(JN_MOBILE, mobile);
						hm_applicant.put(JN_ADDRESS1, address1);
						hm_applicant.put(JN_ADDRESS2, address2);
						hm_applicant.put(JN_CITY, city);
						hm_applicant.put(JN_EDUCATION, education);
						hm_applicant.put(JN_USERID, id);
						
						applicantList.add(hm_applicant);
					}
				}
				else
				{
					fnRunOnMainThread("No information found about you!");
				}
			} 
			catch (Exception e) 
			{
				// Any failure, including a missing key or a null response, only prints a stack
				// trace; rows added before it stay in the list.
				e.printStackTrace();
			}  
			
			return null;
		}
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

           	// This is already the main thread, so the Runnable runs at once, before the dialog
           	// closes.
           	runOnUiThread(new Runnable() {
                public void run() {
                	adapter = new CustomRowAdapterApplicants(applicantList, ComapanyApplicants.this);
        			lstv_applicants.setAdapter(adapter);
                }
            });
           	
           	progBar.dismiss();
           	 
        }
	}
	
	/*
	 * Shows a long toast with the message on the main thread
	 */
		
		public void fnRunOnMainThread(final String msg)
		{
			// Called from doInBackground, so the toast is posted to the main thread.
			runOnUiThread(new Runnable() {
		        public void run() {
		            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		        }
		    });
		}
}
