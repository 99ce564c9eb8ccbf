/*
 * Exercises the job seeker's tabs: the latest jobs list, the search form with its results in
 * AllJobsBy, the category, company and location lists that open AllJobsBy, and leaving screens
 * while their requests, some offline, are still held.
 */
package www.hunter.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithJobBoard {

	/**
	 * Set by open, which every test here calls first except the offline-tabs test, which builds
	 * its own controller.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;

	/** Opens MainActivity as Choice's job seeker button does, on the given tab. */
	private void open(int tab) throws Exception {
		// Going through Choice gives MainActivity the same TYPE extra as the real path.
		Choice choice = Robolectric.setupActivity(Choice.class);
		choice.findViewById(R.id.btn_job_hunter).performClick();
		Intent intent = shadowOf(choice).getNextStartedActivity();
		screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = screen.get();
		// Selecting the tab makes onTabSelected swap in that tab's fragment; settle then lets its
		// list request finish.
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		settle();
	}

	/** Taps the row of a list that opens AllJobsBy, then opens AllJobsBy with that Intent. */
	private AllJobsBy tapRow(int listId, int position) throws Exception {
		ListView list = (ListView) main.findViewById(listId);
		shadowOf(list).performItemClick(position);
		// Robolectric records the started intent without starting the activity, so the helper
		// builds AllJobsBy from it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		AllJobsBy jobs = Robolectric.buildActivity(AllJobsBy.class, intent).setup().get();
		settle();
		return jobs;
	}

	private static String firstJob(AllJobsBy jobs) {
		return row((ListView) jobs.findViewById(R.id.lstv_all_jobs), 0, R.id.txt_title);
	}

	@Test
	public void latestJobsListNewestFirstAndOpenDetails() throws Exception {
		open(0);
		ListView list = (ListView) main.findViewById(R.id.lstv_items);
		// Row 0 is expected to be the newest job; row 1 opens job 3.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Tour Guide", row(list, 0, R.id.txt_title));
		assertEquals("Coral Hotels", row(list, 0, R.id.txt_company));
		assertEquals("Grand Baie", row(list, 0, R.id.txt_region));

		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(JobDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("job_id"));
	}

	private void search(int category, String keyword) {
		Spinner categories = (Spinner) main.findViewById(R.id.spinner_category);
		// Position 0 of the category spinner is All categories, so 1 is the first real category.
		categories.setSelection(category);
		((EditText) main.findViewById(R.id.etxt_job_desc)).setText(keyword);
		main.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void searchOpensResultsWithChosenFilters() throws Exception {
		open(1);
		Spinner categories = (Spinner) main.findViewById(R.id.spinner_category);
		assertEquals("All categories", categories.getItemAtPosition(0));
		assertEquals("Full time", ((Spinner) main.findViewById(R.id.spinner_type)).getItemAtPosition(1));
		assertEquals("Port Louis", ((Spinner) main.findViewById(R.id.spinner_region)).getItemAtPosition(1));

		search(1, "java");
		settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("SEARCH RESULT:", next.getStringExtra("TITLE"));
		// The first category gives industry_id 1, and the region left at its first item is sent as
		// NONE.
		assertEquals("1", next.getStringExtra("industry_id"));
		assertEquals("NONE", next.getStringExtra("region_id"));
		AllJobsBy results = Robolectric.buildActivity(AllJobsBy.class, next).setup().get();
		settle();
		assertEquals("SEARCH RESULT:", text(results, R.id.txt_title));
		// One result: only one job in that category has java in its title.
		assertEquals(1, ((ListView) results.findViewById(R.id.lstv_all_jobs)).getAdapter().getCount());
		assertEquals("Java Developer", firstJob(results));
	}

	@Test
	public void searchWithNoMatchSaysSoAndStaysHere() throws Exception {
		open(1);
		// The second category has no job titled with java, so MainActivity toasts and starts
		// nothing.
		search(2, "java");
		settle();
		assertEquals("No matching job", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void categoryRowListsItsJobs() throws Exception {
		open(2);
		// Row 1 of the category list is Finance; this AllJobsBy title has a space after the colon,
		// unlike the company title below.
		AllJobsBy jobs = tapRow(R.id.lstv_categories, 1);
		assertEquals("Category: Finance", text(jobs, R.id.txt_title));
		assertEquals("Accountant", firstJob(jobs));
	}

	@Test
	public void companyRowListsItsJobs() throws Exception {
		open(3);
		AllJobsBy jobs = tapRow(R.id.lstv_company, 2);
		assertEquals("Company:Coral Hotels", text(jobs, R.id.txt_title));
		assertEquals("Tour Guide", firstJob(jobs));
	}

	@Test
	public void locationRowListsItsJobs() throws Exception {
		open(4);
		AllJobsBy jobs = tapRow(R.id.lstv_location, 1);
		assertEquals("Location: Curepipe", text(jobs, R.id.txt_title));
		assertEquals("Accountant", firstJob(jobs));
	}

	/**
	 * Offline, the user goes through the tabs before their lists come, then leaves: tabs 1 to 4
	 * are gone before their requests fail, the latest jobs tab after its request failed.
	 */
	@Test
	public void leavingTabsWhileOfflineListsLoadDoesNotCrash() throws Exception {
		// The server is stopped and the tasks' thread held before the activity is built, so every
		// tab's list request fails only after leave lets them run.
		server.stop();
		CountDownLatch held = holdTasks();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (int tab : new int[] {1, 2, 3, 4, 0}) {
			controller.get().getSupportActionBar().setSelectedNavigationItem(tab);
			// Running the main looper carries out each tab switch, while the held thread keeps the
			// list requests from running.
			shadowOf(Looper.getMainLooper()).idle();
		}
		leave(controller, held);
	}

	/** Offline, the user leaves the search before its request failed, then a job list. */
	@Test
	public void leavingWhileSearchingOrListingJobsOfflineClosesTheDialogs() throws Exception {
		open(1);
		CountDownLatch held = holdTasks();
		search(1, "java");
		// Stopped after the search is queued but before it runs, so the search request fails once
		// leave releases it.
		server.stop();
		leave(screen, held);

		held = holdTasks();
		// Then a job list built straight from extras, with its load held and the server still
		// down.
		leave(build(AllJobsBy.class, "TITLE", "Category: Finance", "industry_id", "2").setup(), held);
	}
}
