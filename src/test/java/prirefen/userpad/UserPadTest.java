package prirefen.userpad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import prirefen.userpad.host.MassageChair;
import prirefen.userpad.host.ShadowChairDevice;
import prirefen.userpad.host.ShadowChairSocket;
import prirefen.userpad.host.StartUserPad;

/**
 * The app as the start joins it: permissions granted, the chair stand-in paired, the activity
 * opened from its launcher intent. Helpers touch the screen as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi",
		shadows = { ShadowChairDevice.class, ShadowChairSocket.class })
public abstract class UserPadTest {
	protected MassageChair chair;
	protected ActivityController<AndroidUserPadV3Activity> controller;
	protected AndroidUserPadV3Activity activity;

	@Before
	public void pairChair() {
		chair = StartUserPad.pairChair();
	}

	@After
	public void closeApp() throws InterruptedException {
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
		// The timer may post one more tick after the pause: it runs here, not in the next test.
		if (controller != null) {
			activity.myTimer.join();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected void launch() {
		controller = StartUserPad.launch();
		activity = controller.get();
	}

	protected void run(long millis) throws InterruptedException {
		StartUserPad.runTimer(millis);
	}

	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
			run(20);
		assertTrue(what, condition.getAsBoolean());
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected String status() {
		return text(R.id.connect_text);
	}

	protected String string(int id) {
		return activity.getString(id);
	}

	protected void press(XButton button) {
		touch(button, MotionEvent.ACTION_DOWN);
	}

	protected void release(XButton button) {
		touch(button, MotionEvent.ACTION_UP);
	}

	protected void click(XButton button) {
		press(button);
		release(button);
	}

	protected void click(int id) {
		click((XButton) view(id));
	}

	private void touch(XButton button, int action) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		button.findViewById(R.id.back_layout).dispatchTouchEvent(event);
		event.recycle();
	}

	/** The activity's chat service, which it keeps to itself; null until it is set up. */
	protected BluetoothChatService chatService() {
		return (BluetoothChatService) field("mChatService");
	}

	protected Object field(String name) {
		try {
			java.lang.reflect.Field field = AndroidUserPadV3Activity.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Changes what the chair reports and waits until the app has taken a frame of it. */
	protected void chairReports(java.util.function.Consumer<BluetoothTransfer> change)
			throws InterruptedException {
		synchronized (chair.state) {
			change.accept(chair.state);
		}
		waitFor("chair state received", () -> {
			synchronized (chair.state) {
				BluetoothTransfer received = chatService().recievedState;
				try {
					for (String name : BluetoothTransfer.FIELDS) {
						java.lang.reflect.Field field = BluetoothTransfer.class.getField(name);
						if (!name.equals("nBuzzerMode")
								&& field.getInt(received) != field.getInt(chair.state))
							return false;
					}
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				return true;
			}
		});
	}

	/** The device list, opened from Settings > Bluetooth. */
	protected ListView openDeviceList() {
		click(R.id.s_bluetooth_button);
		return find(view(R.id.mask_view), ListView.class);
	}

	protected static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected String connectedStatus() {
		return StartUserPad.CHAIR_NAME + "\n " + string(R.string.status_connected);
	}

	/**
	 * Taps the chair in the device list and waits for the link. The tap waits for the reconnect
	 * that every start tries after about a second, which would replace a link made before it.
	 */
	protected void connect() throws InterruptedException {
		waitFor("start reconnect tried", () -> !(Boolean) field("reConnect"));
		tapRow(openDeviceList(), 0);
		waitFor("connected", () -> status().equals(connectedStatus()));
	}

	/** Connects and turns the chair on, then waits until the screen shows it running. */
	protected void powerOn() throws InterruptedException {
		connect();
		click(R.id.power_button);
		waitFor("power masks gone",
				() -> view(R.id.power_mask_view).getVisibility() == View.INVISIBLE);
	}
}
