/*
 * Tests of what buttons send to the simulated chair and how they answer the state it reports. Sent
 * ids are read from chair.commands, which the chair fills only with commands whose checksum is
 * right. The tests cover power, ids a chair that is off still takes, hold buttons that send one id
 * on press and another on release, pop-over rows and their refusal rules in
 * XButton.delegate.popOverClick, and buzzer and voice sounds. Sounds are checked through the
 * SoundPool shadow of the activity's SoundManager.
 */
package prirefen.userpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.Arrays;

/** Buttons to the chair: commands, hold buttons, pop-overs and the buzzer. */
public class CommandTest extends UserPadTest {

	@Test
	public void powerSendsItsCommandAndTheChairTurnsOn() throws Exception {
		launch();
		connect();
		click(R.id.power_button);
		// The chair takes a command only when its checksum is right: 83 01 7B.
		waitFor("power received", () -> chair.commands.contains(1));
		waitFor("power masks gone",
				() -> view(R.id.power_mask_view).getVisibility() == View.INVISIBLE);
		// recievedState is read directly: after power the chair reports run state 2.
		assertEquals(2, chatService().recievedState.nChairRunState);
	}

	@Test
	public void chairThatIsOffRefusesAllButTheAllowedIds() throws Exception {
		launch();
		connect();
		// Recover is refused while the chair is off, and the status asks to power on; the three
		// ids clicked below go through anyway.
		click(R.id.recover_button);
		assertEquals(string(R.string.try_power_on), status());
		click(R.id.back_up_button);
		click(R.id.menu_zero_button);
		click(R.id.shoulder_up_button);
		waitFor("allowed ids received", () -> chair.commands.size() >= 3);
		run(200);
		// The exact list shows that recover sent nothing and that the refused clicks added no
		// other id; run(200) leaves time for late commands.
		assertEquals(Arrays.asList(100, 101, 112), chair.commands);
		assertEquals(string(R.string.try_power_on), status());
	}

