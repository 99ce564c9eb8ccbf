/*
 * Shows the latest job postings in a list. onCreateView starts PopulateListView, which posts
 * numOpt 0 to the jobs list endpoint, parses lstJobs into maps of id, title, company and region in
 * jobList, and binds them through CustomRowAdapterLatestJobs. A non-cancellable progress dialog
 * covers the fetch. Tapping a row opens JobDetails with that row's job id, which depends on
 * jobList and the adapter sharing the same row order.
 */
package www.hunter.mu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.hunter.mu.adapter.CustomRowAdapterLatestJobs;
import www.hunter.mu.utils.JSONParser;

public class LatestJobsFragment extends Fragment {
    
private ListView lstv_items;
	
	CustomRowAdapterLatestJobs adapter;
	
	/**
	 * Set from the response's lstJobs array by the background task.
	 */
	JSONArray latestJobs = null;
	/**
	 * Filled on the background thread and read by the click listener. Row positions match its
	 * indexes because the adapter is built from this same list.
	 */
	ArrayList<HashMap<String, String>> jobList;
	PopulateListView populateListView;
	
	//JSONParser from class JSONParser
    JSONParser jsonParser = new JSONParser();
    
	//URLs
	// url to list the latest jobs
	private static final String url_latest_jobs = "https://www.jobboard.example/mobile/list.jobs.php";
    
	//JSON Node names
	private static final String JN_NUMOPT = "numOpt";
	/**
	 * These names serve both as JSON field names and as map keys; JN_JOB_ID is also the extra key
	 * JobDetails receives.
	 */
	private static final String JN_JOB_ID = "job_id";
    public static final String JN_LSTJOBS = "lstJobs";  
    public static final String JN_JOB_TITLE = "jobtitle"; 
    public static final String JN_COMPANY = "company"; 
    public static final String JN_REGION = "region";
	    
    public LatestJobsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest_jobs, container, false);    
       
       //List View
		lstv_items = (ListView) rootView.findViewById(R.id.lstv_items);
        
        //create array list
        jobList = new ArrayList<HashMap<String, String>>();
        
        //Init background task | Load data
        populateListView = new PopulateListView();
        // One task is started per view creation and kept in a field so onDestroyView can close its
        // dialog.
        populateListView.execute();
        
        
        lstv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes jobList directly. Rows exist only after the adapter is set, and by
            // then the list has been filled.
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id){       
				Intent i = new Intent(getActivity(), JobDetails.class);        		
				i.putExtra(JN_JOB_ID, jobList.get(position).get(JN_JOB_ID));
				
				startActivity(i);
			}             	
        });
        
        return rootView;   
    }
    
    // The dialog belongs to the activity's window, so it is closed before that window goes away,
    // as on rotation. The dismiss in onPostExecute then does nothing.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        populateListView.progBar.dismiss();
    }
    
    /**
     * Background Async Task to Load data by making HTTP Request
     * */
    public class PopulateListView extends AsyncTask<String, String, String> {
 	    /**
 	     * Stays null if the fragment had no activity when onPreExecute ran.
 	     */
 	    private ProgressDialog progBar;
 	     
 	     @Override
 	     protected void onPreExecute() {
 	    	super.onPreExecute();
 	    	Log.i("LatestJobs", "PopulateListView:onPreExecute");
 	    	
 	    	 if (getActivity() != null) {
	    	    progBar = new ProgressDialog(getActivity());
	    	    progBar.setMessage("Processing...");
	    	    progBar.setIndeterminate(false);
	    	    // The dialog cannot be cancelled, so it stays up until onPostExecute or
	    	    // onDestroyView closes it.
	    	    progBar.setCancelable(false);
	    	    
	    	    progBar.show();
	    	    progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 	    	    

 	    	 }
 	     }
 	     
 	     @Override
    	 protected String doInBackground(String... args) {
 	    	  // Building Parameters
    	        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
    	        // numOpt 0 asks the list endpoint for the latest jobs with no filters.
    	        params.add(new BasicNameValuePair(JN_NUMOPT, "0"));
    	        
    	        //getting JSON string from URL
    	        JSONObject json = jsonParser.makeHttpRequest(url_latest_jobs, "POST", params);           
    	        
    	        try {
                	// A null json throws NullPointerException, which lands in the generic catch
                	// below. A missing lstJobs or job field throws JSONException and keeps any
                	// rows already parsed.
                	latestJobs = json.getJSONArray(JN_LSTJOBS);

                    // looping through all jobs
                    for (int i = 0; i < latestJobs.length(); i++) {
                        JSONObject temp = latestJobs.getJSONObject(i);
                        
                        //Storing each json item in variable                            
                        String job_id = temp.getString(JN_JOB_ID);
                        String job_title = temp.getString(JN_JOB_TITLE);
                        String job_company = temp.getString(JN_COMPANY);
                        String job_region = temp.getString(JN_REGION);
                        
                        //creating new HashMap 
                        HashMap hm_jobs = new HashMap<String, String>();
                        
                        //adding each item to new HashMap
                        hm_jobs.put(JN_JOB_ID, job_id);
                        hm_jobs.put(JN_JOB_TITLE, job_title);
                        hm_jobs.put(JN_COMPANY, job_company);                        
                        hm_jobs.put(JN_REGION, job_region);
                        
                        //add every HashList to ArrayList
                        jobList.add(hm_jobs);
                    }
               	} catch (JSONException e) {e.printStackTrace();
                } catch (Exception e) {
                	// Any failure other than JSON parsing shows the no-internet toast on the UI
                	// thread if an activity is still attached.
                	e.printStackTrace();
                	final Activity activity = getActivity();
                	if (activity != null) {
	                	activity.runOnUiThread(new Runnable() {
	           				public void run() {
	           					Log.i("Exception", "RUN");
	           					Toast.makeText(activity.getApplicationContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
	           				}
	           			});
                } else return "";
		 		}	    	     
    	     
 	     // onPostExecute ignores the returned value, so returning "" earlier and returning null
 	     // here lead to the same path.
 	     Log.i("LatestJobs", "PopulateListView:doInBackground");
    	  return null;
 	     }
     
    	 protected void onPostExecute(String result) {
    		 super.onPostExecute(result);
    		 
    		// When detached, only the dialog is closed and the list is not bound.
    		if (getActivity() == null) {
    			progBar.dismiss();
    		}
    		else {
    			getActivity().runOnUiThread(new Runnable() {
    	            public void run() {
    	            	Log.i("LatestJobs", "onPostExecute:run");
    	            	
    	            	try{
        	            	// The adapter is built over jobList itself, so list rows follow the
        	            	// order in which jobs were parsed.
        	            	adapter = new CustomRowAdapterLatestJobs(jobList, getActivity());
        	            	lstv_items.setAdapter(adapter);                	            	            	                	            	
    	            	}catch (Exception ex){
   	            		 // Errors while building or setting the adapter are only logged, leaving
   	            		 // the list without rows.
   	            		 Log.i("LatestJobs", "onPostExecute:run-Error" + ex.getMessage());
    	            	}	            	 	            	
    	            }
    	        });
    			
    			//dismiss the progress dialog
          	  progBar.dismiss();
    		}
    		    	
    	  }
      }       

}
