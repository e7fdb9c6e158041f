/*
 * The start. Android hosts the app; here Robolectric does, and this class plays the host's part and
 * no more: it grants the Bluetooth permissions that a user grants, with Bluetooth on pairs the chair
 * stand-in,
 * opens the app through the launcher intent of its manifest, lets the timer run a few seconds and
 * writes a screenshot of the screen to target/userpad.png. It asserts nothing; the README's start
 * command runs it, and the default test run leaves it out.
 */
package prirefen.userpad.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

import prirefen.userpad.AndroidUserPadV3Activity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi",
		shadows = { ShadowChairDevice.class, ShadowChairSocket.class })
public class StartUserPad {
	public static final String CHAIR_ADDRESS = "00:11:22:33:44:55";
	public static final String CHAIR_NAME = "Massage chair";

	@Test
	public void start() throws Exception {
		pairChair();
		Activity activity = launch().get();
		runTimer(3000);
		screenshot(activity, new File("target/userpad.png"));
	}

	/** Grants the permissions and pairs a chair stand-in, as the user does. */
	public static MassageChair pairChair() {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
		MassageChair chair = new MassageChair(CHAIR_ADDRESS);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(CHAIR_ADDRESS);
		shadowOf(device).setName(CHAIR_NAME);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter())
				.setBondedDevices(Collections.singleton(device));
		return chair;
	}

	/** Opens the app as the launcher does. */
	public static ActivityController<AndroidUserPadV3Activity> launch() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = application.getPackageManager()
				.getLaunchIntentForPackage(application.getPackageName());
		return Robolectric.buildActivity(AndroidUserPadV3Activity.class, intent).setup();
	}

	/**
	 * Lets MyTimer's ticks and the chair's frames reach the screen for this long, with the main
	 * looper's clock (animations) keeping pace.
	 */
	public static void runTimer(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
