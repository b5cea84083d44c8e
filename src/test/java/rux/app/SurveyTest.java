/*
 * Robolectric tests that take a survey from the nearby site list through to its reward. tapSite
 * starts MainActivity, keeps it in main, clicks the named site and returns the intent that click
 * started. The main test builds QnrActivity from that intent and pages through it, answering each
 * question type through widgets that find and widget pick out of the answer layout, while tap
 * clicks and collects any alert. Afterwards it reads the answers back from WSHelper.qtns, then
 * checks the confirmation, the T&C, the navigation buttons and the sync to the server. Two shorter
 * tests create surveys straight through WSHelper.
 */
package rux.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.androidqa.WheelView;

import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RewardObject;
import rux.bom.RuleResponse;
import rux.bom.SiteObject;
import rux.bom.document.DocUtil;
import rux.bom.document.RewardDocument;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.widget.DurationPicker;
import rux.ws.Tuple;
import rux.ws.WSHelper;

/** Jobs 8 and 9: taking a survey from a nearby site's campaign, and submitting one for its reward. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes a picked photo as the device does
public class SurveyTest extends AppTest {
	/**
	 * Set by tapSite and by the other tests. The voice page registers its recorder with this
	 * activity's package manager, and the sync wait restarts replications through its application.
	 */
	MainActivity main;

	/** Starts the app, taps the nearby site of that name, and returns the screen it opens. */
	Intent tapSite(String name) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		// The lambda cannot assign a local variable, so it stores the list it finds in this
		// one-element array for use after the wait.
		ListView[] list = new ListView[1];
		waitFor(() -> {
			Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			list[0] = page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.site_list);
			// Besides a filled adapter, the wait also needs Util.isCBReady, so the click is not
			// made before the database is ready.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0 && Util.isCBReady(main);
		});
		// The click goes by adapter position with no row view and an id of 0. Every row whose site
		// name matches is clicked.
		for (int i = 0; i < list[0].getAdapter().getCount(); i++)
			if (SiteObject.getSiteName(list[0].getAdapter().getItem(i)).equals(name))
				list[0].performItemClick(null, i, 0);
		// peekNextStartedActivity leaves the intent in place so the wait can test for it;
		// getNextStartedActivity then takes it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Depth-first walk over the view tree in layout order, adding visible views of the type.
	 * Visibility is only tested on the view itself, so the children of a hidden group are still
	 * walked and may be added.
	 */
	static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	/**
	 * i counts only the visible matches, in layout order. An index past the last match throws
	 * IndexOutOfBoundsException.
	 */
	static <T extends View> T widget(QnrActivity qnr, Class<T> type, int i) {
		return find(qnr.getAnswerLayout(), type, new ArrayList<>()).get(i);
	}

	/** The message of the alert now showing (dismissed), or null. */
	static String alert() {
		// Idling the main looper first lets a dialog posted by the click be shown before it is
		// looked for.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert was ever shown, or when the latest one is already dismissed.
		// Because of this, one alert is never reported twice.
		if (d == null || !d.isShowing())
			return null;
		// Dismissing the alert clears the screen for the next click and hides it from later calls.
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	static String tap(View v) {
		v.performClick();
		return alert();
	}

	static String page(QnrActivity qnr) {
		return qnr.gui.getData().getName();
	}

	/**
	 * The question name maps through qtnIndex to a position in qtns, and the answer element there
	 * is read as a string.
	 */
	static String answer(String qtn) {
		return WSHelper.qtns.getElemByIndex(WSHelper.qtnIndex.get(qtn)).getElemByKey("answer").getStringVal();
	}

	@Test
	public void surveyTakenThroughItsQuestionTypesAndSubmittedForReward() throws Exception {
		QnrActivity qnr = Robolectric.buildActivity(QnrActivity.class, tapSite("Southbank")).setup().get();
		assertEquals("welcome", page(qnr));
		assertEquals(View.INVISIBLE, qnr.btnPrevious.getVisibility());
		int pages = 0;
		// Paging stops once submit shows. The counter caps the walk at 30 rounds, so a page that
		// never moves on ends the loop and the asserts below fail, instead of the loop running
		// forever.
		while (qnr.btnSubmit.getVisibility() != View.VISIBLE && pages++ < 30) {
			// Pages with no case of their own just tap next.
			switch (page(qnr)) {
			case "visitType":
				// A required question left empty is refused and stays on screen.
				assertEquals(MLHelper.get("answerRequired"), tap(qnr.btnNext));
				assertEquals("visitType", page(qnr));
				tap(widget(qnr, RadioButton.class, 1)); // a single pick moves on by itself
				break;
			case "liked":
				// Boxes 0 and 2 are checked, so the list answer read back later must hold two
				// entries.
				widget(qnr, CheckBox.class, 0).performClick();
				widget(qnr, CheckBox.class, 2).performClick();
				tap(qnr.btnNext);
				break;
			case "overall":
				widget(qnr, RatingBar.class, 0).setRating(4f);
				tap(qnr.btnNext);
				break;
			case "mood":
				widget(qnr, SeekBar.class, 0).setProgress(3);
				tap(qnr.btnNext);
				break;
			case "value":
				// the middle of 1 to 5 shows 3, again when the page is come back to
				widget(qnr, SeekBar.class, 0).setProgress(3);
				widget(qnr, SeekBar.class, 0).setProgress(2);
				tap(qnr.btnNext);
				tap(qnr.btnPrevious);
				assertEquals("3", ((TextView) qnr.getAnswerLayout().findViewWithTag("seekbar")).getText().toString());
				tap(qnr.btnNext);
				break;
			case "photo": {
				// a photo picked from the gallery is copied to the question's file, shown with its size and sent
				File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
				// A 64 by 48 PNG is written to the cache, and read permission is granted before
				// the gallery button is clicked. The picker intent that click starts is answered
				// below.
				ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picked);
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
				for (Button b : find(qnr.getAnswerLayout(), Button.class, new ArrayList<>()))
					if (b.getText().toString().equals(MLHelper.get("gallery")))
						b.performClick();
				// Hands the activity a RESULT_OK result carrying the file's URI, as if the gallery
				// had returned it.
				shadowOf(qnr).receiveResult(shadowOf(qnr).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
				// The size label must read like "3104 bytes", with digits that do not start with a
				// zero.
				assertTrue(find(qnr.getAnswerLayout(), TextView.class, new ArrayList<>()).stream().anyMatch(t -> t.getText().toString().matches("[1-9][0-9]* bytes")));
				assertNull(tap(qnr.btnNext));
				assertEquals("voice", page(qnr));
				assertTrue(answer("photo").length() > 0);
				break;
			}
			case "recommend":
				// "no" shows whyNot (its app rule is recommend.no = 1); back on recommend, "yes" skips it.
				tap(widget(qnr, RadioButton.class, 1));
				assertEquals("whyNot", page(qnr));
				tap(qnr.btnPrevious);
				assertEquals("recommend", page(qnr));
				tap(widget(qnr, RadioButton.class, 0));
				assertEquals("returning", page(qnr));
				break;
			case "spend":
				// a lone decimal point holds no number: the optional amount is left unanswered
				widget(qnr, EditText.class, 0).setText(".");
				assertNull(tap(qnr.btnNext));
				assertEquals("partySize", page(qnr));
				tap(qnr.btnPrevious);
				assertEquals("spend", page(qnr));
				// fall through: the amount entered
			case "partySize":
				// After the fall-through from spend, the page name is still "spend", so the amount
				// 12.50 is typed. On partySize itself, 3 is typed.
				widget(qnr, EditText.class, 0).setText(page(qnr).equals("spend") ? "12.50" : "3");
				tap(qnr.btnNext);
				break;
			case "stay": {
				// an unanswered time of day starts at the clock
				Calendar now = Calendar.getInstance();
				DurationPicker stay = widget(qnr, DurationPicker.class, 0);
				int shown = stay.getCurrentHour() * 60 + stay.getCurrentMinute();
				// Compares minutes of the day, within one minute either side of midnight. Adding
				// 1440 keeps the difference non-negative: with now 00:00 (0) and shown 23:59
				// (1439), (0 - 1439 + 1440) % 1440 = 1, which passes.
				assertTrue((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - shown + 1440) % 1440 <= 1);
				tap(qnr.btnNext);
				break;
			}
			case "voice": {
				// without the microphone permission the recorder waits for its grant, then starts once
				ResolveInfo recorder = new ResolveInfo();
				recorder.isDefault = true;
				recorder.activityInfo = new ActivityInfo();
				recorder.activityInfo.packageName = "recorder";
				recorder.activityInfo.name = "recorder.Record";
				// A default activity registered for RECORD_SOUND_ACTION lets the recorder intent
				// resolve on the test device.
				shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), recorder);
				for (Button b : find(qnr.getAnswerLayout(), Button.class, new ArrayList<>()))
					if (b.getText().toString().equals(MLHelper.get("record")))
						b.performClick();
				// Before the grant, only the permission request is started: one intent, and
				// nothing after it.
				assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(qnr).getNextStartedActivity().getAction());
				assertNull(shadowOf(qnr).getNextStartedActivity());
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
				// Simulates the user granting the permission by delivering the result under the
				// request code of the last permission request.
				qnr.onRequestPermissionsResult(shadowOf(qnr).getLastRequestedPermission().requestCode,
						new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
				assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, shadowOf(qnr).getNextStartedActivity().getAction());
				assertNull(shadowOf(qnr).getNextStartedActivity());
				tap(qnr.btnNext);
				break;
			}
			case "returning":
				tap(widget(qnr, RadioButton.class, 2));
				break;
			case "visitDate": {
				// A touch-down on the date field opens a DatePickerDialog, which is then taken as
				// the latest dialog.
				widget(qnr, EditText.class, 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
				DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
				Calendar day = Calendar.getInstance();
				// Subtracting a day rolls the month and year where needed, so on 1 March the date
				// set is the last day of February.
				day.add(Calendar.DATE, -1);
				d.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
				tap(d.getButton(DatePickerDialog.BUTTON_POSITIVE));
				tap(qnr.btnNext);
				break;
			}
			case "visitHour":
				widget(qnr, WheelView.class, 0).setCurrentItem(2);
				widget(qnr, WheelView.class, 1).setCurrentItem(1);
				tap(qnr.btnNext);
				break;
			case "waitTime": {
				NumberPicker minutes = widget(qnr, NumberPicker.class, 0);
				minutes.setValue(5);
				// setValue does not notify the value-change listener, so the listener is called by
				// hand with old value 0 and new value 5.
				shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 0, 5);
				tap(qnr.btnNext);
				break;
			}
			case "favourite":
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // lays out the image options
				// The second image option is tapped, and the answer read back later is "fries".
				tap(widget(qnr, android.support.v7.widget.RecyclerView.class, 0).getChildAt(1));
				break;
			case "contact":
				widget(qnr, EditText.class, 0).setText("Sam");
				widget(qnr, EditText.class, 1).setText("0390001234");
				widget(qnr, EditText.class, 2).setText("sam@example.com");
				tap(qnr.btnNext);
				break;
			case "ageGroup":
				tap(widget(qnr, RadioButton.class, 1));
				break;
			default:
				tap(qnr.btnNext);
			}
		}
		// The last page offers submit, and the answers wait on the questions for it.
		assertEquals("thanks", page(qnr));
		// On the last page the progress is 100 percent, and next is removed from the layout
		// (GONE), not just hidden.
		assertEquals(100, qnr.pos.getPercent());
		assertEquals(View.GONE, qnr.btnNext.getVisibility());
		assertEquals("take_away", answer("visitType"));
		// The multiple-choice answer is held as a list, so its size is read instead of its text.
		assertEquals(2, ((List<?>) WSHelper.qtns.getElemByIndex(WSHelper.qtnIndex.get("liked")).getElemByKey("answer").getValue()).size());
		assertEquals("yes", answer("recommend"));
		assertEquals("", answer("whyNot"));
		// Rules joining answers go through the bramevo parser, and read the answer as changed.
		assertTrue(WSHelper.appRuleInterpreter("recommend.yes = 1 and ( returning.na = 1 or returning.no = 1 )"));
		assertFalse(WSHelper.appRuleInterpreter("recommend.no = 1 or returning.yes = 1"));
		assertEquals("fries", answer("favourite"));
		assertEquals("sam@example.com", answer("contactEmail"));

		// Submit: the confirmation shows the reward of one of the campaign's reward types (12, 13 in the seed).
		tap(qnr.btnSubmit);
		waitFor(() -> shadowOf(qnr).peekNextStartedActivity() != null);
		ConfirmSubmitActivity confirm = Robolectric.buildActivity(ConfirmSubmitActivity.class, shadowOf(qnr).getNextStartedActivity()).setup().get();
		// The reward chosen on submit is kept in Global.submissionReward, and its type decides
		// which seed title and T&C text are expected.
		String type = RewardObject.getRewardType(Global.submissionReward);
		assertEquals(type.equals("12") ? "Free ice cream cone" : "Free medium fries", ((TextView) confirm.findViewById(R.id.reward_title)).getText().toString());
		assertTrue(((TextView) confirm.findViewById(R.id.reward_valid_from)).getText().length() > 0);

		// Its T&C, opened from the confirmation.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.reward_tnc).getVisibility());
		tap(confirm.findViewById(R.id.reward_tnc));
		TnCActivity tnc = Robolectric.buildActivity(TnCActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) tnc.findViewById(R.id.tnc_text)).getText().toString().contains(type.equals("12") ? "One per customer" : "One per visit"));

		// The buttons back to the rewards page and to the surveys.
		tap(confirm.findViewById(R.id.go_to_rewards));
		Intent rewards = shadowOf(confirm).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), rewards.getComponent().getClassName());
		// The rewards button restarts MainActivity with the same page extra that StartTest uses.
		// The surveys button starts it with no extra, which leaves the default page.
		assertEquals(R.id.reward, rewards.getIntExtra(MainActivity.EXTRA_PAGE, 0));
		tap(confirm.findViewById(R.id.go_to_surveys));
		Intent surveys = shadowOf(confirm).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), surveys.getComponent().getClassName());
		assertFalse(surveys.hasExtra(MainActivity.EXTRA_PAGE));

		// The next sync passes take survey and reward to the server: it numbers the reward, and refuses
		// a second survey of campaign 301 at this site today with the campaign's message.
		waitFor(() -> {
			// The wait ends once an active reward of the submitted type has a positive id from the
			// server. Each failed check restarts replication to push the sync again.
			for (RewardDocument r : LiveQueries.activeRewards)
				if (r.getId() > 0 && r.getRewardType().equals(type))
					return true;
			((Application) main.getApplication()).restartReplications();
			return false;
		});
		// Asks the survey rules whether this survey may be taken again. The refusal text comes
		// back as the static text of the response.
		RuleResponse rule = WSHelper.checkSurveyRules(main, 502, 301, false);
		assertEquals("You have already reviewed this restaurant recently.", rule.getStaticText());
	}

	@Test
	public void aSurveySentToTheServerKeepsItsPicture() throws Exception {
		// With the local database turned off, createNewSurvey and submitSurvey go to the server.
		Global.USE_CB = false; // the survey comes from the server and goes back to it
		main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		waitFor(() -> Global.deviceUser != null);
		// Uses the same numbers as the seeded campaign 301 elsewhere, with 1033 as the English
		// language code.
		QnrDataDetails qnr = WSHelper.createNewSurvey(main, new QnrDataDetails(301, 1033, 502, Common.getDeviceUserId(), null, null), false);
		// The new survey becomes the pending one before its questions are read from WSHelper.qtns.
		Global.pendingSurvey.setQnrData(qnr);
		Tuple thanks = WSHelper.qtns.getElemByIndex(WSHelper.qtnIndex.get("thanks"));
		String picture = thanks.getElemByKey("imageData").getStringVal();
		assertTrue(picture.length() > 0);
		WSHelper.submitSurvey(main, qnr.getId(), Util.getLocation(main));
		// The image data string read before submitting must be unchanged afterwards.
		assertEquals(picture, thanks.getElemByKey("imageData").getStringVal());
	}

	@Test
	public void aCampaignWhoseQuestionnaireIsNotOnTheDeviceStartsNoSurvey() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		waitFor(() -> Global.deviceUser != null && Util.isCBReady(main) && LiveQueries.allSurveyLiveQuery != null);
		// The seeded campaign 301 still yields a survey, so the null result below comes from the
		// campaign document alone.
		assertNotNull(WSHelper.createNewSurvey(main, new QnrDataDetails(301, 1033, 502, Common.getDeviceUserId(), null, null), false));
		// a campaign synced before its questionnaire (49)
		Map<String, Object> camp = new HashMap<>(Map.of("id", 9301, "orgId", 21, "qnrId", 49));
		DocUtil.updateDocument(((Application) main.getApplication()).getDatabase().getDocument("camp_9301"), camp);
		assertNull(WSHelper.createNewSurvey(main, new QnrDataDetails(9301, 1033, 502, Common.getDeviceUserId(), null, null), false));
	}
}
