/*
 * Drives Choice against the job board server that WithJobBoard starts: the seeker button's intent,
 * the company sign-in dialog with its saved preferences and skipped second sign-in, field
 * validation, and leaving the screen while the sign-in task is held.
 */
package www.hunter.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoiceTest extends WithJobBoard {

	/**
	 * Built as a field, so it is set up when JUnit makes the test instance, which is before
	 * startJobBoard runs; tests only use it after that.
	 */
	private Choice choice = Robolectric.setupActivity(Choice.class);

	private Dialog signIn(String email, String password) throws Exception {
		choice.findViewById(R.id.btn_talent_hunter).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		fill(dialog, email, password);
		// settle lets the sign-in task queued by the button finish and then runs its result on the
		// main thread, so callers can check the started activity at once.
		settle();
		return dialog;
	}

	@Test
	public void jobSeekerButtonOpensMainActivityAsSeeker() {
		choice.findViewById(R.id.btn_job_hunter).performClick();
		Intent next = shadowOf(choice).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("TYPE"));
	}

	@Test
	public void companySignsInAndOpensDashboard() throws Exception {
		signIn("hr@islandsoft.example", "soft123");
		Intent next = shadowOf(choice).getNextStartedActivity();
		assertEquals(DashboardCompany.class.getName(), next.getComponent().getClassName());
		// The dashboard's extras use lower-case keys, unlike the TYPE extra Choice gives
		// MainActivity.
		assertEquals("2", next.getStringExtra("type"));
		assertEquals("1", next.getStringExtra("user_id"));
		SharedPreferences prefs = choice.getSharedPreferences("localStorage", 0);
		assertEquals("1", prefs.getString("company_userid", null));
		assertEquals("Anil", prefs.getString("firstName", null));
		assertEquals("Ramdin", prefs.getString("lastname", null));

		// a later tap goes straight to the dashboard
		Dialog shown = ShadowDialog.getLatestDialog();
		// With company_userid now stored, the tap opens no new dialog, which the assertSame
		// checks, and starts the dashboard again with the stored id.
		choice.findViewById(R.id.btn_talent_hunter).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertEquals("1", shadowOf(choice).getNextStartedActivity().getStringExtra("user_id"));
	}

	@Test
	public void signInDialogRefusesEmptyFieldsAndWrongPassword() throws Exception {
		// An address of one space gets the required error, so blank input counts as empty.
		Dialog dialog = signIn(" ", "soft123");
		EditText email = (EditText) dialog.findViewById(R.id.txt_email);
		EditText password = (EditText) dialog.findViewById(R.id.txt_password);
		assertEquals("E-mail address required!", email.getError().toString());

		fill(dialog, "hr@islandsoft.example", "");
		assertEquals("Password required!", password.getError().toString());

		fill(dialog, "hr@islandsoft.example", "wrong");
		settle();
		assertEquals("", email.getText().toString());
		assertEquals("", password.getText().toString());
		assertEquals("Invalid password or email", email.getError().toString());
		assertEquals(null, shadowOf(choice).getNextStartedActivity());
	}

	@Test
	public void leavingWhileSigningInClosesTheDialogs() throws Exception {
		ActivityController<Choice> screen = Robolectric.buildActivity(Choice.class).setup();
		screen.get().findViewById(R.id.btn_talent_hunter).performClick();
		// Held after the dialog opens but before its button is tapped, so the sign-in task waits
		// until leave lets it go.
		CountDownLatch held = holdTasks();
		fill(ShadowDialog.getLatestDialog(), "hr@islandsoft.example", "soft123");
		leave(screen, held);
	}
}
