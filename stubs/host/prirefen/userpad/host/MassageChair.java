/*
 * Stand-in for the massage chair, a device that can't be had here. Under Robolectric it sits on the
 * far end of the app's RFCOMM socket (ShadowChairSocket hands it the socket's other ends): it reads
 * the app's three-byte commands and checks their checksum, keeps a plain chair state with the few
 * changes that commands make, and sends status frames in the layout that BluetoothTransfer reads,
 * every FRAME_INTERVAL_MS and after each command. For a firmware update it is an XMODEM-CRC
 * receiver that keeps the data it got.
 */
package prirefen.userpad.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import prirefen.userpad.BluetoothTransfer;

public class MassageChair {
	private static final Map<String, MassageChair> CHAIRS = new ConcurrentHashMap<>();
	private static final int HEADER = 0x83;
	private static final int START_UPDATE = 'u';
	private static final int CRC_MODE = 'C';
	private static final int SOH = 0x01;
	private static final int EOT = 0x04;
	private static final int ACK = 0x06;
	private static final int NAK = 0x15;
	private static final int FRAME_INTERVAL_MS = 100;

	public final String address;
	/** What the chair reports; guarded by itself. */
	public final BluetoothTransfer state = new BluetoothTransfer();
	/** The ids of the valid commands received, in order. */
	public final List<Integer> commands = new CopyOnWriteArrayList<>();
	/** The data of the XMODEM packets received, each once. */
	public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	/** Garbles this many of the next packets received, as line noise would. */
	public volatile int noisyPackets = 0;
	/** Answers this many of the next EOTs with NAK, as receivers that make sure of the end do. */
	public volatile int refusedEots = 0;

	private volatile ShadowChairSocket.BytePipe fromApp;
	private volatile ShadowChairSocket.BytePipe toApp;
	private volatile boolean updating = false;

	/** A chair, switched off, that answers connections to this address. */
	public MassageChair(String address) {
		this.address = address;
		state.bIs3D = 1;
		CHAIRS.put(address, this);
	}

	static MassageChair at(String address) {
		return CHAIRS.get(address);
	}

	/** Takes the far ends of a socket that the app has just connected. */
	void attach(ShadowChairSocket.BytePipe fromApp, ShadowChairSocket.BytePipe toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		Thread reader = new Thread(() -> serve(fromApp.input, toApp.output), "chair " + address);
		reader.setDaemon(true);
		reader.start();
		Thread reporter = new Thread(() -> report(toApp.output), "chair frames " + address);
		reporter.setDaemon(true);
		reporter.start();
	}

	/** Drops the link, as when the chair goes out of range. */
	public void unplug() {
		fromApp.close();
		toApp.close();
	}

	private void report(OutputStream out) {
		try {
			while (true) {
				synchronized (out) {
					if (!updating)
						send(out, frame());
				}
				Thread.sleep(FRAME_INTERVAL_MS);
			}
		} catch (IOException | InterruptedException e) {
			// The link is gone.
		}
	}

	private void serve(InputStream in, OutputStream out) {
		try {
			for (int b = in.read(); b >= 0; b = in.read()) {
				if (b == HEADER) {
					int id = in.read();
					int check = in.read();
					if (check == (~(HEADER + id) & 0x7f)) {
						commands.add(id);
						apply(id);
						send(out, frame());
					}
				} else if (b == START_UPDATE) {
					receiveUpdate(in, out);
				}
			}
		} catch (IOException e) {
			// The link is gone.
		}
	}

