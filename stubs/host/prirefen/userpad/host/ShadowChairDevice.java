/*
 * Part of the chair stand-in: a Robolectric shadow of BluetoothDevice whose RFCOMM socket leads to
 * the MassageChair paired under the device's address. It keeps the stock shadow's
 * BLUETOOTH_CONNECT check and hands out a fresh socket for every connection.
 */
package prirefen.userpad.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowChairDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		super.createRfcommSocketToServiceRecord(uuid);
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		((ShadowChairSocket) Shadow.extract(socket)).address = device.getAddress();
		return socket;
	}
}
