/*
 * Tests of the chair's status frames: parsing a hand-built frame through BluetoothTransfer.parse,
 * then checking through the running app what the refresh tick shows. The app tests press buttons
 * or use chairReports, whose lambda edits a BluetoothTransfer's fields, then check button values,
 * the time text, the debug line, stored preferences and the screen shown after the chair stops.
 * waitFor is needed because frames arrive on the reading thread, and the tick takes recievedState
 * only when readFlg is set.
 */
package prirefen.userpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The chair's status frames and what the refresh tick shows of them. */
public class ChairStateTest extends UserPadTest {

	@Test
	public void statusFrameIsReadAndAWrongChecksumDropsIt() {
		// Every byte left at zero parses as 0, which the airbagAuto check below relies on.
		byte[] frame = new byte[BluetoothTransfer.FRAME_LENGTH];
		frame[0] = (byte) 0x83;
		frame[1] = 2; // nChairRunState
		frame[3] = 7; // nBackSubRunMode
		// Every field before timeSecond takes one byte, so its index in FIELDS plus one for the
		// header is the offset of its high byte.
		int time = 1 + java.util.Arrays.asList(BluetoothTransfer.FIELDS).indexOf("timeSecond");
		frame[time] = 9; // 9 * 128 + 48 = 1200 s
		frame[time + 1] = 48;
		frame[frame.length - 2] = 1; // airBagFunPartSeat, the last field
		// parse sums signed bytes, and this loop does the same, so 0x83 counts as -125:
		// -125+2+7+9+48+1 = -58, and ~(-58) & 0x7f = 57 is the checksum.
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++)
			sum += frame[i];
		frame[frame.length - 1] = (byte) (~sum & 0x7f);

		BluetoothTransfer state = BluetoothTransfer.parse(frame);
		assertNotNull(state);
		assertEquals(2, state.nChairRunState);
		assertEquals(7, state.nBackSubRunMode);
		assertEquals(1200, state.timeSecond);
		assertEquals(1, state.airBagFunPartSeat);
		assertEquals(0, state.airbagAuto);
		// inString is upper-case hex, two digits a byte, separated by spaces and starting with the
		// header.
		assertTrue(state.inString.startsWith("83 02 00 07"));

		// Flipping the low bit makes the checksum 56 instead of 57, so parse returns null.
		frame[frame.length - 1] ^= 1;
		assertNull(BluetoothTransfer.parse(frame));
	}

	@Test
	public void tickShowsTheChairsState() throws Exception {
		launch();
		powerOn();
		click(R.id.relax_button);
		// The refresh waits a little after a press, then shows what the chair reports.
		waitFor("time shown", () -> text(R.id.timeView).equals("20" + string(R.string.time_text)));
		waitFor("relax lit", () -> ((XButton) view(R.id.a_relax_button)).value == 1);
		assertEquals(1, ((XButton) view(R.id.relax_button)).value);
		assertEquals(0, ((XButton) view(R.id.recover_button)).value);
		assertEquals(1, ((XButton) view(R.id.power_button)).value);

		click(R.id.m_knock_button);
		click(R.id.m_heat_button);
		waitFor("knock lit", () -> ((XButton) view(R.id.m_knock_button)).value == 1);
		waitFor("heat lit", () -> ((XButton) view(R.id.m_heat_button)).value == 1);
		assertEquals(0, ((XButton) view(R.id.m_knead_button)).value);
		chairReports(s -> {
			s.nCurKneadKnockSpeed = 4;
			s.nKeyKneadWidth = 1;
			s.timeSecond = 125;
		});
		// Button values aren't the raw fields: speed 4 shows as 3 and width 1 as 2.
		waitFor("speed shown", () -> ((XButton) view(R.id.m_velocity_button)).value == 3);
		assertEquals(2, ((XButton) view(R.id.m_extend_button)).value);
		// 125 seconds shows as 3, not the 2 that whole minutes cut down would give.
		assertEquals("3" + string(R.string.time_text), text(R.id.timeView));
		// The debug line carries the hex of the last state the tick took.
		assertTrue(text(R.id.debug_text).contains(chatService().recievedState.inString));
	}

	@Test
	public void chairFlagsAreStoredAndSwapTheButtons() throws Exception {
		launch();
		connect();
		android.content.SharedPreferences preferences = RuntimeEnvironment.getApplication()
				.getSharedPreferences("massage.prefer.xml", 0);
		// The flags are stored by the tick, not at connect, so the test waits for Enable3D to turn
		// true.
		waitFor("3D stored", () -> preferences.getBoolean("Enable3D", false));
		assertEquals(View.VISIBLE, view(R.id.strength_3d_button).getVisibility());

		// bIs3D 0 must clear Enable3D and hide the 3D mode button; bIsNewProc 1 must set IsNewProc
		// and swap the lower body auto images.
		chairReports(s -> {
			s.bIs3D = 0;
			s.bIsNewProc = 1;
		});
		waitFor("new program set stored", () -> preferences.getBoolean("IsNewProc", false));
		waitFor("3D hidden", () -> view(R.id.mode_3d_button).getVisibility() == View.GONE);
		assertEquals(false, preferences.getBoolean("Enable3D", true));
		assertEquals(R.drawable.a1k101,
				(int) ((XButton) view(R.id.lower_body_auto_button)).imageGroup.get(0));
		assertEquals(R.drawable.a2g102,
				(int) ((XButton) view(R.id.a_lower_body_auto_button)).imageGroup.get(1));
	}

	@Test
	public void stoppedChairSendsAutoBackToTheMenu() throws Exception {
		launch();
		powerOn();
		click(R.id.auto_button);
		run(400);
		assertEquals(View.VISIBLE, view(R.id.auto_layout).getVisibility());
		// Power stops the running program; the app must return from the auto layout to the menu
		// and show the power mask and start hint again.
		click(R.id.power_button);
		waitFor("back on the menu",
				() -> view(R.id.menu_layout).getVisibility() == View.VISIBLE
						&& view(R.id.auto_layout).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, view(R.id.power_mask_view).getVisibility());
		assertEquals(string(R.string.hint_start), text(R.id.hint_text));
	}
}
