/*
 * Tests JobDetails: showing a job's fields, applying with and without a stored user_id, the
 * sign-in dialog's checks, and leaving during the load, the sign-in or the application.
 */
package www.hunter.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest extends WithJobBoard {

	/** Opens JobDetails as a job list row does. */
	private JobDetails open(String jobId) throws Exception {
		return open(JobDetails.class, "job_id", jobId);
	}

	private SharedPreferences localStorage() {
		// Same preference file as the app's localStorage, so the test can seed and read the
		// user_id that JobDetails uses.
		return RuntimeEnvironment.getApplication().getSharedPreferences("localStorage", 0);
	}

	@Test
	public void showsTheJobsFields() throws Exception {
		JobDetails details = open("3");
		assertEquals("Accountant", text(details, R.id.txt9));
		assertEquals("Lagoon Bank", text(details, R.id.txt1));
		assertEquals("Curepipe", text(details, R.id.txt2));
		assertEquals("Finance", text(details, R.id.txt3));
		assertEquals("Full time", text(details, R.id.txt4));
		assertEquals("2027-01-10", text(details, R.id.txt8));
		assertEquals("Keep the branch accounts", text(details, R.id.txt11));
		assertEquals("Bonus scheme", text(details, R.id.txt15));
	}

	@Test
	public void applySignsInThenSendsTheApplication() throws Exception {
		JobDetails details = open("2");
		// With no user_id stored, Apply opens the sign-in dialog; a good sign-in stores the id and
		// the application follows within the same settle.
		details.findViewById(R.id.btn_apply).performClick();
		fill(ShadowDialog.getLatestDialog(), "marie@mail.example", "marie123");
		settle();
		assertEquals("1", localStorage().getString("user_id", null));
		assertEquals("Mail sent successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applyingTwiceIsRefused() throws Exception {
		// Storing user_id beforehand skips the dialog; seeker 2 has already applied to job 1 in
		// the seed data, so the server refuses.
		localStorage().edit().putString("user_id", "2").commit();
		JobDetails details = open("1");
		details.findViewById(R.id.btn_apply).performClick();
		settle();
		assertEquals("You have already applied for this job", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInDialogRefusesEmptyFieldsAndWrongPassword() throws Exception {
		JobDetails details = open("2");
		details.findViewById(R.id.btn_apply).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.txt_email);
		EditText password = (EditText) dialog.findViewById(R.id.txt_password);
		fill(dialog, "", "marie123");
		assertEquals("E-mail address required!", email.getError().toString());
		// A password of one space counts as missing.
		fill(dialog, "marie@mail.example", " ");
		assertEquals("Password required!", password.getError().toString());

		fill(dialog, "marie@mail.example", "wrong");
		settle();
		assertEquals("", password.getText().toString());
		assertEquals("Invalid password or email", email.getError().toString());
		assertNull(localStorage().getString("user_id", null));
	}

	/** The application is not sent from a screen left while signing in. */
	@Test
	public void leavingWhileLoadingSigningInOrApplyingClosesTheDialogs() throws Exception {
		// First case: the job's own load is held and the screen left before it returns.
		CountDownLatch held = holdTasks();
		leave(build(JobDetails.class, "job_id", "2").setup(), held);

		// Second case: the job loads, Apply opens the dialog and the sign-in task is held, so the
		// screen is gone before sign-in can lead to an application, which the missing toast
		// checks.
		ActivityController<JobDetails> screen = build(JobDetails.class, "job_id", "2").setup();
		settle();
		screen.get().findViewById(R.id.btn_apply).performClick();
		held = holdTasks();
		fill(ShadowDialog.getLatestDialog(), "marie@mail.example", "marie123");
		leave(screen, held);
		assertNull(ShadowToast.getTextOfLatestToast());

		screen = build(JobDetails.class, "job_id", "2").setup();
		settle();
		// Third case: held before Apply is tapped, so any task the tap starts waits until the
		// screen is being left.
		held = holdTasks();
		screen.get().findViewById(R.id.btn_apply).performClick();
		leave(screen, held);
	}
}
