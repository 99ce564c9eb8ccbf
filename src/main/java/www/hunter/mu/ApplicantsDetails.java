/*
 * Shows one applicant's profile, fetched by the user_id extra. onCreate binds the views and starts
 * PopulateInfo. Its background step posts user_id, copies the profile's scalar fields into
 * activity fields, and turns the arrLan, arrExp and arrEdu arrays into three lists of maps.
 * onPostExecute then writes the fields into TextViews, reveals call icons for numbers that are
 * present, and binds each list to its ExpandableHeightListView through its own adapter. The call
 * icons dial the number the task stored. A progress dialog covers the load and is closed when it
 * finishes or when the activity is destroyed.
 */
package www.hunter.mu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import www.hunter.mu.adapter.CustomRowAdapterAppEdu;
import www.hunter.mu.adapter.CustomRowAdapterAppExp;
import www.hunter.mu.adapter.CustomRowAdapterAppLang;
import www.hunter.mu.adapter.ExpandableHeightListView;
import www.hunter.mu.utils.JSONParser;

public class ApplicantsDetails extends ActionBarActivity {

    TextView txt1, txt2, txt3, txt4, txt5, txt6, txt8, txt16, txt17, txt18, txt19, txt20, txt11, txt13, txt15, txt21, txt22, txt23, txt24, txt9;
    /**
     * Profile values written on the worker thread by PopulateInfo and read on the UI thread in
     * onPostExecute and the call listeners; any the parse does not reach stay null.
     */
    String fn, ln, gender, licence, dob, phone, mob, addr1, addr2, city, region, country, yrsexp, profoverview, interests, email;

    JSONParser jsonParser = new JSONParser();
    /**
     * Kept so onDestroy can reach the task's dialog; it is set in onCreate.
     */
    PopulateInfo populateInfo;

    private static final String url_details = "https://jobboard.example/mobile/profile.php";

    public static final String JN_LANG = "language";
    public static final String JN_LEVEL = "educationlevel";
    public static final String JN_PERIOD = "period";
    public static final String JN_EMPLOYER = "employer";
    public static final String JN_TITLE = "title";
    public static final String JN_SCHOOLNAME = "schoolname";
    public static final String JN_MOBILE = "mobile";
    public static final String JN_ADDR1 = "address01";
    public static final String JN_ADDR2 = "address02";
    public static final String JN_PROFOVERVIEW = "professionaloverview";


    JSONArray json_edu = null;
    JSONArray json_exp = null;
    JSONArray json_lang = null;
    JSONArray json_prof = null;

    private static final String JN_USERID = "user_id";

    private static final String JN_FIRSTNAME = "firstname";
    private static final String JN_LASTNAME = "lastname";
    private static final String JN_GENDER = "gender";
    private static final String JN_DRIVINGLICENCE = "drivinglicence";
    private static final String JN_DOB = "dob";
    private static final String JN_PHONE = "phone";
    private static final String JN_CITY = "city";
    private static final String JN_REGION = "region";
    private static final String JN_COUNTRY = "country";
    private static final String JN_YRSEXP = "yrsexp";
    private static final String JN_INTEREST = "interests";
    private static final String JN_EMAIL = "email";

    private static final String JN_LANGOPT = "languageoption";

    private static final String JN_PROFILE = "profile";

    private static final String JN_ARRLANG = "arrLan";
    private static final String JN_ARREXP = "arrExp";
    private static final String JN_ARREDU = "arrEdu";


    private String userId;
    private String[] arr_lang;

    CustomRowAdapterAppLang adptLang;
    /**
     * Each list holds one map per entry and is read by its adapter in onPostExecute; language maps
     * use only the language key.
     */
    ArrayList<HashMap<String, String>> langList;
    ExpandableHeightListView lstv_lang;


    CustomRowAdapterAppEdu adptEdu;
    ArrayList<HashMap<String, String>> eduList;
    ExpandableHeightListView lstv_edu;

    CustomRowAdapterAppExp adptExp;
    ArrayList<HashMap<String, String>> expList;
    ExpandableHeightListView lstv_exp;

