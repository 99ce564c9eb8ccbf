/*
 * Shows a job search form with a keyword field and three filter spinners (category, job type,
 * region), whose options come from the filter endpoint through three background tasks posting
 * numOpt 1, 2 and 4. Each task fills a list of id/title maps and a matching list of display titles
 * that begins with an "All ..." entry, then binds the titles to its spinner. Tapping search turns
 * the selected positions back into ids, with "NONE" for the first entry, and stores them with the
 * keyword in fields. SearchJobs then posts those fields to the list endpoint and either shows a
 * toast or opens AllJobsBy with the same filters as extras.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.hunter.mu.utils.JSONParser;

public class JobSearchFragment extends Fragment {

    EditText etxt_desc;
    Spinner spn_category;
	Spinner spn_type;
	Spinner spn_region;
	Button btn_search;
	
	/**
	 * Each adapter is rebuilt in its populate task's onPostExecute over the matching *_pop title
	 * list.
	 */
	ArrayAdapter spn_adapterCategory, spn_adapterType, spn_adapterRegion;
	
	/**
	 * One parser instance is used by all four background tasks in this fragment.
	 */
	JSONParser jsonParser = new JSONParser();
	/**
	 * Set by the populate tasks from the response's lstFilters array; only the null checks in
	 * onCreateView read them outside those tasks.
	 */
	JSONArray jregions_array = null;	
	JSONArray jtype_array = null;	
	JSONArray jcategory_array = null;	
	JSONArray jsearch_array = null;
	
	/**
	 * Filled by SearchJobs on its background thread, read on the UI thread, and replaced by a
	 * fresh list after each search so results do not pile up across searches.
	 */
	ArrayList<HashMap<String, String>> jobList;
	/**
	 * categoryList and categoryList_pop are filled in the same loop iteration. The titles list has
	 * "All categories" at index 0, so spinner position p maps to categoryList index p - 1.
	 */
	ArrayList<HashMap<String, String>> categoryList;
	ArrayList<String> categoryList_pop;
	ArrayList<HashMap<String, String>> regionsList;
	ArrayList<String> regionList_pop;
	
	ArrayList<HashMap<String, String>> typeList;
	ArrayList<String> typeList_pop;

	/**
	 * Filter endpoint; the posted numOpt picks which list comes back: 1 for categories, 2 for
	 * regions, 4 for job types.
	 */
	private static final String url = "https://www.jobboard.example//mobile/filter.php";
	/**
	 * Search endpoint, posted with numOpt 1 plus only the filters the user actually chose.
	 */
	private static final String url_search = "https://www.jobboard.example//mobile/list.jobs.php";
	
	/**
	 * These names serve both as request parameter names and as JSON field names in the responses.
	 */
	private static final String JN_NUMOPT = "numOpt";
	private static final String JN_JOBID = "job_id";
	private static final String JN_JOBTITLE = "jobtitle";
	private static final String JN_JOBCOMPANY = "company";
	private static final String JN_KEYWORD = "keyword";
	
    
    /**
     * Parameter names for the search filters; JN_REGION is also the region field read from each
     * job object in the search response.
     */
    private static final String JN_JOBTYPE = "jobtype";    
    private static final String JN_CATEGORY = "category";    
    private static final String JN_REGION = "region"; 
    
    /**
     * Id field names inside each filter object, reused as keys in the maps built from them.
     */
    private static final String JN_JOBTYPEID = "jobtype_id";    
    private static final String JN_INDUSTRYID = "industry_id";    
    private static final String JN_REGIONID = "region_id";         
    
    public static final String JN_LSTFILTER = "lstFilters";   
    public static final String JN_TITLE = "title";       
    public static final String JN_LSTJOBS = "lstJobs";     
    
	String sel_category;
	String sel_type;    
	String sel_region;    
    /**
     * Keyword text from the form. It is sent only when non-empty and is also passed on to
     * AllJobsBy as the "desc" extra.
     */
    String job_desc;
    
	/**
	 * Ids chosen when search is tapped, with "NONE" meaning no filter. SearchJobs reads them on
	 * its background thread and copies them into the result intent.
	 */
	String category_id;
	String type_id;    
	String region_id;
	/**
	 * The most recent search task, kept so onDestroyView can close its dialog.
	 */
	SearchJobs searchJobs;
	
	
    public JobSearchFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_job_search, container, false);         
        
                
        categoryList = new ArrayList<HashMap<String, String>>();
        regionsList = new ArrayList<HashMap<String, String>>();
        typeList = new ArrayList<HashMap<String, String>>();
        categoryList_pop = new ArrayList<String>();
        regionList_pop = new ArrayList<String>();
        typeList_pop = new ArrayList<String>(); 
        jobList = new ArrayList<HashMap<String, String>>();
        // The lists start empty with each new view, so its spinners need the filters fetched again.
        jcategory_array = jregions_array = jtype_array = null;
        
        // The tasks start before the spinners are looked up below. This works because
        // onPostExecute runs later on the main thread, after this method has returned and spn_*
        // are assigned.
        if(jcategory_array == null)
        	new PopulateSpinnerCategory().execute();  
        if(jregions_array == null)
        	new PopulateSpinnerRegion().execute();
        if(jtype_array == null)
        	new PopulateSpinnerType().execute();
        
        etxt_desc = (EditText) rootView.findViewById(R.id.etxt_job_desc);
        spn_category = (Spinner) rootView.findViewById(R.id.spinner_category);
        spn_type = (Spinner) rootView.findViewById(R.id.spinner_type);
        spn_region = (Spinner) rootView.findViewById(R.id.spinner_region);
        
        btn_search = (Button) rootView.findViewById(R.id.btn_search);
        
        btn_search.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	
            	// getSelectedItemPosition gives -1 while a spinner has no items, for example when
            	// its filter fetch failed or returned an empty list.
            	final int position_type = spn_type.getSelectedItemPosition();
            	final int position_category = spn_category.getSelectedItemPosition();
            	final int position_region = spn_region.getSelectedItemPosition();
            	
            	// Search runs only when all three spinners have a selection. Otherwise the else
            	// branch shows a toast.
            	if (position_type >= 0 && position_category >= 0 && position_region >= 0) {
            		
            		sel_type  = spn_type.getSelectedItem().toString();
            		sel_category  = spn_category.getSelectedItem().toString();
            		sel_region  = spn_region.getSelectedItem().toString();
            		job_desc = etxt_desc.getText().toString();            		
            		
            		// position 0 is the "All ..." entry, so list entries are shifted by one
	            		type_id  = (position_type != 0) ? typeList.get(position_type - 1).get(JN_JOBTYPEID) : "NONE";
	            		// For example, category position 2 reads categoryList.get(1), the second
	            		// fetched category, while position 0 yields "NONE".
	            		category_id  = (position_category != 0) ? categoryList.get(position_category - 1).get(JN_INDUSTRYID) : "NONE";	
	            		region_id  = (position_region != 0) ? regionsList.get(position_region - 1).get(JN_REGIONID) : "NONE";              		
	            		
	            		// A new task is made on every tap because an AsyncTask instance can
	            		// execute only once. Overwriting the field lets onDestroyView reach the
	            		// latest dialog.
	            		searchJobs = new SearchJobs();
	            		searchJobs.execute();
            	}
            	else {
	            	// Reached when any spinner is still empty, which happens when its filter list
	            	// was never loaded.
	            	Toast.makeText(getActivity().getApplicationContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
				}
            }                       
        });        
        
        return rootView;
    }
    
    // The search dialog belongs to the activity's window, so it is closed before that window goes
    // away, as on rotation. The dismiss in onPostExecute then does nothing.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchJobs != null) {
            searchJobs.progBar.dismiss();
        }
    }

    // Called from doInBackground, off the main thread, so the toast is posted to the UI thread,
    // and only while the fragment still has an activity.
    void showNoInternet() {
        // getActivity returns null once the fragment is detached; in that case no toast is shown.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.i("Exception", "RUN");
                    Toast.makeText(activity.getApplicationContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
	
    //Retrieve Category
    public class PopulateSpinnerCategory extends AsyncTask<String, String, String> { 	
     	      
     	     @Override
    	     protected String doInBackground(String... args) {
     	    	// A single numOpt=1 parameter asks the filter endpoint for categories.
     	    	List<NameValuePair> params = new ArrayList<NameValuePair>(1);
    	        params.add(new BasicNameValuePair(JN_NUMOPT, "1"));
    	        // If json is null, the getJSONArray call below throws NullPointerException, which
    	        // the second catch turns into the no-internet toast. A response without lstFilters
    	        // throws JSONException and is only printed.
    	        JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);     
    	        
    	        try {
                	jcategory_array = json.getJSONArray(JN_LSTFILTER);
    	        	Log.i("result_category" ,jcategory_array.toString());
                    // The "All categories" entry is added only when at least one category arrives.
                    // An empty response therefore leaves the spinner empty, its position stays -1,
                    // and search is blocked.
                    if (jcategory_array.length() != 0) {
                    	categoryList_pop.add("All categories");
                        for (int i = 0; i < jcategory_array.length(); i++) {
                            // A missing field throws JSONException and stops the loop; entries
                            // added before that point stay in both lists.
                            JSONObject temp = jcategory_array.getJSONObject(i);
                            String id = temp.getString(JN_INDUSTRYID);
                            String title = temp.getString(JN_TITLE);
                        	
                            HashMap hm_category = new HashMap<String, String>();
                       	 		hm_category.put(JN_INDUSTRYID, id);
                            hm_category.put(JN_TITLE, title);                      
                            categoryList.add(hm_category);
                            categoryList_pop.add(title);
                        }
                    
                    }        
       			} catch (JSONException e) {e.printStackTrace();
				} catch (Exception e) {
        			showNoInternet();
				}
    	     
				Log.i("background", "PopulateSpinnerCategory");
    	        return null;
    	     }
  	      
     	     /**
     	      * onPostExecute already runs on the UI thread, so runOnUiThread here runs the
     	      * Runnable right away.
     	      */
     	     protected void onPostExecute(String result) {
     	    	 super.onPostExecute(result);

     	    	// When the fragment was detached before the fetch ended, the spinner is left
     	    	// untouched.
     	    	if (getActivity() != null) {
	     	    	getActivity().runOnUiThread(new Runnable() {
	    	            public void run() {
	    	            	Log.i("POST", "RUN");
	                		spn_adapterCategory = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, categoryList_pop);
	                	    spn_adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                	    spn_category.setAdapter(spn_adapterCategory);	                    
	    	            }
	    	        });
	    	        
	    	        Log.i("POST", "PopulateSpinnerCategory");	    	        
    	     	}	    	        
     	     }
     }	
     
     
    //Retrieve Regions
    public class PopulateSpinnerRegion extends AsyncTask<String, String, String> {    	      
     	     @Override
    	     protected String doInBackground(String... args) {
    	    	List<NameValuePair> params = new ArrayList<NameValuePair>(1);
    	        // numOpt 2 asks the filter endpoint for regions.
    	        params.add(new BasicNameValuePair(JN_NUMOPT, "2"));
    	        JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
    	        
    	        try {
                	jregions_array = json.getJSONArray(JN_LSTFILTER);
                	Log.i("result_category" ,jregions_array.toString());
                    if (jregions_array.length() != 0) {
                    	// As with categories, "All regions" appears only when at least one region
                    	// is returned, keeping index 0 as the no-filter choice.
                    	regionList_pop.add("All regions");
                        for (int i = 0; i < jregions_array.length(); i++) {
                            JSONObject temp = jregions_array.getJSONObject(i);
                            String id = temp.getString(JN_REGIONID);
                            String title = temp.getString(JN_TITLE);
                        	
                            HashMap hm_location = new HashMap<String, String>();
                       	 		hm_location.put(JN_REGIONID, id);
                            hm_location.put(JN_TITLE, title);                      
                            regionsList.add(hm_location);
                            // Appending to regionsList and regionList_pop in the same iteration
                            // keeps the position-minus-one mapping used by the search click valid.
                            regionList_pop.add(title);
                        }
                    
                    }        
       			} catch (JSONException e) {e.printStackTrace();
       			} catch (Exception e) {
        			showNoInternet();
				}
    	     
				Log.i("background", "PopulateSpinnerRegion");
    	        return null;
    	     }
  	      
     	     protected void onPostExecute(String result) {
     	    	 super.onPostExecute(result);
     	    	
     	    	if (getActivity() != null) {
	     	    	getActivity().runOnUiThread(new Runnable() {
	    	            public void run() {
	    	            	Log.i("POST", "RUN");
	                		spn_adapterRegion = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, regionList_pop);
	                	    spn_adapterRegion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                	    spn_region.setAdapter(spn_adapterRegion);	                    
	    	            }
	    	        });
	    	        
	    	        Log.i("POST", "PopulateSpinnerRegion");	    	  
	    	        
     	    	}
     	    	
     	     }
     }	
    
    //Retrieve Job Types
    public class PopulateSpinnerType extends AsyncTask<String, String, String> {    	      
     	     @Override
    	     protected String doInBackground(String... args) {
    	    	List<NameValuePair> params = new ArrayList<NameValuePair>(1);
    	        // numOpt 4 asks the filter endpoint for job types.
    	        params.add(new BasicNameValuePair(JN_NUMOPT, "4"));
    	        JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
    	        
    	        try {
                	jtype_array = json.getJSONArray(JN_LSTFILTER);
                	Log.i("result_category" ,jtype_array.toString());
                    if (jtype_array.length() != 0) {
                    	// "All jobs" sits at position 0 only when at least one type is returned,
                    	// so typeList index p - 1 matches spinner position p.
                    	typeList_pop.add("All jobs");
                        for (int i = 0; i < jtype_array.length(); i++) {
                            JSONObject temp = jtype_array.getJSONObject(i);
                            String id = temp.getString(JN_JOBTYPEID);
                            String title = temp.getString(JN_TITLE);
                        	
                            HashMap hm_type = new HashMap<String, String>();
                       	 		hm_type.put(JN_JOBTYPEID, id);
                            hm_type.put(JN_TITLE, title);                      
                            typeList.add(hm_type);
                            typeList_pop.add(title);
                        }
                    
                    }        
       			} catch (JSONException e) {e.printStackTrace();
				} catch (Exception e) {
        			showNoInternet();
				}
    	     
				Log.i("background", "PopulateSpinnerType");
    	        return null;
    	     }
  	      
     	     protected void onPostExecute(String result) {
     	    	 super.onPostExecute(result);
     	    	
     	    	if (getActivity() != null) {
	     	    	getActivity().runOnUiThread(new Runnable() {
	    	            public void run() {
	    	            	Log.i("POST", "RUN");
	                		spn_adapterType = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, typeList_pop);
	                	    spn_adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                	    spn_type.setAdapter(spn_adapterType);	                    
	    	            }
	    	        });
	    	        Log.i("POST", "PopulateSpinnerType");	    	        
     	    	}
     	     }
     }	
     
    /**
     * Runs one search using the id and keyword fields set by the click handler, with a blocking
     * progress dialog shown while it runs.
     */
    public class SearchJobs extends AsyncTask<String, String, String> {   
    	
    	/**
    	 * Stays null if the fragment had no activity when onPreExecute ran.
    	 */
    	private ProgressDialog progBar;
 	    
 	     protected void onPreExecute() {
 	    	super.onPreExecute();
 	    	Log.i("PRE", "SearchJobs");
 	    	
 	    	if (getActivity() != null) {
	    	    progBar = new ProgressDialog(getActivity());
	    	    progBar.setMessage("Processing...");
	    	    progBar.setIndeterminate(false);
	    	    // The dialog cannot be cancelled, so the user waits until onPostExecute or
	    	    // onDestroyView closes it.
	    	    progBar.setCancelable(false);
	    	    
	    	    progBar.show();
	    	    progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    	    
 	    	}
 	     }
 	     
 	     @Override
   	     protected String doInBackground(String... args) {
   	    	List<NameValuePair> params = new ArrayList<NameValuePair>();
 	    	// The latest-jobs request sends numOpt 0, while the search sends 1.
 	    	params.add(new BasicNameValuePair(JN_NUMOPT, "1"));
 	        
	        // "NONE" means the parameter is left out. For example, with every spinner on its "All"
	        // entry and "nurse" typed, only numOpt and keyword are sent.
	        if (!type_id.equals("NONE")) { 	        	
		        params.add(new BasicNameValuePair(JN_JOBTYPE, type_id));
		        Log.i("TYPE ID", type_id);
	        }
	        
	        if (!category_id.equals("NONE")) {
		        params.add(new BasicNameValuePair(JN_CATEGORY, category_id));
		        Log.i("CATEGORY ID", category_id);
	        }
	        
	        if (!region_id.equals("NONE")) {
		        params.add(new BasicNameValuePair(JN_REGION, region_id));
		        Log.i("REGION ID", region_id);
	        }
	        
	        // Only an exactly empty string is skipped; the text is not trimmed, so spaces alone
	        // are still sent as a keyword.
	        if (!job_desc.equals("")) {
		        params.add(new BasicNameValuePair(JN_KEYWORD, job_desc));
		        Log.i("DESC", job_desc);
	        }
	        
	        
   	        JSONObject json = jsonParser.makeHttpRequest(url_search, "POST", params);     
   	        
   	        try {
               	// Any exception stops parsing, but jobs already added stay in jobList.
               	jsearch_array = json.getJSONArray(JN_LSTJOBS);
                // looping through all jobs
                for (int i = 0; i < jsearch_array.length(); i++) {
                	JSONObject temp = jsearch_array.getJSONObject(i);
                	
                	String job_id = temp.getString(JN_JOBID);
                	String job_title = temp.getString(JN_JOBTITLE);
                	String job_company = temp.getString(JN_JOBCOMPANY);
                	String job_region = temp.getString(JN_REGION);
                    
                	HashMap hm_jobs = new HashMap<String, String>();
                	hm_jobs.put(JN_JOBID, job_id);
                	hm_jobs.put(JN_JOBTITLE, job_title);
                	hm_jobs.put(JN_JOBCOMPANY, job_company);
                	hm_jobs.put(JN_REGION, job_region);
                    
                    // jobList is used only to choose between the toast and opening AllJobsBy. The
                    // results screen receives the filters, not these rows.
                    jobList.add(hm_jobs);
                }
           	} catch (JSONException e) {e.printStackTrace();
       		} catch (Exception e) {
        	 	showNoInternet();
	 		}
   	     
   	     	Log.i("background", "SearchJobs");
   	        return null;
   	     }
 	     
    	 protected void onPostExecute(String result) {
    		 super.onPostExecute(result);
    		
    		// When detached, only the dialog is closed and no results are shown.
    		if (getActivity() == null) {
    			progBar.dismiss();
    		}
    		else {
    			getActivity().runOnUiThread(new Runnable() {
    				public void run() {
	    	        	Log.i("POST", "RUN");
	      	    	    
	      	    	    Log.i("first RESULTS --->>>", jobList.toString());
	      	    	    
	      	    	    // Zero rows covers both a search with no matches and a request that
	      	    	    // failed.
	      	    	    if (jobList.size() == 0) {
	      	    	    	Toast.makeText(getActivity().getApplicationContext(), "No matching job", Toast.LENGTH_SHORT).show();	
	      	    	    }
	      	    	    else {	      	    	    		      	    	
		      	    	    // The extra keys passed here are the same names as the filter id
		      	    	    // fields.
		      	    	    Intent intent = new Intent(getActivity(), AllJobsBy.class);
		      	    	    intent.putExtra("TITLE", 	"SEARCH RESULT:");
		      	    	    intent.putExtra("desc", job_desc); 
							intent.putExtra("jobtype_id", type_id);  
							intent.putExtra("industry_id", category_id);
							intent.putExtra("region_id", region_id);
		      	    	    
							startActivity(intent);
		      	    	    
	      	    	    }
      	    	    
	      	    	 // A fresh list is set after the result is checked, so the next search starts
	      	    	 // empty.
	      	    	 jobList = new ArrayList<HashMap<String, String>>();
				}
			    });
	    		
	    	    Log.i("POST", "SearchJobs");
	    	    
	    	  //dismiss the progress dialog
	      	  progBar.dismiss();
    		}
    	 }
    }
     
}