	private void apply(int id) {
		synchronized (state) {
			state.nBuzzerMode = 1;
			if (id == 1) {
				state.nChairRunState = state.nChairRunState == 0 ? 2 : 0;
				state.timeSecond = state.nChairRunState == 0 ? 0 : 20 * 60;
			} else if (id >= 16 && id <= 21) {
				state.nBackSubRunMode = id - 15;
				state.nChairRunState = 2;
			} else if (id >= 32 && id <= 38 && id != 37) {
				// Knead, knock, shiatu, tap, knead-knock, music: the manual program.
				state.nMaunalSubMode = new int[] { 1, 2, 5, 4, 3, 0, 6 }[id - 32];
				state.nBackSubRunMode = 7;
				state.nChairRunState = 3;
			} else if (id == 39) {
				state.bKeyWaistHeat = 1 - state.bKeyWaistHeat;
			} else if (id == 40 || id == 41 || id == 42) {
				state.nKeyBackLocate = id == 42 ? 1 : id - 38;
			} else if (id >= 43 && id <= 45) {
				state.nKeyKneadWidth = id - 42;
			} else if (id >= 46 && id <= 51) {
				state.nCurKneadKnockSpeed = id - 45;
			} else if (id >= 52 && id <= 55) {
				state.nRollerPWM = id == 55 ? 0 : id - 51;
				state.bRollerEnable = state.nRollerPWM == 0 ? 0 : 1;
			} else if (id == 57 || id == 58) {
				state.n3DSkillMode = id - 56;
			} else if (id >= 59 && id <= 61) {
				state.zeroLocate = id - 59;
			} else if (id >= 64 && id <= 68) {
				if (id == 64)
					state.airBagFunPartLeg = 1 - state.airBagFunPartLeg;
				else if (id == 65)
					state.airBagFunPartHandShoulder = 1 - state.airBagFunPartHandShoulder;
				else if (id == 66)
					state.airBagFunPartBackWaist = 1 - state.airBagFunPartBackWaist;
				else if (id == 67)
					state.airBagFunPartSeat = 1 - state.airBagFunPartSeat;
				else
					state.airbagAuto = 1 - state.airbagAuto;
				state.airBagPart = state.airBagFunPartLeg | state.airBagFunPartHandShoulder
						| state.airBagFunPartBackWaist | state.airBagFunPartSeat | state.airbagAuto;
			} else if (id >= 69 && id <= 74) {
				state.airBagStrength = id == 74 ? 0 : id - 68;
			} else if (id >= 80 && id <= 82) {
				state.timeSecond = (id - 79) * 10 * 60;
			} else if (id >= 88 && id <= 92) {
				state.n3DModeStrength = id - 87;
			} else if (id == 112) {
				state.zeroLocate = state.zeroLocate == 0 ? 1 : 0;
			}
		}
	}

	/** A status frame of the state; a buzzer mode goes out in one frame only. */
	private byte[] frame() {
		byte[] frame = new byte[BluetoothTransfer.FRAME_LENGTH];
		frame[0] = (byte) HEADER;
		int i = 1;
		synchronized (state) {
			try {
				for (String field : BluetoothTransfer.FIELDS) {
					int value = BluetoothTransfer.class.getField(field).getInt(state);
					if (field.equals("timeSecond"))
						frame[i++] = (byte) ((value >> 7) & 0x7f);
					frame[i++] = (byte) (value & 0x7f);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			state.nBuzzerMode = 0;
		}
		int sum = 0;
		for (int j = 0; j < i; j++)
			sum += frame[j];
		frame[i] = (byte) (~sum & 0x7f);
		return frame;
	}

	private void receiveUpdate(InputStream in, OutputStream out) throws IOException {
		synchronized (out) {
			// No status frame follows the answer to the start request.
			updating = true;
			send(out, new byte[] { CRC_MODE });
		}
		int expected = 1;
		byte[] packet = new byte[132];
		for (int b = in.read(); b >= 0; b = in.read()) {
			if (b == EOT && refusedEots > 0) {
				refusedEots--;
				send(out, new byte[] { NAK });
				continue;
			}
			if (b == EOT) {
				send(out, new byte[] { ACK });
				updating = false;
				return;
			}
			if (b != SOH)
				continue;
			for (int i = 0; i < packet.length; i++)
				packet[i] = (byte) in.read();
			if (noisyPackets > 0) {
				noisyPackets--;
				packet[2] ^= 0x55;
			}
			int sequence = packet[0] & 0xff;
			int crc = ((packet[130] & 0xff) << 8) | (packet[131] & 0xff);
			boolean good = sequence + (packet[1] & 0xff) == 255 && crc == crc16(packet, 2, 128);
			if (good && sequence == (expected & 0xff)) {
				firmware.write(packet, 2, 128);
				expected++;
			}
			send(out, new byte[] { (byte) (good ? ACK : NAK) });
		}
	}

	/** CRC-16-CCITT as XMODEM-CRC uses it: polynomial 0x1021, starting at 0. */
	private static int crc16(byte[] data, int offset, int length) {
		int crc = 0;
		for (int i = offset; i < offset + length; i++) {
			crc ^= (data[i] & 0xff) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
		}
		return crc;
	}

	private void send(OutputStream out, byte[] bytes) throws IOException {
		synchronized (out) {
			out.write(bytes);
			out.flush();
		}
	}
}
