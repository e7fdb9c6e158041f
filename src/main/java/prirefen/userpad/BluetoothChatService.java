package prirefen.userpad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The classic Bluetooth (RFCOMM) link to the chair. connect runs on its own thread, then a reading
 * thread turns the chair's status frames into recievedState. Every change of state goes to
 * mHandler as message 1 with the state in arg1; message 4 asks to save the device once connected,
 * and message 5 with "toast" tells that connecting failed or the link was lost.
 *
 * While isProgramming is set, the bytes received outside status frames are queued for
 * ProgramManager's XMODEM transfer. XMODEM's replies are single bytes below 0x80, so they never
 * start a frame, and status frames that the chair sends before it takes the transfer can't be
 * mistaken for a reply.
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";

	// Serial port profile.
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// The states that getState reports. 1, listening, is never entered: the app only connects.
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_SAVE_DEVICE = 4;
	public static final int MESSAGE_TOAST = 5;

	/** How long getReceivedData waits for a byte before it gives up. */
	private static final long XMODEM_TIMEOUT_MS = 3000;
	/** What getReceivedData returns when no byte came: neither ACK nor NAK. */
	public static final int NO_DATA = -1;

	public Handler mHandler;
	/** The last state the chair reported; replaced, never changed, by the reading thread. */
	public volatile BluetoothTransfer recievedState = new BluetoothTransfer();
	/** The app's own copy: the buzzer mode to play, and what the refresh tick keeps. */
	public final BluetoothTransfer currentState = new BluetoothTransfer();
	/** Set by the refresh tick once it has taken recievedState; a new frame replaces it then. */
	public volatile boolean readFlg = true;
	public volatile boolean isProgramming = false;

	private final BluetoothAdapter mAdapter;
	private final LinkedBlockingQueue<Integer> xmodemData = new LinkedBlockingQueue<Integer>();
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public BluetoothChatService(Context context, Handler handler) {
		BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		Log.d(TAG, "setState " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket) throws IOException {
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
		mHandler.obtainMessage(MESSAGE_SAVE_DEVICE).sendToTarget();
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/** Writes to the chair; does nothing unless connected. */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	public void sendDataForXmodem(byte[] data) {
		write(data);
	}

	/**
	 * The next byte received while programming, waiting up to XMODEM_TIMEOUT_MS for it, else
	 * NO_DATA.
	 */
	public int getReceivedData() {
		try {
			Integer data = xmodemData.poll(XMODEM_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			return data == null ? NO_DATA : data;
		} catch (InterruptedException e) {
			return NO_DATA;
		}
	}

	public void clearReadBlock() {
		xmodemData.clear();
	}

	private void connectionFailed() {
		setState(STATE_NONE);
		mHandler.obtainMessage(MESSAGE_TOAST, "toast").sendToTarget();
	}

	private void connectionLost() {
		// The toast comes first, so the status that stays is "not connected".
		mHandler.obtainMessage(MESSAGE_TOAST, "toast").sendToTarget();
		synchronized (this) {
			mConnectedThread = null;
			setState(STATE_NONE);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;
		private volatile boolean canceled = false;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				// Discovery slows a connection down.
				if (mAdapter != null)
					mAdapter.cancelDiscovery();
				mmSocket.connect();
				synchronized (BluetoothChatService.this) {
					if (!canceled)
						connected(mmSocket);
				}
			} catch (IOException | SecurityException e) {
				Log.e(TAG, "connect failed", e);
				close(mmSocket);
				if (!canceled)
					connectionFailed();
			}
		}

		void cancel() {
			canceled = true;
			close(mmSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private volatile boolean canceled = false;
		private final byte[] frame = new byte[BluetoothTransfer.FRAME_LENGTH];
		private int framePos = 0;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mmSocket = socket;
			mmInStream = socket.getInputStream();
			mmOutStream = socket.getOutputStream();
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				while (true) {
					int bytes = mmInStream.read(buffer);
					if (bytes < 0)
						throw new IOException("end of stream");
					for (int i = 0; i < bytes; i++) {
						take(buffer[i] & 0xff);
					}
				}
			} catch (IOException e) {
				if (!canceled) {
					Log.e(TAG, "link lost", e);
					close(mmSocket);
					connectionLost();
				}
			}
		}

		/**
		 * Adds one byte to the frame under way; a header starts a new one. A byte outside a frame
		 * is an XMODEM reply while programming, and is dropped otherwise.
		 */
		private void take(int b) {
			if (b == BluetoothTransfer.HEADER) {
				framePos = 0;
			} else if (framePos == 0) {
				if (isProgramming)
					xmodemData.offer(b);
				return;
			} else if (b > 0x7f) {
				framePos = 0;
				return;
			}
			frame[framePos++] = (byte) b;
			if (framePos < frame.length)
				return;
			framePos = 0;
			BluetoothTransfer state = BluetoothTransfer.parse(frame);
			if (state == null) {
				Log.w(TAG, "frame dropped, checksum wrong");
				return;
			}
			if (state.nBuzzerMode != 0)
				currentState.nBuzzerMode = state.nBuzzerMode;
			if (readFlg) {
				recievedState = state;
				readFlg = false;
			}
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			canceled = true;
			close(mmSocket);
		}
	}

	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}
}
