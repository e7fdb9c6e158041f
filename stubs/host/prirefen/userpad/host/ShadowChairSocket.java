/*
 * Part of the chair stand-in: a Robolectric shadow of BluetoothSocket whose streams are two plain
 * byte queues, with no thread-liveness checks. connect() hands their far ends to the MassageChair
 * at the socket's address, and fails when no chair answers there; close() ends both directions.
 */
package prirefen.userpad.host;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(BluetoothSocket.class)
public class ShadowChairSocket extends ShadowBluetoothSocket {
	volatile String address;
	private final BytePipe toChair = new BytePipe();
	private final BytePipe toApp = new BytePipe();
	private volatile boolean connected = false;

	@Implementation
	protected void connect() throws IOException {
		MassageChair chair = address == null ? null : MassageChair.at(address);
		if (chair == null)
			throw new IOException("no chair answers at " + address);
		connected = true;
		chair.attach(toChair, toApp);
	}

	@Implementation
	protected InputStream getInputStream() {
		return toApp.input;
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return toChair.output;
	}

	@Implementation
	protected boolean isConnected() {
		return connected;
	}

	@Implementation
	protected void close() {
		connected = false;
		toChair.close();
		toApp.close();
	}

	/** One direction of the link: what output writes, input reads; close ends both. */
	static final class BytePipe {
		private static final int END = -1;
		private final LinkedBlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();
		private volatile boolean closed = false;

		final InputStream input = new InputStream() {
			@Override
			public int read() throws IOException {
				try {
					int b = bytes.take();
					if (b == END) {
						bytes.offer(END);
						return -1;
					}
					return b;
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				if (length == 0)
					return 0;
				int b = read();
				if (b < 0)
					return -1;
				buffer[offset] = (byte) b;
				int count = 1;
				Integer next;
				while (count < length && (next = bytes.peek()) != null && next != END) {
					buffer[offset + count++] = (byte) (int) bytes.poll();
				}
				return count;
			}
		};

		final OutputStream output = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				if (closed)
					throw new IOException("link closed");
				bytes.offer(b & 0xff);
			}
		};

		void close() {
			closed = true;
			bytes.offer(END);
		}
	}
}