	@Test
	public void holdButtonSendsOneIdOnPressAndAnotherOnRelease() throws Exception {
		launch();
		connect();
		XButton legUp = view(R.id.leg_up_button);
		// Pressing sends 104; the release check then expects exactly 104 and 105, in that order.
		press(legUp);
		waitFor("press received", () -> chair.commands.equals(Arrays.asList(104)));
		release(legUp);
		waitFor("release received", () -> chair.commands.equals(Arrays.asList(104, 105)));

		// Sliding off the button releases it once; lifting outside sends nothing more.
		XButton backDown = view(R.id.back_down_button);
		press(backDown);
		// The move and up events go to back_layout at x = -10, outside the button: the move
		// releases it once with 103, and the up adds nothing.
		View area = backDown.findViewById(R.id.back_layout);
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, -10, 0, 0);
			area.dispatchTouchEvent(event);
			event.recycle();
		}
		run(300);
		assertEquals(Arrays.asList(104, 105, 102, 103), chair.commands);
	}

	@Test
	public void popOverSendsThePickedIdLightsItAndCloses() throws Exception {
		launch();
		powerOn();
		XButton roller = view(R.id.a_roller_button);
		click(roller);
		View popWindow = ((ViewGroup) view(R.id.mask_view)).getChildAt(0);
		assertEquals(View.VISIBLE, popWindow.getVisibility());
		// The roller's pop-over row holds four buttons; the one at index 2 sends 53 and lights
		// itself with value 1.
		assertEquals(4, roller.buttonGroup.size());

		XButton second = roller.buttonGroup.get(2);
		click(second);
		assertEquals(View.INVISIBLE, popWindow.getVisibility());
		assertEquals(1, second.value);
		waitFor("roller id received", () -> chair.commands.contains(53));
		// The roller's own value comes from what the chair reports after the command, so it is
		// polled.
		waitFor("roller shown", () -> roller.value == 2);

		// A touch outside the row closes it again.
		click(roller);
		assertEquals(View.VISIBLE, popWindow.getVisibility());
		// The first outside touch comes after a 100 ms wait; the second comes right after
		// reopening, with no wait.
		run(100);
		MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		popWindow.dispatchTouchEvent(outside);
		assertEquals(View.INVISIBLE, popWindow.getVisibility());
		// And so does the next one, after it opens again.
		click(roller);
		assertEquals(View.VISIBLE, popWindow.getVisibility());
		popWindow.dispatchTouchEvent(outside);
		assertEquals(View.INVISIBLE, popWindow.getVisibility());
	}

	@Test
	public void popOverClickRefusesTheRowInTheListedChairStates() throws Exception {
		launch();
		// One delegate serves every XButton, so it is read from the static field and asked
		// directly.
		XButtonDelegate delegate = XButton.delegate;
		XButton velocity = view(R.id.m_velocity_button);
		XButton extend = view(R.id.m_extend_button);
		XButton part = view(R.id.m_part_button);
		XButton airbag = view(R.id.m_airbag_strength_button);
		XButton time = view(R.id.s_time_setting_button);
		XButton roller = view(R.id.a_roller_button);
		// Not connected: every row is refused.
		assertEquals(1, delegate.popOverClick(roller));

		// After power on the chair reports run state 2, an automatic program.
		powerOn();
		// Run state 2, an automatic program: no manual settings, the rest opens.
		assertEquals(1, delegate.popOverClick(velocity));
		assertEquals(1, delegate.popOverClick(extend));
		assertEquals(1, delegate.popOverClick(part));
		assertEquals(0, delegate.popOverClick(roller));
		assertEquals(0, delegate.popOverClick(time));

		// Manual program with knead: width is refused, speed and part open.
		chairReports(s -> {
			s.nChairRunState = 3;
			s.nBackSubRunMode = 7;
			s.nMaunalSubMode = 1;
		});
		// Fields set before the refusal checks change which rows open: here manual sub mode 1
		// refuses width.
		assertEquals(1, delegate.popOverClick(extend));
		assertEquals(0, delegate.popOverClick(velocity));
		assertEquals(0, delegate.popOverClick(part));
		// No air bag part chosen: no strength.
		assertEquals(1, delegate.popOverClick(airbag));

		// Shiatu: no speed; air bag part chosen: strength opens.
		chairReports(s -> {
			s.nMaunalSubMode = 5;
			s.airBagPart = 1;
		});
		assertEquals(1, delegate.popOverClick(velocity));
		assertEquals(0, delegate.popOverClick(extend));
		assertEquals(0, delegate.popOverClick(airbag));

		// Settling: no time setting.
		chairReports(s -> s.nChairRunState = 1);
		// Run state 1 refuses the time setting that run state 2 allowed above.
		assertEquals(1, delegate.popOverClick(time));
	}

	@Test
	public void buzzerModePlaysItsBeep() throws Exception {
		launch();
		connect();
		// take copies a nonzero buzzer mode into currentState; the 0 checked after b3 plays shows
		// the mode was cleared once played.
		chairReports(s -> s.nBuzzerMode = 3);
		waitFor("b3 played", () -> shadowOf(soundPool()).wasResourcePlayed(R.raw.b3));
		assertEquals(0, chatService().currentState.nBuzzerMode);

		// Power then plays b1 exactly twice and never b2.
		click(R.id.power_button);
		waitFor("b1 played twice",
				() -> shadowOf(soundPool()).getResourcePlaybacks(R.raw.b1).size() == 2);
		assertTrue(!shadowOf(soundPool()).wasResourcePlayed(R.raw.b2));
	}

	@Test
	public void pauseAndStartHaveTheirOwnVoiceHints() throws Exception {
		launch();
		SoundManager sounds = (SoundManager) field("soundManager");
		assertEquals(SoundManager.ZANTING, (int) sounds.voiceMap.get("暂停"));
		assertEquals(SoundManager.QIDONG, (int) sounds.voiceMap.get("启动"));
	}

	/**
	 * The pool is read from the activity's soundManager through field, so the shadow sees every
	 * play.
	 */
	private android.media.SoundPool soundPool() {
		return ((SoundManager) field("soundManager")).mSoundPool;
	}
}
