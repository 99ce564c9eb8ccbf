/*
 * Lists job postings fetched from a server for one filter taken from the TITLE extra: a category,
 * a company, a location, or a multi-field search. onCreate maps the title to a numOpt code and
 * request fields, then starts one of two AsyncTasks. Each task posts form parameters to the list
 * endpoint and parses the lstJobs array into maps in the shared jobList on a background thread. In
 * onPostExecute it binds jobList to the ListView through a new adapter. Item clicks index jobList
 * by position and open JobDetails with the job_id. Only the non-search task shows a progress
 * dialog, which onDestroy also closes.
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
import org.json.JSONException;
import org.json.JSONObject;

import www.hunter.mu.adapter.CustomRowAdapterAllJobs;
import www.hunter.mu.utils.JSONParser;

public class AllJobsBy extends ActionBarActivity {

    ListView lstv_all_jobs;
    CustomRowAdapterAllJobs adapter;
    String parent_id, id, numOpt;
    /**
     * Rows shown in the list, one map per job with job_id, jobtitle, company and region keys. The
     * background task fills it and the adapter is built on it, so a row's position here matches
     * its position in the ListView.
     */
    ArrayList<HashMap<String, String>> jobList;
    String title;
    TextView txt_title;
    /**
     * Holds the last parsed lstJobs array; both tasks overwrite it.
     */
    JSONArray jjobs_array = null;
    JSONParser jsonParser = new JSONParser();
    /**
     * Set only on the category, company and location paths so onDestroy can reach its dialog; it
     * stays null for a search, which has no dialog.
     */
    PopulateListViewNormal populateListViewNormal;
    private static final String url_find = "https://jobboard.example/mobile/list.jobs.php";

    public static final String JN_COMPANY = "company";
    public static final String JN_JOB_TITLE = "jobtitle";
    public static final String JN_LSTJOBS = "lstJobs";
    public static final String JN_REGION = "region";
    private static final String JN_JOB_ID = "job_id";
    private static final String JN_REGIONID = "region_id";
    private static final String JN_JOBTYPE = "jobtype";
    private static final String JN_INDUSTRYID = "industry_id";
    private static final String JN_COMPANYID = "company_id";
    private static final String JN_JOBTYPEID = "jobtype_id";
    private static final String JN_KEYWORD = "keyword";
    private static final String JN_CATEGORY = "category";
    private static final String JN_NUMOPT = "numOpt";

    /**
     * Search filters, set only on the SEARCH RESULT path and read by PopulateListViewSearch.
     */
    String job_desc, type_id, category_id, region_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_all);

        title = getIntent().getStringExtra("TITLE");

        // The checks run in this order, so a title containing both "Category" and "Company" takes
        // the category branch. For example, a title with "Company" gives numOpt "4", and the task
        // later posts numOpt=4 and company=<company_id extra>.
        if (title.contains("Category")) {
            parent_id = "category";
            numOpt = "2";
            id = getIntent().getStringExtra("industry_id");
        } else if (title.contains("Company")) {
            parent_id = "company";
            numOpt = "4";
            id = getIntent().getStringExtra("company_id");
        } else if (title.contains("Location")) {
            parent_id = "region";
            numOpt = "3";
            id = getIntent().getStringExtra("region_id");
        } else if (title.contains("SEARCH RESULT:")) {
            job_desc = getIntent().getStringExtra("desc");
            type_id = getIntent().getStringExtra("jobtype_id");
            category_id = getIntent().getStringExtra("industry_id");
            region_id = getIntent().getStringExtra("region_id");
            numOpt = "1";
        }

        lstv_all_jobs = (ListView) findViewById(R.id.lstv_all_jobs);
        txt_title = (TextView) findViewById(R.id.txt_title);
        jobList = new ArrayList<>();

        txt_title.setText(title);

        // Uses the same test as the last branch above, so the task chosen always matches how the
        // fields were filled.
        if (title.contains("SEARCH RESULT:")) {
            new PopulateListViewSearch().execute();
        } else {
            populateListViewNormal = new PopulateListViewNormal();
            populateListViewNormal.execute();
        }


        // position comes from the adapter built on jobList, so it indexes the same map; that map's
        // job_id is passed to JobDetails.
        lstv_all_jobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(AllJobsBy.this, JobDetails.class);
                i.putExtra("job_id", jobList.get(position).get(JN_JOB_ID));
                startActivity(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog belongs to this window, so it is closed with it, as on rotation.
        if (populateListViewNormal != null) {
            populateListViewNormal.progBar.dismiss();
        }
    }

    /**
     * Search path: builds a request from whichever filters were given, fills jobList and binds it;
     * it shows no progress dialog.
     */
    public class PopulateListViewSearch extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<>();
            // numOpt is "1" on this path, and the other fields are added only when set. For
            // example, type "NONE", category "5", region "NONE" and keyword "driver" send numOpt,
            // category and keyword.
            params.add(new BasicNameValuePair(JN_NUMOPT, numOpt));
            // "NONE" means the filter was not chosen
            if (!"NONE".equals(type_id)) {
                params.add(new BasicNameValuePair(JN_JOBTYPE, type_id));
                Log.i("TYPE ID", type_id);
            }
            if (!"NONE".equals(category_id)) {
                params.add(new BasicNameValuePair(JN_CATEGORY, category_id));
                Log.i("CATEGORY ID", category_id);
            }
            if (!"NONE".equals(region_id)) {
                params.add(new BasicNameValuePair(JN_REGION, region_id));
                Log.i("REGION ID", region_id);
            }
            // An empty keyword is left out of the request.
            if (!"".equals(job_desc)) {
                params.add(new BasicNameValuePair(JN_KEYWORD, job_desc));
                Log.i("DESC", job_desc);
            }

            Log.i("params", params.toString());
            Log.i("url", url_find);
            // Runs on the worker thread. A null response makes json.getJSONArray throw a
            // NullPointerException, which the generic catch below turns into the "No Internet
            // connection" toast.
            JSONObject json = jsonParser.makeHttpRequest(url_find,
                    "POST", params);
            try {

                jjobs_array = json.getJSONArray(JN_LSTJOBS);
                Log.i("second result", jjobs_array.toString());


                // An empty array shows a toast built from the lowercased title and returns early;
                // onPostExecute still runs and binds the empty list.
                if (jjobs_array.length() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Exception", "RUN");
                            Toast.makeText(AllJobsBy.this, "No Jobs available" + " for " + title.toLowerCase(), Toast.LENGTH_SHORT).show();
                        }
                    });

                    return null;
                }
                // getString throws JSONException if a job lacks one of the four keys; rows already
                // added stay in jobList and the rest are skipped.
                for (int i = 0; i < jjobs_array.length(); i++) {

                    JSONObject temp = jjobs_array.getJSONObject(i);
                    String job_id = temp.getString(JN_JOB_ID);
                    String job_title = temp.getString(JN_JOB_TITLE);
                    String job_company = temp.getString(JN_COMPANY);
                    String job_region = temp.getString(JN_REGION);
                    HashMap<String, String> hm_jobs = new HashMap<>();

                    hm_jobs.put(JN_JOB_ID, job_id);
                    hm_jobs.put(JN_JOB_TITLE, job_title);
                    hm_jobs.put(JN_COMPANY, job_company);
                    hm_jobs.put(JN_REGION, job_region);

                    jobList.add(hm_jobs);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Exception", "RUN");
                        Toast.makeText(AllJobsBy.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            Log.i("background", "good");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("POST", "RUN");
                    adapter = new CustomRowAdapterAllJobs(jobList, AllJobsBy.this);
                    lstv_all_jobs.setAdapter(adapter);
                }
            });
            Log.i("POST", "GOOD");
        }
    }


    /**
     * Category, company or location path: sends numOpt with one filter field and shows a
     * non-cancelable dialog while loading.
     */
    public class PopulateListViewNormal extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute or from the activity's onDestroy.
         */
        private ProgressDialog progBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("PRE", "good");
            progBar = new ProgressDialog(AllJobsBy.this);
            progBar.setMessage("Processing...");
            progBar.setIndeterminate(false);
            progBar.setCancelable(false);
            progBar.show();
            progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<>(2);
            params.add(new BasicNameValuePair(JN_NUMOPT, numOpt));
            // The form field's name is parent_id itself, for example "region" paired with the
            // region_id extra on the location path.
            params.add(new BasicNameValuePair(parent_id, id));

            JSONObject json = jsonParser.makeHttpRequest(url_find,
                    "POST", params);
            try {

                jjobs_array = json.getJSONArray(JN_LSTJOBS);

                if (jjobs_array.length() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Exception", "RUN");
                            Toast.makeText(AllJobsBy.this, "No Jobs available" + " for " + title.toLowerCase(), Toast.LENGTH_SHORT).show();
                        }
                    });

                    return null;
                }
                for (int i = 0; i < jjobs_array.length(); i++) {

                    JSONObject temp = jjobs_array.getJSONObject(i);
                    String job_id = temp.getString(JN_JOB_ID);
                    String job_title = temp.getString(JN_JOB_TITLE);
                    String job_company = temp.getString(JN_COMPANY);
                    String job_region = temp.getString(JN_REGION);
                    HashMap<String, String> hm_jobs = new HashMap<>();

                    hm_jobs.put(JN_JOB_ID, job_id);
                    hm_jobs.put(JN_JOB_TITLE, job_title);
                    hm_jobs.put(JN_COMPANY, job_company);
                    hm_jobs.put(JN_REGION, job_region);

                    jobList.add(hm_jobs);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Exception", "RUN");
                        Toast.makeText(AllJobsBy.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            Log.i("background", "good");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("POST", "RUN");
                    adapter = new CustomRowAdapterAllJobs(jobList, AllJobsBy.this);
                    lstv_all_jobs.setAdapter(adapter);
                }
            });
            Log.i("POST", "GOOD");
            // Comes after the adapter is set, because the runOnUiThread above ran synchronously on
            // this thread.
            progBar.dismiss();
        }
    }

}
