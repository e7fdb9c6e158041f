/*
 * Robolectric tests of how the activity reaches the chair: answering the permission request,
 * asking to enable Bluetooth, listing paired and found devices, connecting, saving the device,
 * reconnecting after resume, and failing or losing the link. Each test launches the activity, acts
 * through shadows and clicks, and checks the status text, the hint, the chat service's state or
 * the saved record. Results that come from BluetoothChatService's connect and reading threads are
 * polled with waitFor rather than asserted at once. The device list is read back through
 * deviceList, the second child of mask_view.
 */
package prirefen.userpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import prirefen.userpad.host.StartUserPad;

/** Permissions, the device list and the link to the chair. */
public class BluetoothTest extends UserPadTest {

	@Test
	public void refusedPermissionLeavesTheAppWithoutChatService() throws Exception {
		// Denying these before launch makes the request the activity sends at launch fail; the
		// test below answers it by hand with every entry denied.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
				android.Manifest.permission.BLUETOOTH_CONNECT,
				android.Manifest.permission.BLUETOOTH_SCAN,
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		launch();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertNotNull("permissions requested", request);
		// One PERMISSION_DENIED for each requested permission, so the result array has the same
		// length as the permission array it answers.
		int[] denied = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				denied);
		run(300);
		// Without a chat service the tick shows no hint, and commands go nowhere.
		assertEquals("", text(R.id.hint_text));
		assertNull(chatService());
		// A mode, a command and a pop-over button say so instead.
		click(R.id.auto_button);
		click(R.id.power_button);
		click(R.id.a_roller_button);
		// Only the status after the last of the three clicks is checked here, that of the pop-over
		// button.
		assertEquals(string(R.string.status_not_connected), status());
	}

	@Test
	public void grantedPermissionCreatesChatService() throws Exception {
		launch();
		run(300);
		assertNotNull(chatService());
		// The can_connect hint appears only once a chat service exists, the opposite of the empty
		// hint in the denied case.
		assertEquals(string(R.string.can_connect), text(R.id.hint_text));
	}

	@Test
	public void enableBluetoothRequestSetsUpChatServiceWhenAccepted() throws Exception {
		// With the adapter disabled, launch sends the enable request rather than creating the chat
		// service.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		launch();
		ShadowActivity.IntentForResult request = shadowOf(activity)
				.getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// The request goes out with code 2, and no chat service exists until its result comes
		// back.
		assertEquals(2, request.requestCode);
		assertNull(chatService());
		// Accepting is delivered with the same intent, and the chat service exists right after it,
		// with no wait.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertNotNull(chatService());
	}

	@Test
	public void refusingToEnableBluetoothClosesTheApp() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		launch();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Cancelling the enable request finishes the activity.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceListShowsPairedAndFoundDevicesAndCancelHidesIt() throws Exception {
		launch();
		ListView list = openDeviceList();
		// Before any discovery the list holds one row: the paired chair, as its name, a newline
		// and its address.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(StartUserPad.CHAIR_NAME + "\n" + StartUserPad.CHAIR_ADDRESS,
				list.getAdapter().getItem(0));

		BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(found).setName("Other chair");
		// An ACTION_FOUND broadcast adds its device as the next row in the same
		// name-newline-address form; run(100) gives the broadcast time to arrive.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		run(100);
		assertEquals("Other chair\n66:77:88:99:AA:BB", list.getAdapter().getItem(1));

		// The cancel button is the Button found under mask_view, and pressing it hides the list.
		android.widget.Button cancel = find(view(R.id.mask_view), android.widget.Button.class);
		cancel.performClick();
		assertEquals(View.INVISIBLE, deviceList().getVisibility());
	}

	@Test
	public void deviceListSaysNonePairedWithoutBondedDevices() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		launch();
		ListView list = openDeviceList();
		assertEquals(string(R.string.none_paired), list.getAdapter().getItem(0));
		// The hint row is too short to be a device: tapping it does nothing.
		tapRow(list, 0);
		// connect sets STATE_CONNECTING before it returns, so a state still at STATE_NONE shows
		// that the hint row never started a connection.
		assertEquals(BluetoothChatService.STATE_NONE, chatService().getState());
	}

	@Test
	public void commandWhileDisconnectedOpensDeviceList() throws Exception {
		launch();
		// Power while not connected sends nothing: the status says so, the device list opens, and
		// the chair records no command.
		click(R.id.power_button);
		assertEquals(string(R.string.status_not_connected), status());
		assertEquals(View.VISIBLE, deviceList().getVisibility());
		assertTrue(chair.commands.isEmpty());
	}

	@Test
	public void tappingTheChairConnectsSavesItAndTappingAgainDisconnects() throws Exception {
		launch();
		ListView list = openDeviceList();
		tapRow(list, 0);
		// connect sets STATE_CONNECTING at once, so this status is checked right after the tap,
		// before the connect thread has finished.
		assertEquals(StartUserPad.CHAIR_NAME + "\n " + string(R.string.status_connecting),
				status());
		waitFor("connected", () -> status().equals(connectedStatus()));
		waitFor("device list faded out", () -> deviceList().getVisibility() == View.INVISIBLE);
		// MESSAGE_SAVE_DEVICE follows the connect; the saved name keeps the newline that separates
		// it from the address in the row.
		DatabaseHelper database = new DatabaseHelper(activity);
		assertEquals(StartUserPad.CHAIR_ADDRESS, database.querySingle("deviceAddress"));
		assertEquals(StartUserPad.CHAIR_NAME + "\n", database.querySingle("deviceName"));

		// Tapping the connected chair's row again ends the link, and the state returns to
		// STATE_NONE.
		tapRow(openDeviceList(), 0);
		waitFor("disconnected", () -> status().endsWith(string(R.string.status_not_connected)));
		assertEquals(BluetoothChatService.STATE_NONE, chatService().getState());
	}

	@Test
	public void savedChairIsReconnectedAfterPauseAndResume() throws Exception {
		launch();
		connect();
		tapRow(openDeviceList(), 0);
		waitFor("disconnected", () -> chatService().getState() == BluetoothChatService.STATE_NONE);
		// The chair was saved when it connected, so resuming connects to it again with no tap.
		controller.pause().resume();
		waitFor("reconnected", () -> status().equals(connectedStatus()));
	}

	@Test
	public void deviceWithoutChairIsUnableToConnect() throws Exception {
		// A bonded device other than the chair: the connection fails, connectionFailed sets
		// STATE_NONE and sends the toast, and the status reads unable_to_connect.
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(other).setName("Speaker");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(other));
		launch();
		tapRow(openDeviceList(), 0);
		waitFor("unable to connect", () -> status().equals(string(R.string.unable_to_connect)));
		assertEquals(BluetoothChatService.STATE_NONE, chatService().getState());
	}

	@Test
	public void lostLinkShowsNotConnected() throws Exception {
		launch();
		connect();
		// Unplugging ends the reading thread's stream; connectionLost sends the toast first and
		// then STATE_NONE, so the status ends as not connected.
		chair.unplug();
		waitFor("not connected", () -> status().endsWith(" " + string(R.string.status_not_connected)));
		assertEquals(BluetoothChatService.STATE_NONE, chatService().getState());
	}

	/**
	 * mask_view holds the pop-over window as its first child and the device list as its second.
	 */
	private View deviceList() {
		return ((android.view.ViewGroup) view(R.id.mask_view)).getChildAt(1);
	}
}
