/*
 * Checks the company screens in the order a company uses them, DashboardCompany,
 * ComapanyApplicants and ApplicantsDetails, each opened with the extras its caller sends and
 * loaded from the seed data, plus the empty cases and leaving each screen during its load.
 */
package www.hunter.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest extends WithJobBoard {

	/** Opens the dashboard with the extras Choice sends after the company's sign-in. */
	private DashboardCompany dashboard() throws Exception {
		return open(DashboardCompany.class, "type", "2", "user_id", "1");
	}

	@Test
	public void dashboardShowsCompanyJobsAndCounters() throws Exception {
		DashboardCompany dashboard = dashboard();
		assertEquals("Island Software", text(dashboard, R.id.txt_name));
		assertEquals("Anil Ramdin", text(dashboard, R.id.txt_contactPerson));
		assertEquals("(HR Manager)", text(dashboard, R.id.txt_jobDesignation));
		assertEquals("12 Royal Road, Port Louis", text(dashboard, R.id.txt_address));
		// Counts: two jobs posted by company 1 and one application across them, the first job's
		// one applicant and none for the second.
		assertEquals("2", text(dashboard, R.id.txt_totalJobs));
		assertEquals("1", text(dashboard, R.id.txt_candidates));
		ListView jobs = (ListView) dashboard.findViewById(R.id.lstv_companyJobs);
		// The row title carries the applicant count in brackets; the closing date and job type are
		// drawn in the views the adapter names company and region.
		assertEquals("Java Developer [1]", row(jobs, 0, R.id.txt_title));
		assertEquals("Closing: 2026-12-31", row(jobs, 0, R.id.txt_company));
		assertEquals("Full time", row(jobs, 0, R.id.txt_region));

		shadowOf(jobs).performItemClick(0);
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(ComapanyApplicants.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("job_id"));
		// The extra title is the plain job title, without the bracketed count.
		assertEquals("Java Developer", next.getStringExtra("jobtitle"));

		shadowOf(dashboard).clickMenuItem(android.R.id.home);
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void jobWithoutApplicantsOpensNothing() throws Exception {
		DashboardCompany dashboard = dashboard();
		ListView jobs = (ListView) dashboard.findViewById(R.id.lstv_companyJobs);
		assertEquals("Web Designer [0]", row(jobs, 1, R.id.txt_title));
		shadowOf(jobs).performItemClick(1);
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void applicantsListOpensTheApplicantsProfile() throws Exception {
		ComapanyApplicants applicants = open(ComapanyApplicants.class, "job_id", "1", "jobtitle", "Java Developer");
		assertEquals("Java Developer", text(applicants, R.id.txt_title));
		ListView list = (ListView) applicants.findViewById(R.id.lstv_applicants);
		assertEquals("Ravi Gopal", row(list, 0, R.id.txt_title));
		assertEquals("59876543", row(list, 0, R.id.txt_company));
		// The third line joins the applicant's education and city with " | ".
		assertEquals("HSC | Curepipe", row(list, 0, R.id.txt_region));

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(applicants).getNextStartedActivity();
		assertEquals(ApplicantsDetails.class.getName(), next.getComponent().getClassName());
		// The profile is opened by the applicant's user id, 2, not by the job id.
		assertEquals("2", next.getStringExtra("user_id"));
	}

	@Test
	public void jobWithoutApplicantsSaysSo() throws Exception {
		open(ComapanyApplicants.class, "job_id", "2", "jobtitle", "Web Designer");
		// ComapanyApplicants reports an empty applicant list with this toast text.
		assertEquals("No information found about you!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileShowsDetailsListsAndCalls() throws Exception {
		ApplicantsDetails profile = open(ApplicantsDetails.class, "user_id", "1");
		// The profile layout's views have numbered ids, so these assertions pin which numbered
		// view shows which field.
		assertEquals("Marie Laval", text(profile, R.id.txt9));
		assertEquals("57654321", text(profile, R.id.txt8));
		assertEquals("marie@mail.example", text(profile, R.id.txt24));
		assertEquals("French - Fluent", row((ListView) profile.findViewById(R.id.lstv_lang), 0, R.id.txt1));
		assertEquals("Employer : Lagoon Bank", row((ListView) profile.findViewById(R.id.lstv_exp), 0, R.id.txt1));
		assertEquals("Level : BSc Computer Science", row((ListView) profile.findViewById(R.id.lstv_edu), 0, R.id.txt2));

		View phone = profile.findViewById(R.id.img_phone);
		assertEquals(View.VISIBLE, phone.getVisibility());
		phone.performClick();
		Intent call = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent's data is tel: followed by the profile's phone number.
		assertEquals("tel:2081234", call.getDataString());
	}

	@Test
	public void missingPhoneNumberShowsNoCallIcon() throws Exception {
		ApplicantsDetails profile = open(ApplicantsDetails.class, "user_id", "2");
		// Seeker 2 has no phone number, so its call icon is gone while the mobile icon still
		// shows.
		assertEquals(View.GONE, profile.findViewById(R.id.img_phone).getVisibility());
		View mobile = profile.findViewById(R.id.img_mob);
		assertEquals(View.VISIBLE, mobile.getVisibility());
		mobile.performClick();
		assertEquals("tel:59876543", shadowOf(profile).getNextStartedActivity().getDataString());

		// With the server down the profile request fails, and the mobile icon is hidden as well.
		server.stop();
		profile = open(ApplicantsDetails.class, "user_id", "2");
		assertEquals(View.GONE, profile.findViewById(R.id.img_mob).getVisibility());
	}

	@Test
	public void leavingWhileLoadingClosesTheDialogs() throws Exception {
		// Each screen is set up while the tasks' thread is held, so its load task waits until
		// leave lets it go and then finishes after the screen is destroyed.
		CountDownLatch held = holdTasks();
		leave(build(DashboardCompany.class, "type", "2", "user_id", "1").setup(), held);
		held = holdTasks();
		leave(build(ComapanyApplicants.class, "job_id", "1", "jobtitle", "Java Developer").setup(), held);
		held = holdTasks();
		leave(build(ApplicantsDetails.class, "user_id", "1").setup(), held);
	}
}
