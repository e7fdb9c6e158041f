package prirefen.userpad;

import java.util.Locale;

/**
 * One state of the chair, as its status frames report it.
 *
 * A status frame is framed like the app's commands: the header 0x83, one byte for each name in
 * FIELDS in that order (timeSecond takes two, its high seven bits first), then the checksum: the
 * low byte of the sum of all bytes before it, inverted and masked to 7 bits. Every byte after the
 * header is below 0x80, so the header always starts a frame.
 */
public class BluetoothTransfer {
	public static final int HEADER = 0x83;

	public static final String[] FIELDS = { "nChairRunState", "nMaunalSubMode",
			"nBackSubRunMode", "airBagPart", "bHasNoLegExtend", "nBuzzerMode", "bIsNewProc",
			"bIs3D", "bKeyWaistHeat", "nCurKneadKnockSpeed", "nKeyKneadWidth",
			"nKeySeatVibrateStrength", "airBagStrength", "nKeyBackLocate", "timeSecond",
			"bValveFlag", "bRollerEnable", "nRollerPWM", "airbagHand", "airbagNeck", "zeroLocate",
			"WalkMotorPosition", "bodyDetect", "bShoulderAdjust", "bDetectResult",
			"nFinalWalkMotorLocate", "nCurLegPadMotorState", "nCurBackPadMotorState",
			"bMP3_AD_Enable", "nAvrADResult", "n3DSkillMode", "n3DModeStrength", "airbagAuto",
			"airBagFunPartLeg", "airBagFunPartBackWaist", "airBagFunPartHandShoulder",
			"airBagFunPartSeat" };

	/** Header, one byte a field, the second byte of timeSecond, checksum. */
	public static final int FRAME_LENGTH = FIELDS.length + 3;

	public int nChairRunState;
	public int nMaunalSubMode;
	public int nBackSubRunMode;
	public int airBagPart;
	public int bHasNoLegExtend;
	public int nBuzzerMode;
	public int bIsNewProc;
	public int bIs3D;
	public int bKeyWaistHeat;
	public int nCurKneadKnockSpeed;
	public int nKeyKneadWidth;
	public int nKeySeatVibrateStrength;
	public int airBagStrength;
	public int nKeyBackLocate;
	public int timeSecond;
	public int bValveFlag;
	public int bRollerEnable;
	public int nRollerPWM;
	public int airbagHand;
	public int airbagNeck;
	public int zeroLocate;
	public int WalkMotorPosition;
	public int bodyDetect;
	public int bShoulderAdjust;
	public int bDetectResult;
	public int nFinalWalkMotorLocate;
	public int nCurLegPadMotorState;
	public int nCurBackPadMotorState;
	public int bMP3_AD_Enable;
	public int nAvrADResult;
	public int n3DSkillMode;
	public int n3DModeStrength;
	public int airbagAuto;
	public int airBagFunPartLeg;
	public int airBagFunPartBackWaist;
	public int airBagFunPartHandShoulder;
	public int airBagFunPartSeat;

	/** The frame this state came from, as hex, for the debug line. */
	public String inString = "";

	/**
	 * Reads one whole frame of FRAME_LENGTH bytes. Returns null when its checksum is wrong.
	 */
	public static BluetoothTransfer parse(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < FRAME_LENGTH - 1; i++) {
			sum += frame[i];
		}
		if ((frame[FRAME_LENGTH - 1] & 0xff) != (~sum & 0x7f)) {
			return null;
		}
		BluetoothTransfer state = new BluetoothTransfer();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < FRAME_LENGTH; i++) {
			text.append(String.format(Locale.US, "%02X ", frame[i] & 0xff));
		}
		state.inString = text.toString().trim();
		int index = 1;
		try {
			for (String name : FIELDS) {
				int value = frame[index++];
				if (name.equals("timeSecond")) {
					value = (value << 7) | frame[index++];
				}
				BluetoothTransfer.class.getField(name).setInt(state, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return state;
	}
}
