/*
 * Tests of the firmware update: a file written to /sdcard/MassageChair.bin is sent by
 * ProgramManager over XMODEM to the simulated chair, and chair.firmware must equal it padded to
 * whole 128-byte packets with 0x1A. Other runs have the chair refuse packets or the end, cancel
 * the progress dialog, use a file that fails to read, leave the file out or skip connecting. Each
 * update starts from the program button and its confirm dialog, and the file and the directory the
 * test made are removed after each test.
 */
package prirefen.userpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The firmware update: the program button, XMODEM-CRC to the chair, its dialogs. */
public class ProgramTest extends UserPadTest {
	/**
	 * Ids of the dialogs the activity shows: progress while sending, then success.
	 */
	private static final int DIALOG_PROGRESS = 3;
	private static final int DIALOG_PROGRAM_SUCCESS = 4;
	private final File updateFile = new File("/sdcard/MassageChair.bin");

	@After
	public void removeUpdateFile() {
		updateFile.delete();
		updateFile.getParentFile().delete(); // only when the test made it and it is empty
	}

	private byte[] writeUpdateFile(int length) throws Exception {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
			data[i] = (byte) (i * 7 + 3);
		updateFile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(updateFile)) {
			out.write(data);
		}
		return data;
	}

	/** Settings > program, then OK in the dialog that asks. */
	private void confirmProgram() throws InterruptedException {
		click(R.id.program_button);
		// The latest dialog is the one asking to confirm the update; OK starts it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
	}

	private void updateSucceeds(byte[] data, int packets) throws InterruptedException {
		confirmProgram();
		// The progress dialog must already be shown before success is awaited.
		assertEquals(DIALOG_PROGRESS, (int) shadowOf(activity).getLastShownDialogId());
		waitFor("success dialog",
				() -> shadowOf(activity).getLastShownDialogId() == DIALOG_PROGRAM_SUCCESS);
		// 300 bytes need 3 packets, 384 bytes, so the last 84 are 0x1A; 256 bytes fill exactly 2
		// packets and get no padding.
		byte[] expected = Arrays.copyOf(data, packets * 128);
		Arrays.fill(expected, data.length, expected.length, (byte) 0x1a);
		assertArrayEquals(expected, chair.firmware.toByteArray());
	}

	@Test
	public void updateFileIsSentToTheChair() throws Exception {
		byte[] data = writeUpdateFile(300);
		launch();
		assertEquals("MassageChair", text(R.id.chairSerialNumber));
		connect();
		updateSucceeds(data, 3);
	}

	@Test
	public void packetRefusedByTheChairIsSentAgain() throws Exception {
		byte[] data = writeUpdateFile(300);
		launch();
		connect();
		// The chair refuses the first packets; the file must still arrive whole and in order.
		chair.noisyPackets = 2;
		updateSucceeds(data, 3);
	}

	@Test
	public void endRefusedByTheChairIsSentAgain() throws Exception {
		byte[] data = writeUpdateFile(300);
		launch();
		connect();
		chair.refusedEots = 1;
		updateSucceeds(data, 3);
	}

	@Test
	public void fileThatFailsToReadIsRefusedAndTheNextUpdateRuns() throws Exception {
		byte[] data = writeUpdateFile(300);
		launch();
		connect();
		ProgramManager pm = ProgramManager.getInstance();
		pm.init(new File("/proc/self/mem"), chatService()); // opens, but every read fails
		// startProgram reports the failed read with false.
		assertFalse(pm.startProgram());
		// A full update still succeeds after the failed one.
		updateSucceeds(data, 3);
	}

	@Test
	public void fileOfWholePacketsEndsWithoutAnEmptyPacket() throws Exception {
		byte[] data = writeUpdateFile(256);
		launch();
		connect();
		updateSucceeds(data, 2);
	}

	@Test
	public void cancelStopsTheUpdate() throws Exception {
		writeUpdateFile(300);
		launch();
		connect();
		confirmProgram();
		AlertDialog progress = (AlertDialog) shadowOf(activity).getDialogById(DIALOG_PROGRESS);
		// Cancelling keeps the success dialog from showing and leaves the chair with no bytes,
		// even after 1500 ms.
		progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(1500);
		assertEquals(string(R.string.programming_canceled), status());
		assertEquals(DIALOG_PROGRESS, (int) shadowOf(activity).getLastShownDialogId());
		assertEquals(0, chair.firmware.size());
	}

	@Test
	public void missingFileIsReported() throws Exception {
		launch();
		connect();
		confirmProgram();
		// With no update file the status reads file_not_found.
		assertEquals(string(R.string.file_not_found), status());
	}

	@Test
	public void updateNeedsAConnectedChair() throws Exception {
		writeUpdateFile(300);
		launch();
		// Without connect the update stops with the not-connected status.
		confirmProgram();
		assertEquals(string(R.string.status_not_connected), status());
	}
}
