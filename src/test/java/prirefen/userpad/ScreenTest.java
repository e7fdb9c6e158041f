/*
 * Drives the app through its start, menu screens, settings, exit dialog and about page, touching
 * views the way a user does and reading back what the screen, window flags, database and started
 * intents show. Each test begins with launch() from UserPadTest, which pairs the chair and opens
 * the activity. Tests that need a linked or running chair call connect or powerOn first. The timer
 * only advances inside run and waitFor, so a check that follows a tap or a transition sits behind
 * one of those calls.
 */
package prirefen.userpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import prirefen.userpad.host.StartUserPad;

/** The start, the screens and the app's own settings. */
public class ScreenTest extends UserPadTest {
	private final File updateFile = new File("/sdcard/RT8600.bin");

	@After
	public void removeUpdateFile() {
		// Runs after every test, including those that never made the file; delete just returns
		// false when the file is absent.
		updateFile.delete();
		updateFile.getParentFile().delete(); // only when the test made it and it is empty
	}

	@Test
	public void startAppliesSavedSettingsAndShowsTheMenu() throws Exception {
		DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Saved before launch so that the start reads these values instead of its defaults.
		database.insertSingle("clickSound", "0");
		database.insertSingle("allwaysOn", "0");
		database.insertSingle("deviceName", StartUserPad.CHAIR_NAME + "\n");
		database.insertSingle("deviceAddress", StartUserPad.CHAIR_ADDRESS);
		SharedPreferences preferences = RuntimeEnvironment.getApplication()
				.getSharedPreferences("massage.prefer.xml", 0);
		// commit writes synchronously, so the preferences are in place before the activity starts.
		preferences.edit().putBoolean("Enable3D", true).putBoolean("IsNewProc", true).commit();
		updateFile.getParentFile().mkdirs();
		new FileOutputStream(updateFile).close();

		launch();
		assertEquals(View.VISIBLE, view(R.id.menu_layout).getVisibility());
		for (int id : new int[] { R.id.auto_layout, R.id.manual_layout, R.id.setting_layout,
				R.id.about_layout })
			assertEquals(View.INVISIBLE, view(id).getVisibility());
		// The test expects the serial shown to match the update file's name without its extension.
		assertEquals("RT8600", text(R.id.chairSerialNumber));
		assertEquals(0, ((XButton) view(R.id.s_click_sound_button)).value);
		// Zero means the keep-screen-on flag is cleared, matching the saved "0" for allwaysOn.
		assertEquals(0, activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(View.VISIBLE, view(R.id.mode_3d_button).getVisibility());
		assertEquals(R.drawable.a1f101,
				(int) ((XButton) view(R.id.recover_button)).imageGroup.get(0));
		// The saved chair is connected without a tap, and the hint asks to turn it on.
		waitFor("reconnected", () -> status().equals(connectedStatus()));
		// waitFor polls up to 250 times with 20 ms of timer each, about five seconds, before it
		// fails.
		waitFor("hint", () -> text(R.id.hint_text).equals(string(R.string.hint_start)));
		assertEquals(View.VISIBLE, view(R.id.mode_3d_button).getVisibility());
	}

	@Test
	public void settingsToggleAtOnceAndAreReadBackOnTheNextStart() throws Exception {
		launch();
		XButton clickSound = view(R.id.s_click_sound_button);
		XButton prompt = view(R.id.s_prompt_button);
		XButton alwaysOn = view(R.id.allways_on_button);
		// A fresh start with nothing saved has the click sound on.
		assertEquals(1, clickSound.value);
		click(clickSound);
		click(prompt);
		// After three taps the keep-screen-on flag is off; getCount then checks that repeated taps
		// keep a single row rather than adding one per tap.
		click(alwaysOn);
		click(alwaysOn);
		click(alwaysOn);
		assertEquals(0, clickSound.value);
		assertEquals(0, prompt.value);
		assertEquals(0, activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DatabaseHelper database = new DatabaseHelper(activity);
		assertEquals(1, database.getCount("allwaysOn"));
		assertEquals("0", database.querySingle("allwaysOn"));

		// The first activity is destroyed by hand; the @After cleanup only closes the controller
		// of the second launch.
		controller.pause().stop().destroy();
		launch();
		assertEquals(0, ((XButton) view(R.id.s_click_sound_button)).value);
		assertEquals(0, ((XButton) view(R.id.s_prompt_button)).value);
		assertEquals(0, ((XButton) view(R.id.allways_on_button)).value);
	}

	@Test
	public void menuLeadsToEachScreenAndBackReturns() throws Exception {
		launch();
		// Auto needs a connected chair: the tap opens the device list instead.
		click(R.id.auto_button);
		assertEquals(View.INVISIBLE, view(R.id.auto_layout).getVisibility());
		assertEquals(string(R.string.status_not_connected), status());

		// Connects and starts the chair, so Auto and the other screens open instead of the device
		// list.
		powerOn();
		int[][] screens = { { R.id.auto_button, R.id.auto_layout, R.id.a_back_button },
				{ R.id.manual_button, R.id.manual_layout, R.id.m_back_button },
				{ R.id.setting_button, R.id.setting_layout, R.id.s_back_button },
				{ R.id.about_button, R.id.about_layout, R.id.ab_back_button } };
		for (int[] screen : screens) {
			click(screen[0]);
			// Gives the timer and the main looper's clock 400 ms, so the screen switch settles
			// before visibility is read.
			run(400);
			assertEquals(View.VISIBLE, view(screen[1]).getVisibility());
			assertEquals(View.INVISIBLE, view(R.id.menu_layout).getVisibility());
			click(screen[2]);
			run(400);
			assertEquals(View.VISIBLE, view(R.id.menu_layout).getVisibility());
			assertEquals(View.INVISIBLE, view(screen[1]).getVisibility());
		}

		click(R.id.manual_button);
		run(400);
		// The hardware back key on a screen returns to the menu, as that screen's own back button
		// does.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		run(400);
		assertEquals(View.VISIBLE, view(R.id.menu_layout).getVisibility());
	}

	@Test
	public void backKeyOnTheMenuAsksToExitAndOkCloses() throws Exception {
		launch();
		run(200);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// A tap on OK must finish the activity; the run afterwards lets the work it posts take
		// place.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsItsTextAndTheLinkOpensTheWebPage() throws Exception {
		launch();
		assertTrue(text(R.id.textView_about).length() > 0);
		// No '<' shows that markup in the about text was rendered, not shown raw.
		assertFalse(text(R.id.textView_about).contains("<"));
		click(R.id.h_about_button);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.vendor.example", intent.getDataString());

		// A device without that browser opens the page in the one it has.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, startActivity fails unless some activity resolves the intent,
		// so a browser that accepts http VIEW intents is registered.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.Browser");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
		click(R.id.h_about_button);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.vendor.example", intent.getDataString());
		// A null component shows the retry is an implicit intent, which the package manager
		// resolves to the registered browser.
		assertNull(intent.getComponent());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageViewWithoutImageDrawsNothing() {
		// NATIVE graphics gives real pixels; a new ARGB bitmap is all zero, so a zero pixel after
		// draw means nothing was painted.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		ImageViewFiltered view = new ImageViewFiltered(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 10, 10);
		view.draw(new Canvas(bitmap));
		assertEquals(0, bitmap.getPixel(5, 5));
	}
}