    ImageView img_phone, img_mob;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.applicantdetail);

        userId = getIntent().getStringExtra("user_id");

        // The lists must exist before the task starts, since doInBackground appends to them.
        expList = new ArrayList<>();
        eduList = new ArrayList<>();
        langList = new ArrayList<>();

        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);
        txt5 = (TextView) findViewById(R.id.txt5);
        txt6 = (TextView) findViewById(R.id.txt6);
        txt8 = (TextView) findViewById(R.id.txt8);
        txt16 = (TextView) findViewById(R.id.txt16);
        txt17 = (TextView) findViewById(R.id.txt17);
        txt18 = (TextView) findViewById(R.id.txt18);
        txt19 = (TextView) findViewById(R.id.txt19);
        txt20 = (TextView) findViewById(R.id.txt20);
        txt21 = (TextView) findViewById(R.id.txt21);
        txt22 = (TextView) findViewById(R.id.txt22);
        txt23 = (TextView) findViewById(R.id.txt23);
        txt24 = (TextView) findViewById(R.id.txt24);
        txt9 = (TextView) findViewById(R.id.txt9);
        img_phone = (ImageView) findViewById(R.id.img_phone);
        img_mob = (ImageView) findViewById(R.id.img_mob);

        lstv_edu = (ExpandableHeightListView) findViewById(R.id.lstv_edu);
        lstv_exp = (ExpandableHeightListView) findViewById(R.id.lstv_exp);
        lstv_lang = (ExpandableHeightListView) findViewById(R.id.lstv_lang);

        // Set before the task binds the adapters.
        lstv_lang.setExpanded(true);
        lstv_edu.setExpanded(true);
        lstv_exp.setExpanded(true);

        // Started after every view lookup, so onPostExecute finds all views bound.
        populateInfo = new PopulateInfo();
        populateInfo.execute();

        // mob is read when the icon is tapped, not when the listener is attached, so it holds
        // whatever the task stored. ACTION_CALL dials directly rather than opening the dialer,
        // which needs the CALL_PHONE permission.
        img_mob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + mob));
                startActivity(callIntent);
            }
        });

        img_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phone));
                startActivity(callIntent);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog belongs to this window, so it is closed with it, as on rotation.
        populateInfo.progBar.dismiss();
    }

    public class PopulateInfo extends AsyncTask<String, String, String> {

        /**
         * Private, but the outer activity reads it in onDestroy, which Java allows for a nested
         * class.
         */
        private ProgressDialog progBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progBar = new ProgressDialog(ApplicantsDetails.this);
            progBar.setMessage("Processing...");
            progBar.setIndeterminate(false);
            progBar.setCancelable(false);
            progBar.show();
            progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            Log.i("PRE", "good");
        }

        @Override
        protected String doInBackground(String... strings) {

            // Only user_id is sent.
            List<NameValuePair> params = new ArrayList<>(2);

            params.add(new BasicNameValuePair(JN_USERID, userId));

            JSONObject json = jsonParser.makeHttpRequest(url_details,
                    "POST", params);

            // String.valueOf logs "null" rather than throwing when the request gives no object.
            Log.i("data>>", String.valueOf(json));

            try {
                // Throws if the response is null or lacks a profile object; the catch below then
                // leaves every field null and the lists empty.
                JSONObject json_data = json.getJSONObject(JN_PROFILE);

                if (json_data != null) {
                    // Fields are read in this order, and getString throws on the first missing
                    // key. A missing gender therefore leaves gender and every later field null,
                    // and none of the three arrays is parsed.
                    fn = json_data.getString(JN_FIRSTNAME);
                    ln = json_data.getString(JN_LASTNAME);
                    gender = json_data.getString(JN_GENDER);
                    licence = json_data.getString(JN_DRIVINGLICENCE);
                    dob = json_data.getString(JN_DOB);
                    phone = json_data.getString(JN_PHONE);
                    mob = json_data.getString(JN_MOBILE);
                    addr1 = json_data.getString(JN_ADDR1);
                    addr2 = json_data.getString(JN_ADDR2);
                    city = json_data.getString(JN_CITY);
                    region = json_data.getString(JN_REGION);
                    country = json_data.getString(JN_COUNTRY);
                    yrsexp = json_data.getString(JN_YRSEXP);
                    profoverview = json_data.getString(JN_PROFOVERVIEW);
                    interests = json_data.getString(JN_INTEREST);
                    email = json_data.getString(JN_EMAIL);

                    json_lang = json_data.getJSONArray(JN_ARRLANG);

                    // Each language row is one string joining name and level; for example
                    // "English" and "Fluent" become "English - Fluent".
                    if (json_lang.length() > 0) {
                        arr_lang = new String[json_lang.length()];

                        for (int i = 0; i < json_lang.length(); i++) {


                            JSONObject temp = json_lang.getJSONObject(i);
                            String lang = temp.getString(JN_LANG) + " - " + temp.getString(JN_LANGOPT);
                            HashMap<String, String> hm_lang = new HashMap<String, String>();

                            hm_lang.put(JN_LANG, lang);

                            langList.add(hm_lang);
                        }
                    }


                    // A missing arrExp throws here, so arrEdu is skipped too, while languages
                    // already added stay.
                    json_exp = json_data.getJSONArray(JN_ARREXP);
                    if (json_exp.length() > 0) {
                        for (int i = 0; i < json_exp.length(); i++) {


                            JSONObject temp = json_exp.getJSONObject(i);
                            // The labels are part of the stored values, so the adapter shows them
                            // as given.
                            String emp = "Employer : " + temp.getString(JN_EMPLOYER);
                            String title = "Title : " + temp.getString(JN_TITLE);
                            String period = "Period : " + temp.getString(JN_PERIOD);
                            HashMap<String, String> hm_exp = new HashMap<>();

                            hm_exp.put(JN_EMPLOYER, emp);
                            hm_exp.put(JN_TITLE, title);
                            hm_exp.put(JN_PERIOD, period);

                            expList.add(hm_exp);
                        }
                    }

                    json_edu = json_data.getJSONArray(JN_ARREDU);
                    if (json_edu.length() > 0) {
                        for (int i = 0; i < json_edu.length(); i++) {

                            JSONObject temp = json_edu.getJSONObject(i);

                            // Education rows use the same period key name as experience rows but
                            // live in a separate list.
                            String name = "School : " + temp.getString(JN_SCHOOLNAME);
                            String lvl = "Level : " + temp.getString(JN_LEVEL);
                            String period = "Period : " + temp.getString(JN_PERIOD);
                            HashMap<String, String> hm_edu = new HashMap<>();

                            hm_edu.put(JN_SCHOOLNAME, name);
                            hm_edu.put(JN_LEVEL, lvl);
                            hm_edu.put(JN_PERIOD, period);

                            eduList.add(hm_edu);
                        }
                    }
                }

            } catch (Exception ex) {
                // Any failure, network or JSON, is only logged; onPostExecute still runs and shows
                // whatever was stored before the failure.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Already on the UI thread, so this Runnable runs at once and the views are filled
            // before the dialog is dismissed below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With fn and ln unset, string concatenation shows "null null".
                    txt9.setText(fn + " " + ln);
                    txt3.setText(gender);
                    txt4.setText(licence);
                    txt5.setText(dob);
                    txt6.setText(phone);
                    txt8.setText(mob);
                    txt16.setText(addr1);
                    txt17.setText(addr2);
                    txt18.setText(city);
                    txt19.setText(region);
                    txt20.setText(country);
                    txt21.setText(yrsexp);
                    txt22.setText(profoverview);
                    txt23.setText(interests);
                    txt24.setText(email);

                    // A call icon is made visible only when the server sent a non-empty number for
                    // it. A failed request or a profile cut short leaves the number null.
                    if (phone != null && !phone.equals("")) {
                        img_phone.setVisibility(View.VISIBLE);
                    }

                    if (mob != null && !mob.equals("")) {
                        img_mob.setVisibility(View.VISIBLE);
                    }

                    // Each adapter wraps the list filled in the background; an empty list binds an
                    // empty view.
                    adptLang = new CustomRowAdapterAppLang(langList, ApplicantsDetails.this);
                    lstv_lang.setAdapter(adptLang);
                    adptExp = new CustomRowAdapterAppExp(expList, ApplicantsDetails.this);
                    lstv_exp.setAdapter(adptExp);
                    adptEdu = new CustomRowAdapterAppEdu(eduList, ApplicantsDetails.this);
                    lstv_edu.setAdapter(adptEdu);
                }
            });

            // Reached after the synchronous Runnable above has filled every view.
            progBar.dismiss();
        }
    }
}
