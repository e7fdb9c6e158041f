/*
 * Stand-in for BlePermissionUtil, a library of the app's maker that no package registry serves.
 * A small working replacement, written from the app's calls, with only the members it uses: it
 * checks the runtime permissions that classic Bluetooth and discovery need on the running SDK,
 * asks for the missing ones, asks to turn Bluetooth on (request code 2), and answers the callback.
 */
package com.rotai.xz.blepermission;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class BlePermissionUtil {
	private static final int REQUEST_PERMISSIONS = 1;
	/** The activity answers this request too: it sets up the chat service when Bluetooth is on. */
	private static final int REQUEST_ENABLE_BT = 2;

	public interface BlePermissionCallBack {
		void onPermissionOK();

		void onPermissionFail();
	}

	private final Activity activity;
	private BlePermissionCallBack callBack;

	public BlePermissionUtil(Activity activity) {
		this.activity = activity;
	}

	public void check(BlePermissionCallBack callBack) {
		this.callBack = callBack;
		String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? new String[] { Manifest.permission.BLUETOOTH_SCAN,
						Manifest.permission.BLUETOOTH_CONNECT,
						Manifest.permission.ACCESS_FINE_LOCATION }
				: new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
		List<String> missing = new ArrayList<String>();
		for (String permission : needed) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			checkBluetoothOn();
		} else {
			activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		if (requestCode != REQUEST_PERMISSIONS || callBack == null)
			return;
		// An empty result means the request was cancelled.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			checkBluetoothOn();
		} else {
			callBack.onPermissionFail();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_ENABLE_BT || callBack == null)
			return;
		if (resultCode == Activity.RESULT_OK) {
			callBack.onPermissionOK();
		} else {
			callBack.onPermissionFail();
		}
	}

	private void checkBluetoothOn() {
		BluetoothManager manager = (BluetoothManager) activity
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null) {
			callBack.onPermissionFail();
		} else if (adapter.isEnabled()) {
			callBack.onPermissionOK();
		} else {
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					REQUEST_ENABLE_BT);
		}
	}
}
