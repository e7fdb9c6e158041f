/*
 * Runs a Bluetooth remote-control screen for a chair. onCreate wires XButtons to command ids,
 * BluetoothChatService carries the commands, and the state the chair sends back is shown on the
 * buttons. Presses pass through the static XButtonDelegate, which checks the connection and run
 * state and writes a three-byte frame through sendMessage. MyTimer is handed mHandler, and the
 * handler's case 8 is a periodic tick: it reads recievedState and currentState, plays buzzer
 * sounds, masks the screen while the chair is stopped and refreshes button images. Setting toggles
 * and the last device are kept in DatabaseHelper rows; the chair's 3D and program-set flags are
 * kept in shared preferences.
 */
package prirefen.userpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rotai.xz.blepermission.BlePermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AndroidUserPadV3Activity extends Activity  {
	// Debugging
	private static final String TAG = "AndroidUserPadV3Activity";
	/**
	 * Gates the debug logs in onActivityResult, onDestroy, onStop and the state-change case of
	 * mHandler; the other Log calls ignore it.
	 */
	private static final boolean D = true;

	/**
	 * mHandler holds this lock for the whole of handleMessage. Because it is public and static,
	 * other classes can take the same lock so that their work does not overlap a handler pass.
	 */
	public static final Object mhandlerLocker = new Object();
	private static final boolean mEnableMusic = false;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy. It appends devices found by
	 * discovery to the list shown in the device window.
	 */
	private BroadcastReceiver blueReceiver;

	/**
	 * Counts the ticks that got past the every-fourth-count gate in the periodic refresh; it is
	 * printed at the start of the debug text.
	 */
	private int refreshCount = 0;

	private static final boolean bEnableUpdate = false;
	/** all the variables about select device **/
	private String deviceAddress = null;
	/**
	 * Starts as "device". loadData replaces it with the saved "deviceName" row, and a tap in the
	 * device list replaces it again. It prefixes the connecting, connected and not-connected
	 * status texts.
	 */
	private String connectedDeviceName = "device";
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the services
	private BluetoothChatService mChatService = null;

	/**
	 * True between a STATE_CONNECTING message and the next connected or not-connected message. A
	 * list tap starts bluetoothConnect only while it is false, and each tick shows the connecting
	 * status again while it is true.
	 */
	private boolean blueToothConnecting = false;

	/**
	 * The layout now on screen: menu, auto, manual, setting or about. It stays null until the
	 * first layout change, and onKeyDown treats null the same as the menu layout, so an early key
	 * press goes to the exit dialog.
	 */
	View currentView;
	private SoundManager soundManager = new SoundManager();
	int backgroundDrawableId = 0;
	/**
	 * Settings as loaded from the database, where 1 means on and 0 means off. The default of 1
	 * holds when no row exists. onCreate passes them to SoundManager, to the window keep-screen-on
	 * flag and to the toggle buttons.
	 */
	int clickSound = 1;
	int beepSound = 1;
	int voiceSound = 1;
	int allwaysOn = 1;
	boolean isStoped = false;

	/**
	 * Set by the last connection-state message. onResume also sets it when it finds a connected
	 * service. onDestroy and the exit dialog clear it. The tick uses it to choose between the
	 * connect hint and the chair state.
	 */
	private boolean isConnected = false;

	/**
	 * Stops a second layout change from starting while a fade-in runs. The show*Layout methods set
	 * it, and the end listener of fadeInAnim clears it.
	 */
	private boolean isShowing = false;
	/**
	 * Set by onResume after it stops an idle service, provided a Bluetooth adapter exists. The
	 * first tick after runningPast passes 10 clears it and calls bluetoothConnect with the saved
	 * address.
	 */
	private boolean reConnect = false;
	/**
	 * Set when a volume key is passed on to the system, or when the exit dialog is cancelled. On
	 * the next tick adjustSound copies the music stream volume into SoundManager and clears the
	 * flag.
	 */
	private boolean soundAdujsted = false;

	/**
	 * Built the first time showDevicelistWindow runs and afterwards only shown or hidden. It is
	 * added to mask_view and consumes touches, so nothing behind it can be pressed while it is
	 * visible.
	 */
	RelativeLayout deviceListPopupWindow;
	View stoplayout;
	private String currentLan;
	/**
	 * The views that fadeInAnim and fadeOutAnim act on; their end listeners read and clear these
	 * fields. While currentfadeInAnimView is non-null, showView refuses to start another fade.
	 */
	View currentfadeInAnimView;
	View currentfadeOutAnimView;
	AlphaAnimation fadeInAnim;
	AlphaAnimation fadeOutAnim;

	AlphaAnimation dismissAnim;

	AlphaAnimation textFadeInAnim;
	AlphaAnimation textFadeOutAnim;

	/**
	 * Ids passed to showDialog and built in onCreateDialog. Android creates a managed dialog once
	 * per id and shows the same instance on later calls.
	 */
	private final static int DIALOG_YES_NO_MESSAGE = 1;
	private final static int PROGRAM_YES_NO_MESSAGE = 2;
	private final static int DIALOG_PROGRESS = 3;
	/**
	 * Assigned when the DIALOG_PROGRESS dialog is built. While programming is true, ticks copy the
	 * ProgramManager progress into it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * The display metrics from the resources. onCreate and showDevicelistWindow overwrite its
	 * density from the screen height before they inflate or size views.
	 */
	DisplayMetrics dMetrics;
	private DatabaseHelper databaseHelper;
	/**
	 * While myTimer.userOperationTimePast is 3 or less after a press, ticks stop before the button
	 * refresh. This keeps chair data from redrawing the buttons right after the user changes
	 * something.
	 */
	private static final int userOperationInterval = 3;
	/**
	 * Preferences file holding the two flags the chair reports: the program set and 3D support.
	 * onCreate reads them, and ticks rewrite them when a connected chair reports different values.
	 */
	private SharedPreferences pf;
	private static final String PREFER_XML_NAME = "massage.prefer.xml";
	private static final String PERFER_IS_NEW_PROC = "IsNewProc";
	private static final String PERFER_3D_SETTING = "Enable3D";
	/**
	 * Decides whether the two 3D buttons and power_mask_view1 are shown. It is read from
	 * preferences in onCreate and replaced when the chair's bIs3D flag changes.
	 */
	private boolean bIs3DMassageChair = true;
	/**
	 * Chooses between the "1xx" and "0xx" image pairs of the six auto-program buttons on both auto
	 * screens.
	 */
	private boolean bIsNewProc = false;
	private final boolean bCan3D = true;

	/**
	 * Created anew in each onStart. It also receives the permission results and the activity
	 * results passed on below.
	 */
	private BlePermissionUtil blePermissionUtil;
	/**
	 * Full-screen layer in mask_view that holds popLayout. Every PopOverController built in
	 * onCreate receives it together with popLayout. Its touch listener consumes touches, so the
	 * screen behind stays inert while a pop-over shows.
	 */
	private RelativeLayout popOutView;
	/**
	 * Inflated from pop_layout when popOutView is null, which is once per activity instance. Being
	 * static, the field keeps the layout from the latest instance.
	 */
	private static ViewGroup popLayout;
	/**
	 * True from a successful startProgram until a tick sees downloadProgramIsRun false or the user
	 * cancels in the progress dialog. While it is true, ticks return before any chair-state
	 * handling.
	 */
	private boolean programming = false;
	/**
	 * Model of the device window's list. showDevicelistWindow creates it once, then clears and
	 * refills it on each opening; the discovery receiver appends to it.
	 */
	ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private final static int DIALOG_PROGRAM_SUCCESS = 4;
	private final static int DIALOG_PROGRAM_FAILED = 5;
	private static final int MAX_PROGRESS = 100;

	/**
	 * Created on the first press of the music button and reused for later presses; onDestroy
	 * releases it.
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * First update file found by the start-up search. When none exists, it is left at the last
	 * path tried and hasFile stays false, which blocks programming.
	 */
	File updateFile = null;
	boolean hasFile = false;
	String chairSerialNumber;

	/**
	 * Replaced by initTimer in onCreate and again in each onResume. Code here stops a timer by
	 * setting its isRunningFlg to false.
	 */
	public MyTimer myTimer;

	/**
	 * The same object is stored in XButton.delegate, so buttons send commands, ask about pop-overs
	 * and play click sounds through this activity.
	 */
	static XButtonDelegate xButtonDelegate;
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "+ onCreate +");

		super.onCreate(savedInstanceState);

		dMetrics = this.getResources().getDisplayMetrics();

		// Replaces density with a value that grows with screen height: 800 pixels gives 1.632 and
		// 1280 gives 2.611. Layouts inflated next therefore scale with the height and not with the
		// device's own density.
		dMetrics.density = (float) (dMetrics.heightPixels * 0.00204);
		setContentView(R.layout.main);

		// Looks for an update image under three chair names. For each name it tries /sdcard before
		// /mnt/flash. The first file found sets hasFile and the name shown in chairSerialNumber;
		// otherwise the label keeps its layout text.
		List<String> listChairSn = new ArrayList<String>();
		listChairSn.add("RT8600");
		listChairSn.add("RT8600S");
		listChairSn.add("MassageChair");
		for (String sn:listChairSn) {
			String sdPath = "/sdcard/" + sn + ".bin";
			String msPath = "/mnt/flash/" + sn + ".bin";
			updateFile = new File(sdPath);
			if (updateFile != null && updateFile.exists()) {
				hasFile = true;
				chairSerialNumber = sn;
				break;
			}
			updateFile = new File(msPath);
			if (updateFile != null && updateFile.exists()) {
				hasFile = true;
				chairSerialNumber = sn;
				break;
			}
		}
		if (hasFile) {
			TextView textView = (TextView) this.findViewById(R.id.chairSerialNumber);
			textView.setText(chairSerialNumber);
		}
		// Starts ticks before onResume. onResume then stops this timer through its flag and starts
		// another one.
		initTimer();

		databaseHelper = new DatabaseHelper(this);

		// With no stored values both flags read false. A first run therefore hides the 3D buttons
		// and uses the "0xx" images until a connected chair reports otherwise.
		pf = getSharedPreferences(PREFER_XML_NAME, MODE_PRIVATE);
		bIsNewProc = pf.getBoolean(PERFER_IS_NEW_PROC, false);
		if (bCan3D)
			bIs3DMassageChair = pf.getBoolean(PERFER_3D_SETTING, false);

		if (bIs3DMassageChair) {
			this.findViewById(R.id.mode_3d_button).setVisibility(View.VISIBLE);
			this.findViewById(R.id.strength_3d_button).setVisibility(
					View.VISIBLE);
			this.findViewById(R.id.power_mask_view1).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.mode_3d_button).setVisibility(View.GONE);
			this.findViewById(R.id.strength_3d_button).setVisibility(View.GONE);
			this.findViewById(R.id.power_mask_view1).setVisibility(View.GONE);
		}

		// Sounds load off the main thread. BUZZER1 to BUZZER4 map to b1 to b4, and the buzzer
		// handling plays the first three. If one load throws, that id and the ones after it stay
		// unmapped.
		new Thread() {
			public void run() {
				// Makes the hardware volume keys change the music stream, which is the stream
				// adjustSound reads.
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				soundManager.init(AndroidUserPadV3Activity.this);
				SparseArray<Integer> soundIdArray = soundManager.soundIdArray;
				SoundPool mSoundPool = soundManager.mSoundPool;

				try {
					soundIdArray.put(SoundManager.BUZZER1,
							mSoundPool.load(AndroidUserPadV3Activity.this,
									R.raw.b1, 1));
					soundIdArray.put(SoundManager.BUZZER2,
							mSoundPool.load(AndroidUserPadV3Activity.this,
									R.raw.b2, 1));
					soundIdArray.put(SoundManager.BUZZER3,
							mSoundPool.load(AndroidUserPadV3Activity.this,
									R.raw.b3, 1));
					soundIdArray.put(SoundManager.BUZZER4,
							mSoundPool.load(AndroidUserPadV3Activity.this,
									R.raw.b4, 1));
				} catch (Exception e) {

				}

			};
		}.start();

		// Must run before the three flag checks below; without it they would see the defaults of 1
		// and turn every sound on.
		loadData();

		if (clickSound == 0) {
			soundManager.setSoundEnable(false);
		} else {
			soundManager.setSoundEnable(true);
		}

		if (beepSound == 0) {
			soundManager.setBeepEnable(false);
		} else {
			soundManager.setBeepEnable(true);
		}

		// Any value other than 0 keeps the screen on, matching the 0/1 values that the toggle
		// button saves.
		if (allwaysOn != 0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Fades for hint_text: in over 1800 ms and out over 800 ms. Ticks start them when
		// timeCount reaches 10 and 0.
		textFadeInAnim = new AlphaAnimation(0, 1);
		textFadeInAnim.setDuration(1800);
		textFadeOutAnim = new AlphaAnimation(1, 0);
		textFadeOutAnim.setDuration(800);

		// Fade-in of 300 ms used by showView. Its end listener makes the view visible, clears
		// currentfadeInAnimView and releases isShowing, which allows the next layout change.
		fadeInAnim = new AlphaAnimation(0, 1);
		fadeInAnim.setDuration(300);
		 fadeInAnim.setAnimationListener(new Animation.AnimationListener() { 
	        @Override  
	        public void onAnimationStart(Animation arg0) {  
	        }
	        @Override  
	        public void onAnimationRepeat(Animation arg0) {  
	        }

			@Override
			public void onAnimationEnd(Animation animation) {
				 currentfadeInAnimView.setVisibility(View.VISIBLE);
				 currentfadeInAnimView = null;
				 isShowing = false;
			} 
	    });  //结束监听	 
	    
		fadeOutAnim = new AlphaAnimation(1, 0);
		fadeOutAnim.setDuration(300);
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() { 
	        @Override  
	        public void onAnimationStart(Animation arg0) {  
	        }
	        @Override  
	        public void onAnimationRepeat(Animation arg0) {  
	        }

			@Override
			public void onAnimationEnd(Animation animation) {
				 currentfadeOutAnimView.setVisibility(View.INVISIBLE);
				 currentfadeOutAnimView = null;
			} 
	    });  //结束监听	
		
		// 800 ms fade applied to the device window when a connection is made; its listener hides
		// the window once the fade ends.
		dismissAnim = new AlphaAnimation(1, 0);
		dismissAnim.setDuration(800);
		dismissAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				deviceListPopupWindow.setVisibility(View.INVISIBLE);
			}
		}); // 结束监听

		// popOutView is null on a new instance, so this block runs once per onCreate. Density is
		// raised to heightPixels × 0.0021 (800 pixels gives 1.68) while pop_layout is inflated.
		// showDevicelistWindow sets it back to the 0.00204 scale.
		if (popOutView == null) {
			dMetrics.density = (float) (dMetrics.heightPixels * 0.0021);
			LayoutInflater popLayoutInflater = (LayoutInflater) this
				    .getSystemService(LAYOUT_INFLATER_SERVICE);
			popLayout = (ViewGroup) popLayoutInflater.inflate(
					R.layout.pop_layout, null);
			popOutView = new RelativeLayout(this);
			RelativeLayout.LayoutParams pop_outParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popOutView.setLayoutParams(pop_outParam);
			ViewGroup rl = (ViewGroup) this
					.findViewById(R.id.mask_view);
			// popOutView is added to mask_view before popLayout is put inside it, and it stays
			// hidden until a pop-over is shown.
			rl.addView(popOutView);
			popOutView.setVisibility(View.INVISIBLE);
			popOutView.addView(popLayout);
			// Returning true consumes every touch, so presses land on the pop-over content and not
			// on the buttons underneath.
			popOutView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}

		Display display = getWindowManager().getDefaultDisplay();

		// Built once per onCreate and stored in both XButton.delegate and the static field, so the
		// buttons of the newest instance call back into it.
		XButton.delegate = xButtonDelegate =  new XButtonDelegate() {

			@Override
			public void sendMessage(XButton sender) {
				Log.d("d", "sendMessage " + sender.messageId);
				// Nothing is sent while disconnected; checkConnect has already shown the status
				// and opened the device list.
				if (checkConnect() == false)
					return;
				// Buttons of type 5 (the hold buttons) do not reset the idle counter. Every other
				// send sets userOperationTimePast to 0, so the following ticks skip the button
				// refresh until it exceeds userOperationInterval.
				if (sender.xButtonType != 5)
					myTimer.userOperationTimePast = 0;

				boolean checkState = true;
				// These ids skip the run-state check: 1 is the power button, 100 to 107 are the
				// back and leg up/down ids, and 112 with 59 to 61 belong to the zero buttons and
				// their group; 96 to 99 are listed as well. Any other id is refused with the
				// power-on hint while the chair reports run state 0.
				if (sender.messageId == 1 || sender.messageId == 104
						|| sender.messageId == 105 || sender.messageId == 106
						|| sender.messageId == 107 || sender.messageId == 100
						|| sender.messageId == 101 || sender.messageId == 102
						|| sender.messageId == 103 || sender.messageId == 96
						|| sender.messageId == 97 || sender.messageId == 98
						|| sender.messageId == 99 || sender.messageId == 112
						|| sender.messageId == 59 || sender.messageId == 60
						|| sender.messageId == 61) {
					checkState = false;
				}

				// Check run state.
				if (checkState && mChatService.recievedState.nChairRunState == 0) {
					showStatus(getString(R.string.try_power_on));
					return;
				}
				// Frame of three bytes: 0x83, the message id and a 7-bit check value. For id 1,
				// 0x83 + 0x01 as a byte is 0x84, its complement is 0x7B and the mask keeps 0x7B,
				// giving 83 01 7B. For id 112 the frame is 83 70 0C.
				byte[] sd = new byte[3];
				sd[0] = (byte) 0x83;
				try {
					// The cast keeps the low eight bits, so ids above 127 become negative bytes;
					// for example, 200 becomes -56.
					sd[1] = (byte) (sender.messageId);
					sd[2] = (byte) ((~(byte) (sd[0] + sd[1])) & 0x7f);
				} catch (Exception e) {
					// An empty frame goes nowhere, because sendMessage writes only arrays that
					// hold at least one byte.
					sd = new byte[0];
				}

				// Calls the activity's own sendMessage(byte[]) and not this delegate method; the
				// qualified name avoids recursion.
				AndroidUserPadV3Activity.this.sendMessage(sd);
			}

			@Override
			public int popOverClick(XButton sender) {
				// The method returns 0 to let the button open its pop-over and 1 to refuse it.
				// Each rule below refuses one button in certain chair states.
				boolean popOverShow = true;
				// Refused first: the rules below read the chair state of the chat service.
				if (!checkConnect())
					return 1;

				// The time setting is refused while the chair is at run state 0 or 1, the same
				// states in which ticks set its value to 0.
				boolean isTouchTimeSetting = sender.getId() == R.id.s_time_setting_button
						&& mChatService.recievedState.nChairRunState <= 1;
				// Velocity is refused in manual sub-modes 5 and 6, the modes in which ticks dim it
				// to 0.4 alpha.
				boolean isTouchVelocity = sender.getId() == R.id.m_velocity_button
						&& (mChatService.recievedState.nMaunalSubMode == 5 || mChatService.recievedState.nMaunalSubMode == 6);
				// Extend, velocity and part form the group that the next rule checks.
				boolean isTouchPart = sender.getId() == R.id.m_extend_button
						|| sender.getId() == R.id.m_velocity_button
						|| sender.getId() == R.id.m_part_button;
				// The group is refused when the run state is 2, the back sub-mode is not 7, or the
				// manual sub-mode is 0. Example: run state 3, back mode 7 and manual mode 1 pass
				// here, though extend is still refused by nextCircle. Ticks dim the buttons in the
				// same states.
				boolean sendPart = (isTouchPart && (mChatService.recievedState.nChairRunState == 2
						|| mChatService.recievedState.nBackSubRunMode != 7 || mChatService.recievedState.nMaunalSubMode == 0));
				// Airbag strength is refused while the chair reports airBagPart 0.
				boolean airbagStrengthCheck = mChatService.recievedState.airBagPart == 0 && sender.getId() == R.id.m_airbag_strength_button;
				// Manual sub-modes 1, 3, 6 and 7 refuse the extend button, the same modes that dim
				// it in the tick.
				boolean nextCircle = mChatService.recievedState.nMaunalSubMode == 1 || mChatService.recievedState.nMaunalSubMode == 3
						|| mChatService.recievedState.nMaunalSubMode == 6 || mChatService.recievedState.nMaunalSubMode == 7;
				boolean extendCheck = (sender.getId() == R.id.m_extend_button && nextCircle);
				// Leg stretch and shrink are refused when the chair reports bHasNoLegExtend 1;
				// ticks dim both buttons in that case.
				boolean hasNoLegExtendCheck = mChatService.recievedState.bHasNoLegExtend == 1
						&& (sender.getId() == R.id.m_leg_strech_button || sender.getId() == R.id.m_leg_shrink_button);
				// A single matching rule is enough to refuse the pop-over.
				if (isTouchTimeSetting || isTouchVelocity
						|| sendPart || airbagStrengthCheck || extendCheck || hasNoLegExtendCheck) {
					popOverShow = false;
				}

				if (popOverShow) {
					return 0;
				} else {
					return 1;
				}
			}

			@Override
			public void playSound() {
				// Click sounds play only when SoundManager has sound enabled, which follows the
				// click-sound setting.
				soundManager.playClick();
			}
		};

		((TextView) findViewById(R.id.textView_about)).setText(Html
				.fromHtml(getResources().getString(R.string.about_info)));

		// 选择模式--自动
		XButton autoButton = (XButton) findViewById(R.id.auto_button);
		// The menu and navigation buttons below all get a type of 7 and an XButtonOnClickListener
		// instead of message ids.
		autoButton.xButtonType = 7;
		autoButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				// The auto and manual screens need a connected chair that is powered on. Run state
				// 0 shows the power-on hint and stays on the menu.
				if (checkConnect() == false)
					return;
				else if (mChatService.recievedState.nChairRunState == 0) {
					showStatus(getString(R.string.try_power_on));

				} else {
					showAutoLayout();
				}
			}
		});
		// 选择模式--手动
		XButton manualButton = (XButton) findViewById(R.id.manual_button);
		manualButton.xButtonType = 7;
		manualButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkConnect() == false)
					return;
				else if (mChatService.recievedState.nChairRunState == 0) {
					showStatus(getString(R.string.try_power_on));

				} else {
					showManualLayout();
				}

			}
		});
		// 选择模式--设置
		XButton settingButton = (XButton) findViewById(R.id.setting_button);
		settingButton.xButtonType = 7;
		settingButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings screen opens with or without a connection, so toggles and the
				// device list can be reached before connecting.
				showSettingLayout();
			}

		});

		// 选择模式--关于
		XButton aboutButton = (XButton) findViewById(R.id.about_button);
		aboutButton.xButtonType = 7;
		aboutButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				showAboutLayout();
			}
		});

		// Ticks show this mask while the chair is stopped. Because it consumes touches, the
		// controls under it cannot be pressed until the chair runs.
		findViewById(R.id.power_mask_view).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Covers the 3D area in the same way. onCreate and ticks show it only when
		// bIs3DMassageChair is true.
		findViewById(R.id.power_mask_view1).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// 自动模式 后退
		XButton backButton = (XButton) findViewById(R.id.a_back_button);
		// Each screen's back button returns to the menu through showMenuLayout, which ignores the
		// press while a fade is running.
		backButton.xButtonType = 7;
		backButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuLayout();
			}
		});

		// 手动模式 后退
		backButton = (XButton) findViewById(R.id.m_back_button);
		backButton.xButtonType = 7;
		backButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuLayout();
			}
		});

		// 设置模式 后退
		backButton = (XButton) findViewById(R.id.s_back_button);
		backButton.xButtonType = 7;
		backButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuLayout();
			}
		});

		// 关于信息模式 后退
		backButton = (XButton) findViewById(R.id.ab_back_button);
		backButton.xButtonType = 7;
		backButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuLayout();
			}
		});

		// 点击声音
		XButton clickSoundButton = (XButton) findViewById(R.id.s_click_sound_button);
		clickSoundButton.xButtonType = 7;
		// Image index 0 shows the first drawable and index 1 the second, following the button's
		// value.
		clickSoundButton.setImageGroup(R.drawable.a4d001, R.drawable.a4d002);
		clickSoundButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				XButton clickSoundButton = (XButton) v;
				// (value + 1) % 2 turns 0 into 1 and 1 into 0. The new value switches click sounds
				// at once.
				clickSoundButton.setValueForState((clickSoundButton.value + 1) % 2);
				soundManager.setSoundEnable(clickSoundButton.value == 1);

				// Stored as text "1" or "0"; loadData parses it with Integer.valueOf on the next
				// start.
				String sClickSound = clickSoundButton.value == 1 ? "1" : "0";
				// Inserts the row on first use and updates it afterwards; getCount decides which,
				// so each key keeps one row.
				if (databaseHelper.getCount("clickSound") <= 0) {
					databaseHelper.insertSingle("clickSound", sClickSound);
				} else {
					databaseHelper.updateSingle("clickSound", sClickSound);
				}
			}
		});
		// Shows the loaded setting; without a saved row the default 1 shows the button as on.
		clickSoundButton.setValueForState(clickSound);

		// 提示声音
		XButton promptButton = (XButton) findViewById(R.id.s_prompt_button);
		promptButton.xButtonType = 7;
		promptButton.setImageGroup(R.drawable.a4e001, R.drawable.a4e002);
		promptButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				XButton promptSoundButton = (XButton) v;
				promptSoundButton.setValueForState((promptSoundButton.value + 1) % 2);
				soundManager.setBeepEnable(promptSoundButton.value == 1);

				String sPromptSound = promptSoundButton.value == 1 ? "1" : "0";
				if (databaseHelper.getCount("beepSound") <= 0) {
					databaseHelper.insertSingle("beepSound", sPromptSound);
				} else {
					databaseHelper.updateSingle("beepSound", sPromptSound);
				}
			}
		});
		promptButton.setValueForState(beepSound);

		// 蓝牙
		XButton bluetoothButton = (XButton) findViewById(R.id.s_bluetooth_button);
		bluetoothButton.xButtonType = 7;
		bluetoothButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the device list, which enables Bluetooth and starts discovery.
				showDevicelistWindow();
			}
		});

		 // 保持唤醒
		XButton alwaysOnButton = (XButton) findViewById(R.id.allways_on_button);
		alwaysOnButton.xButtonType = 7;
		alwaysOnButton.setImageGroup(R.drawable.a5f001, R.drawable.a5f002);
		alwaysOnButton.setXButtonOnClickListener(new XButtonOnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle-and-save pattern as the sound buttons, applied to the window's
				// keep-screen-on flag.
				String sAllwaysOn = null;
				XButton alwaysOnButton = (XButton) v;
				alwaysOnButton.setValueForState((alwaysOnButton.value + 1) % 2);
				if (alwaysOnButton.value == 1) {
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                                                     
					sAllwaysOn = "1";
				} else {
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					sAllwaysOn = "0";
				}

				if (databaseHelper.getCount("allwaysOn") <= 0) {
					databaseHelper.insertSingle("allwaysOn", sAllwaysOn);
				} else {
					databaseHelper.updateSingle("allwaysOn", sAllwaysOn);
				}
			}
		});
		alwaysOnButton.setValueForState(allwaysOn);
		
		// Music toggle; it is hidden right after setup, so it stays unreachable unless shown
		// elsewhere.
		XButton musicPlayButton = (XButton) findViewById(R.id.music_play_button);
		musicPlayButton.xButtonType = 7;
		musicPlayButton.setImageGroup(R.drawable.a5f003, R.drawable.a5f004);
		musicPlayButton
				.setXButtonOnClickListener(new XButtonOnClickListener() {

					@Override
					public void onClick(View v) {
						XButton musicPlayButton = (XButton) v;
						musicPlayButton
								.setValueForState((musicPlayButton.value + 1)
										% 2);
						if (musicPlayButton.value == 1) {
							// The player is created on the first press and then reused; it plays
							// the looping track on the music stream.
							if (mMediaPlayer == null) {
								mMediaPlayer = MediaPlayer.create(
										AndroidUserPadV3Activity.this,
										R.raw.star);
								mMediaPlayer
										.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mMediaPlayer.setLooping(true);
							}
							mMediaPlayer.start();
						} else {
							if (mMediaPlayer != null) {
								// Pausing keeps the playback position, so the next press resumes
								// where playback stopped.
								mMediaPlayer.pause();
							}
						}

					}
				});
		musicPlayButton.setVisibility(View.INVISIBLE);

		// 关于包头链接
		XButton hAboutButton = (XButton) findViewById(R.id.h_about_button);
		hAboutButton.xButtonType = 7;
		hAboutButton.setXButtonOnClickListener(new XButtonOnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example"));
				// Aims the view intent at the stock browser activity first.
				intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No such browser here: any app that views the page opens it.
					intent.setComponent(null);
					startActivity(intent);
				}
			}
		});

		// Auto mode.
		// 电源
		XButton powerButton = (XButton) findViewById(R.id.power_button);
		// The power button sends id 1, which passes the run-state check, so it works while the
		// chair is stopped.
		powerButton.setImageGroup(R.drawable.a1a001, R.drawable.a1a002);
		powerButton.xButtonType = 6;
		powerButton.messageId = 1;

		XButton recoverButton = (XButton) findViewById(R.id.recover_button);
		// The image pair depends on the stored program-set flag; ticks swap it when the chair
		// reports a change.
		if (bIsNewProc)
			recoverButton.setImageGroup(R.drawable.a1f101, R.drawable.a1f102);
		else
			recoverButton.setImageGroup(R.drawable.a1f001, R.drawable.a1f002);
		recoverButton.xButtonType = 6;
		// The six auto programs send ids 16 to 21. Ticks light them from nBackSubRunMode 1 to 6 in
		// the same order, so mode n matches id 15 + n: mode 3 lights the relax button, whose id is
		// 18.
		recoverButton.messageId = 16;

		XButton strechButton = (XButton) findViewById(R.id.strech_button);
		if (bIsNewProc)
			strechButton.setImageGroup(R.drawable.a1g101, R.drawable.a1g102);
		else
			strechButton.setImageGroup(R.drawable.a1g001, R.drawable.a1g002);
		strechButton.xButtonType = 6;
		strechButton.messageId = 17;

		XButton relaxButton = (XButton) findViewById(R.id.relax_button);
		if (bIsNewProc)
			relaxButton.setImageGroup(R.drawable.a1h101, R.drawable.a1h102);
		else
			relaxButton.setImageGroup(R.drawable.a1h001, R.drawable.a1h002);
		relaxButton.xButtonType = 6;
		relaxButton.messageId = 18;

		XButton painRecoverButton = (XButton) findViewById(R.id.pain_recover_button);
		if (bIsNewProc)
			painRecoverButton
					.setImageGroup(R.drawable.a1i101, R.drawable.a1i102);
		else
			painRecoverButton
					.setImageGroup(R.drawable.a1i001, R.drawable.a1i002);
		painRecoverButton.xButtonType = 6;
		painRecoverButton.messageId = 19;

		XButton upperBodyAutoButton = (XButton) findViewById(R.id.upper_body_auto_button);
		if (bIsNewProc)
			upperBodyAutoButton.setImageGroup(R.drawable.a1j101,
					R.drawable.a1j102);
		else
			upperBodyAutoButton.setImageGroup(R.drawable.a1j001,
					R.drawable.a1j002);

		upperBodyAutoButton.xButtonType = 6;
		upperBodyAutoButton.messageId = 20;

		XButton lowerBodyAutoButton = (XButton) findViewById(R.id.lower_body_auto_button);
		if (bIsNewProc)
			lowerBodyAutoButton.setImageGroup(R.drawable.a1k101,
					R.drawable.a1k102);
		else
			lowerBodyAutoButton.setImageGroup(R.drawable.a1k001,
					R.drawable.a1k002);
		lowerBodyAutoButton.xButtonType = 6;
		lowerBodyAutoButton.messageId = 21;

		XButton shoulderUpButton = (XButton) findViewById(R.id.shoulder_up_button);
		// Hold buttons of type 5 carry a first and a second message id, and XButton chooses when
		// each one is sent. The shoulder buttons share 108 to 111 with manual leg stretch and
		// shrink.
		shoulderUpButton.xButtonType = 5;
		shoulderUpButton.firstMessageId = 108;
		shoulderUpButton.secondMessageId = 109;

		XButton shoulderDownButton = (XButton) findViewById(R.id.shoulder_down_button);
		shoulderDownButton.xButtonType = 5;
		shoulderDownButton.firstMessageId = 110;
		shoulderDownButton.secondMessageId = 111;

		// The back and leg ids 100 to 107 are on the run-state exemption list, so these buttons
		// move the chair while it is stopped.
		XButton backUpButton = (XButton) findViewById(R.id.back_up_button);
		backUpButton.xButtonType = 5;
		backUpButton.firstMessageId = 100;
		backUpButton.secondMessageId = 101;

		XButton backDownButton = (XButton) findViewById(R.id.back_down_button);
		backDownButton.xButtonType = 5;
		backDownButton.firstMessageId = 102;
		backDownButton.secondMessageId = 103;

		XButton legUpButton = (XButton) findViewById(R.id.leg_up_button);
		legUpButton.xButtonType = 5;
		legUpButton.firstMessageId = 104;
		legUpButton.secondMessageId = 105;

		XButton legDownButton = (XButton) findViewById(R.id.leg_down_button);
		legDownButton.xButtonType = 5;
		legDownButton.firstMessageId = 106;
		legDownButton.secondMessageId = 107;

		// Auto ( auto settings )mode.
		XButton aRecoverButton = (XButton) findViewById(R.id.a_recover_button);
		// The auto-settings screen copies the six programs with the same ids 16 to 21. Ticks light
		// both copies from the same nBackSubRunMode.
		if (bIsNewProc)
			aRecoverButton.setImageGroup(R.drawable.a2b101, R.drawable.a2b102);
		else
			aRecoverButton.setImageGroup(R.drawable.a2b001, R.drawable.a2b002);
		aRecoverButton.xButtonType = 6;
		aRecoverButton.messageId = 16;

		XButton aStrechButton = (XButton) findViewById(R.id.a_strech_button);
		if (bIsNewProc)
			aStrechButton.setImageGroup(R.drawable.a2c101, R.drawable.a2c102);
		else
			aStrechButton.setImageGroup(R.drawable.a2c001, R.drawable.a2c002);
		aStrechButton.xButtonType = 6;
		aStrechButton.messageId = 17;

		XButton aRelaxButton = (XButton) findViewById(R.id.a_relax_button);
		if (bIsNewProc)
			aRelaxButton.setImageGroup(R.drawable.a2d101, R.drawable.a2d102);
		else
			aRelaxButton.setImageGroup(R.drawable.a2d001, R.drawable.a2d002);
		aRelaxButton.xButtonType = 6;
		aRelaxButton.messageId = 18;

		XButton aPainRecoverButton = (XButton) findViewById(R.id.a_pain_recover_button);
		if (bIsNewProc)
			aPainRecoverButton.setImageGroup(R.drawable.a2e101,
					R.drawable.a2e102);
		else
			aPainRecoverButton
					.setImageGroup(R.drawable.a2e001, R.drawable.a2e002);
		aPainRecoverButton.xButtonType = 6;
		aPainRecoverButton.messageId = 19;

		XButton aUpperBodyAutoButton = (XButton) findViewById(R.id.a_upper_body_auto_button);
		if (bIsNewProc)
			aUpperBodyAutoButton.setImageGroup(R.drawable.a2f101,
					R.drawable.a2f102);
		else
			aUpperBodyAutoButton.setImageGroup(R.drawable.a2f001,
					R.drawable.a2f002);
		aUpperBodyAutoButton.xButtonType = 6;
		aUpperBodyAutoButton.messageId = 20;

		XButton aLowerBodyAutoButton = (XButton) findViewById(R.id.a_lower_body_auto_button);
		if (bIsNewProc)
			aLowerBodyAutoButton.setImageGroup(R.drawable.a2g101,
					R.drawable.a2g102);
		else
			aLowerBodyAutoButton.setImageGroup(R.drawable.a2g001,
					R.drawable.a2g002);
		aLowerBodyAutoButton.xButtonType = 6;
		aLowerBodyAutoButton.messageId = 21;

		XButton aAirbagAutoButton = (XButton) findViewById(R.id.a_airbag_auto_button);
		aAirbagAutoButton.setImageGroup(R.drawable.a2k001, R.drawable.a2k002);
		aAirbagAutoButton.xButtonType = 6;
		// Id 68 is also the last entry of the manual air-part group; ticks set both from
		// airbagAuto.
		aAirbagAutoButton.messageId = 68;

		XButton aHeatButton = (XButton) findViewById(R.id.a_heat_button);
		aHeatButton.setImageGroup(R.drawable.a2m001, R.drawable.a2m002);
		aHeatButton.xButtonType = 6;
		// Heat uses id 39 on both screens; ticks set both from bKeyWaistHeat.
		aHeatButton.messageId = 39;

		// Manual mode button.
		XButton mKneadButton = (XButton) findViewById(R.id.m_knead_button);
		mKneadButton.setImageGroup(R.drawable.a3b001, R.drawable.a3b002);
		mKneadButton.xButtonType = 6;
		// Manual techniques send 32 (knead), 33 (knock), 34 (shiatu), 35 (tap), 36 (knead-knock)
		// and 38 (music). Ticks light them from nMaunalSubMode: 1 knead, 2 knock, 3 knead-knock, 4
		// tap, 5 shiatu, 6 music.
		mKneadButton.messageId = 32;

		XButton mTapButton = (XButton) findViewById(R.id.m_tap_button);
		mTapButton.setImageGroup(R.drawable.a3c001, R.drawable.a3c002);
		mTapButton.xButtonType = 6;
		mTapButton.messageId = 35;

		XButton mKnockButton = (XButton) findViewById(R.id.m_knock_button);
		mKnockButton.setImageGroup(R.drawable.a3d001, R.drawable.a3d002);
		mKnockButton.xButtonType = 6;
		mKnockButton.messageId = 33;

		XButton mShiatuButton = (XButton) findViewById(R.id.m_shiatu_button);
		mShiatuButton.setImageGroup(R.drawable.a3e001, R.drawable.a3e002);
		mShiatuButton.xButtonType = 6;
		mShiatuButton.messageId = 34;

		XButton mKneadKnockButton = (XButton) findViewById(R.id.m_knead_knock_button);
		mKneadKnockButton.setImageGroup(R.drawable.a3f001, R.drawable.a3f002);
		mKneadKnockButton.xButtonType = 6;
		mKneadKnockButton.messageId = 36;

		XButton mMusicButton = (XButton) findViewById(R.id.m_music_button);
		mMusicButton.setImageGroup(R.drawable.a3g001, R.drawable.a3g002);
		mMusicButton.xButtonType = 6;
		mMusicButton.messageId = 38;

		XButton mHeatButton = (XButton) findViewById(R.id.m_heat_button);
		mHeatButton.setImageGroup(R.drawable.a3n001, R.drawable.a3n002);
		mHeatButton.xButtonType = 6;
		mHeatButton.messageId = 39;

		XButton mLegStrechButton = (XButton) findViewById(R.id.m_leg_strech_button);
		mLegStrechButton.xButtonType = 5;
		mLegStrechButton.firstMessageId = 108;
		mLegStrechButton.secondMessageId = 109;

		XButton mLegShrinkButton = (XButton) findViewById(R.id.m_leg_shrink_button);
		mLegShrinkButton.xButtonType = 5;
		mLegShrinkButton.firstMessageId = 110;
		mLegShrinkButton.secondMessageId = 111;

		// Height used for every pop-over rectangle; the width is the full screen width from the
		// display.
		int btnHeight = (int) getResources().getDimension(R.dimen.contentHeight);

		// Three zero buttons (menu, auto and manual) share id 112 and the pop-over ids 59 to 61.
		// Ticks set all three from zeroLocate.
		XButton menuZeroButton = (XButton) findViewById(R.id.menu_zero_button);
		menuZeroButton.xButtonType = 6;
		menuZeroButton.messageId = 112;
		menuZeroButton.setBackgroundResource(R.drawable.a1n001);
		menuZeroButton.setImageGroup(R.drawable.a1n001, R.drawable.a1n002);
		// Each PopOverController receives the screen view, its button, the rectangle, the shared
		// popOutView and popLayout, and the main view.
		menuZeroButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view), menuZeroButton,
				new Rect(0, 0, display.getWidth(), btnHeight), 
				popOutView,
				popLayout,
				(ViewGroup) findViewById(R.id.main_view));
		menuZeroButton.setButtonGroupImages(R.drawable.a1n003,
				R.drawable.a1n004, R.drawable.a1n005, R.drawable.a1n006,
				R.drawable.a1n007, R.drawable.a1n008);
		// Message ids for the pop-over's group buttons, in the order of the image pairs above.
		menuZeroButton.setMessageGroup(59, 60, 61);

		// Air bag.

		XButton aAirbagStrengthButton = (XButton) findViewById(R.id.a_airbag_strength_button);
		// Type 2 buttons open pop-overs. setImageGroup lists one image per value,
		// setButtonGroupImages gives an image pair for each group button, and setMessageGroup
		// gives the ids those group buttons send.
		aAirbagStrengthButton.xButtonType = 2;
		aAirbagStrengthButton.setBackgroundResource(R.drawable.a2j001);
		// Seven images for airBagStrength values 0 to 6, which ticks pass in unchanged.
		aAirbagStrengthButton.setImageGroup(R.drawable.a2j001,
				R.drawable.a2j021, R.drawable.a2j022, R.drawable.a2j023,
				R.drawable.a2j024, R.drawable.a2j025, R.drawable.a2j026);
		aAirbagStrengthButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view),
				aAirbagStrengthButton, new Rect(0, 0, display.getWidth(),
						btnHeight), popOutView, popLayout,
				(ViewGroup) findViewById(R.id.main_view));
		aAirbagStrengthButton.setButtonGroupImages(R.drawable.a2j005,
				R.drawable.a2j006, R.drawable.a2j007, R.drawable.a2j008,
				R.drawable.a2j009, R.drawable.a2j010, R.drawable.a2j011,
				R.drawable.a2j012, R.drawable.a2j013, R.drawable.a2j014,
				R.drawable.a2j015, R.drawable.a2j016);
		// Seven ids, with 73 given twice at the end.
		aAirbagStrengthButton.setMessageGroup(74, 69, 70, 71, 72, 73, 73);

		// Roller.
		XButton aRollerButton = (XButton) findViewById(R.id.a_roller_button);
		aRollerButton.xButtonType = 2;
		aRollerButton.setBackgroundResource(R.drawable.a2l001);
		aRollerButton.setImageGroup(R.drawable.a2l001, R.drawable.a2l021,
				R.drawable.a2l022, R.drawable.a2l023);
		aRollerButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view), aRollerButton,
				new Rect(0, 0, display.getWidth(), btnHeight), popOutView,
				popLayout, (ViewGroup) findViewById(R.id.main_view));
		aRollerButton.setButtonGroupImages(R.drawable.a2l005,
				R.drawable.a2l006, R.drawable.a2l007, R.drawable.a2l008,
				R.drawable.a2l009, R.drawable.a2l010, R.drawable.a2l011,
				R.drawable.a2l012);
		// The roller sends 55 while enabled. Ticks switch messageId to 53 when bRollerEnable is 0
		// and back to 55 otherwise, and set the value from nRollerPWM.
		aRollerButton.setMessageGroup(55, 52, 53, 54);
		// Starting id before the first tick decides between 53 and 55.
		aRollerButton.messageId = 55;

		XButton aZeroButton = (XButton) findViewById(R.id.a_zero_button);
		aZeroButton.xButtonType = 6;
		aZeroButton.messageId = 112;
		aZeroButton.setBackgroundResource(R.drawable.a2n001);
		aZeroButton.setImageGroup(R.drawable.a2n001, R.drawable.a2n002);
		aZeroButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view), aZeroButton,
				new Rect(0, 0, display.getWidth(), btnHeight), 
				popOutView, popLayout,
				(ViewGroup) findViewById(R.id.main_view));
		aZeroButton.setButtonGroupImages(R.drawable.a1n003, R.drawable.a1n004,
				R.drawable.a1n005, R.drawable.a1n006, R.drawable.a1n007,
				R.drawable.a1n008);
		aZeroButton.setMessageGroup(59, 60, 61);
		
		// Ticks set the value to n3DSkillMode − 1, so modes 1 to 3 pick images 0 to 2.
		XButton mode3dButton = (XButton) findViewById(R.id.mode_3d_button);
		mode3dButton.xButtonType = 2;
		mode3dButton.setBackgroundResource(R.drawable.a5h0001);
		mode3dButton.setImageGroup(R.drawable.a5j0001, R.drawable.a5k0001,
				R.drawable.a5l0001);
		mode3dButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view), mode3dButton,
				new Rect(0, 0, display.getWidth(), btnHeight), popOutView,
				popLayout, (ViewGroup) findViewById(R.id.main_view));
		mode3dButton.setButtonGroupImages(R.drawable.a5j0001,//0
				R.drawable.a5j0002,//1
				R.drawable.a5k0001,//0
				R.drawable.a5k0002,//1
				R.drawable.a5l0001,//0
				R.drawable.a5l0002);//1
		// Three ids for the three 3D modes, in image order.
		mode3dButton.setMessageGroup(57, 58, 59);

		XButton strength3dButton = (XButton) findViewById(R.id.strength_3d_button);
		mode3dButton.xButtonType = 2;
		strength3dButton.setBackgroundResource(R.drawable.a6a0001);
		strength3dButton.xButtonType = 2;
		// Five images for n3DModeStrength − 1, so strengths 1 to 5 pick images 0 to 4.
		strength3dButton.setImageGroup(R.drawable.a6a0001, R.drawable.a6b0001,
				R.drawable.a6c0001, R.drawable.a6d0001, R.drawable.a6e0001);
		strength3dButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view), strength3dButton,
				new Rect(0, 0, display.getWidth(), btnHeight), popOutView,
				popLayout, (ViewGroup) findViewById(R.id.main_view));
		strength3dButton.setButtonGroupImages(R.drawable.a6a0001,//0
				R.drawable.a6a0002,
				R.drawable.a6b0001,//1
				R.drawable.a6b0002,
				R.drawable.a6c0001,//2
				R.drawable.a6c0002,
				R.drawable.a6d0001,//3
				R.drawable.a6d0002,
				R.drawable.a6e0001,//4
				R.drawable.a6e0002);
		// Strengths 1 to 5 send 88 to 92.
		strength3dButton.setMessageGroup(88, 89, 90, 91, 92);
		
		/** One of manual buttons. **/
		// Extend button.
		XButton mExtendButton = (XButton) findViewById(R.id.m_extend_button);
		// Ticks set the value to 3 − nKeyKneadWidth: width 1 shows image 2 and width 3 shows image
		// 0.
		mExtendButton.xButtonType = 2;
		mExtendButton.setBackgroundResource(R.drawable.a3i021);
		mExtendButton.setImageGroup(R.drawable.a3i021, R.drawable.a3i022,
				R.drawable.a3i023);
		mExtendButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view), mExtendButton,
				new Rect(0, 0, display.getWidth(), btnHeight), popOutView,
				popLayout, (ViewGroup) findViewById(R.id.main_view));
		mExtendButton.setButtonGroupImages(R.drawable.a3i005,
				R.drawable.a3i006, R.drawable.a3i007, R.drawable.a3i008,
				R.drawable.a3i009, R.drawable.a3i010);

		// The group ids run downwards, 45, 44 and 43, in the order of the image pairs.
		mExtendButton.setMessageGroup(45, 44, 43);

		// Part button .
		XButton mPartButton = (XButton) findViewById(R.id.m_part_button);
		mPartButton.xButtonType = 2;
		mPartButton.setBackgroundResource(R.drawable.a3j021);
		mPartButton.setImageGroup(R.drawable.a3j021, R.drawable.a3j022,
				R.drawable.a3j023);
		mPartButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view), mPartButton,
				new Rect(0, 0, display.getWidth(), btnHeight), popOutView,
				popLayout, (ViewGroup) findViewById(R.id.main_view));
		mPartButton.setButtonGroupImages(R.drawable.a3j005, R.drawable.a3j006,
				R.drawable.a3j007, R.drawable.a3j008, R.drawable.a3j009,
				R.drawable.a3j010);
		// Ticks set the value to nKeyBackLocate − 1, so locate values 1 to 3 pick images 0 to 2.
		mPartButton.setMessageGroup(42, 40, 41);

		// Velocity button.
		XButton mVelocityButton = (XButton) findViewById(R.id.m_velocity_button);
		// Six images for speed values 1 to 6, shown as nCurKneadKnockSpeed − 1.
		mVelocityButton.xButtonType = 2;
		mVelocityButton.setBackgroundResource(R.drawable.a3k021);
		mVelocityButton.setImageGroup(R.drawable.a3k021, R.drawable.a3k022,
				R.drawable.a3k023, R.drawable.a3k024, R.drawable.a3k025,
				R.drawable.a3k026);
		mVelocityButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view),
				mVelocityButton, new Rect(0, 0, display.getWidth(), btnHeight),
				popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
		mVelocityButton.setButtonGroupImages(R.drawable.a3k005,
				R.drawable.a3k006, R.drawable.a3k007, R.drawable.a3k008,
				R.drawable.a3k009, R.drawable.a3k010, R.drawable.a3k011,
				R.drawable.a3k012, R.drawable.a3k013, R.drawable.a3k014,
				R.drawable.a3k015, R.drawable.a3k016);

		// Six speed ids, 46 to 51, one for each image pair.
		mVelocityButton.setMessageGroup(46, 47, 48, 49, 50, 51);

		// Roller button.
		XButton mRollerButton = (XButton) findViewById(R.id.m_roller_button);
		mRollerButton.xButtonType = 2;
		mRollerButton.setBackgroundResource(R.drawable.a3l001);
		mRollerButton.setImageGroup(R.drawable.a3l001, R.drawable.a3l0021,
				R.drawable.a3l0022, R.drawable.a3l0023);
		mRollerButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view), mRollerButton,
				new Rect(0, 0, display.getWidth(), btnHeight), popOutView,
				popLayout, (ViewGroup) findViewById(R.id.main_view));
		mRollerButton.setButtonGroupImages(R.drawable.a3l005,
				R.drawable.a3l006, R.drawable.a3l007, R.drawable.a3l008,
				R.drawable.a3l009, R.drawable.a3l010, R.drawable.a3l011,
				R.drawable.a3l012);
		mRollerButton.setMessageGroup(55, 52, 53, 54);
		// Starts at 55 like the auto roller; ticks keep both roller buttons in step.
		mRollerButton.messageId = 55;

		// Air bag strength button.
		XButton mAirbagStrengthButton = (XButton) findViewById(R.id.m_airbag_strength_button);
		mAirbagStrengthButton.xButtonType = 2;
		mAirbagStrengthButton.setBackgroundResource(R.drawable.a3m001);
		mAirbagStrengthButton.setImageGroup(R.drawable.a3m001,
				R.drawable.a3m021, R.drawable.a3m022, R.drawable.a3m023,
				R.drawable.a3m024, R.drawable.a3m025, R.drawable.a3m026);
		mAirbagStrengthButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view),
				mAirbagStrengthButton, new Rect(0, 0, display.getWidth(),
						btnHeight), popOutView, popLayout,
				(ViewGroup) findViewById(R.id.main_view));
		mAirbagStrengthButton.setButtonGroupImages(R.drawable.a2j005,
				R.drawable.a2j006, R.drawable.a2j007, R.drawable.a2j008,
				R.drawable.a2j009, R.drawable.a2j010, R.drawable.a2j011,
				R.drawable.a2j012, R.drawable.a2j013, R.drawable.a2j014,
				R.drawable.a2j015, R.drawable.a2j016);
		// The same strength ids as the auto-screen airbag button, so both screens send the same
		// commands.
		mAirbagStrengthButton.setMessageGroup(74, 69, 70, 71, 72, 73, 73);

		// Air bag part button.
		XButton mAirpartButton = (XButton) findViewById(R.id.m_airpart_button);
		// Ticks set index 0 from airBagFunPartHandShoulder, 1 from airBagFunPartBackWaist, 2 from
		// seat, 3 from leg and 4 from airbagAuto, but only once the group has more than four
		// buttons.
		mAirpartButton.xButtonType = 2;
		mAirpartButton.setBackgroundResource(R.drawable.a3p001);
		mAirpartButton.setImageGroup(R.drawable.a3p001, R.drawable.a3p002);
		mAirpartButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view),
				mAirpartButton, new Rect(0, 0, display.getWidth(), btnHeight),
				popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
		mAirpartButton.setButtonGroupImages(R.drawable.a3p011,
				R.drawable.a3p012, R.drawable.a3p009, R.drawable.a3p010,
				R.drawable.a3p013, R.drawable.a3p014, R.drawable.a3p015,
				R.drawable.a3p016, R.drawable.a3p017, R.drawable.a3p018);
		// Five ids; the last, 68, matches the auto-airbag button.
		mAirpartButton.setMessageGroup(65, 66, 67, 64, 68);

		// Zero button.
		XButton manualZeroButton = (XButton) findViewById(R.id.manual_zero_button);
		manualZeroButton.xButtonType = 6;
		// Manual copy of the zero button, with the same ids and images as the other two.
		manualZeroButton.messageId = 112;
		manualZeroButton.setBackgroundResource(R.drawable.a3r001);
		manualZeroButton.setImageGroup(R.drawable.a3r001, R.drawable.a3r002);
		manualZeroButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view),
				manualZeroButton, new Rect(0, 0, display.getWidth(), btnHeight),
				popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
		manualZeroButton.setButtonGroupImages(R.drawable.a1n003,
				R.drawable.a1n004, R.drawable.a1n005, R.drawable.a1n006,
				R.drawable.a1n007, R.drawable.a1n008);
		manualZeroButton.setMessageGroup(59, 60, 61);

		// Set button.
		// Time setting. .
		// 设置定时.
		XButton sTimeSettingButton = (XButton) findViewById(R.id.s_time_setting_button);
		// Ticks set value 1 while the chair is connected and running (state above 1), and 0
		// otherwise.
		sTimeSettingButton.xButtonType = 2;
		sTimeSettingButton.setBackgroundResource(R.drawable.a4f003);
		sTimeSettingButton.setImageGroup(R.drawable.a4f003, R.drawable.a4f004);
		sTimeSettingButton.popOverController = new PopOverController(this,
				(RelativeLayout) findViewById(R.id.screen_view),
				sTimeSettingButton,
				new Rect(0, 0, display.getWidth(), btnHeight), popOutView,
				popLayout, (ViewGroup) findViewById(R.id.main_view));
		sTimeSettingButton.setButtonGroupImages(R.drawable.a4f005,
				R.drawable.a4f006, R.drawable.a4f007, R.drawable.a4f008,
				R.drawable.a4f009, R.drawable.a4f010);
		// Three timer ids, 80 to 82, in the order of the image pairs.
		sTimeSettingButton.setMessageGroup(80, 81, 82);

		XButton programButton = (XButton) findViewById(R.id.program_button);
		programButton.xButtonType = 7;
		// ProgramManager receives mHandler before the program button can open its dialog.
		ProgramManager.getInstance().mHandler = mHandler;
		programButton.setXButtonOnClickListener(new XButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog checks the file and the connection before any programming
				// starts.
				showDialog(PROGRAM_YES_NO_MESSAGE);
			}
		});
		// With no adapter the method shows a toast and returns early: the receiver is not
		// registered and the shoulder view gets no touch blocker, so onDestroy's unregister throws
		// and is caught.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.not_available),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Consumes touches on the shoulder-adjust view so that nothing behind it reacts.
		findViewById(R.id.shoulder_adjust_view).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		
		// The filter includes discovery started and finished, but the receiver's switch handles
		// only ACTION_FOUND.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		blueReceiver = new BroadcastReceiver() {  
            @Override  
            public void onReceive(Context context, Intent intent) {  
                String action = intent.getAction();  
                  
                switch (action) {  

                // Each found device is added as name, newline, address, the same form the list
                // click parses.
                case BluetoothDevice.ACTION_FOUND:  
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  
                      
                    // The adapter is null until the device window first opens, so devices found
                    // earlier are not listed.
                    if (mPairedDevicesArrayAdapter != null) {  
                        mPairedDevicesArrayAdapter.add(device.getName() + "\n"  
                                + device.getAddress());  
                        mPairedDevicesArrayAdapter.notifyDataSetChanged();  
                    }  
                    break;  

                }  
            }  
        };
        // Registered with the activity context and paired with the unregister in onDestroy.
        registerReceiver(blueReceiver, filter);  
	}

	/**
	 * Runs the BLE permission check on every start. On success, the first pass creates the chat
	 * service; later passes stop a service that sits in STATE_NONE or state 1, so onResume can
	 * reconnect it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "onStart ");
		blePermissionUtil = new BlePermissionUtil(this);
		blePermissionUtil.check(new BlePermissionUtil.BlePermissionCallBack() {
			@Override
			public void onPermissionOK() {
				if (mChatService != null) {
					// Reset an idle or listening service.
					if (mChatService.getState() == BluetoothChatService.STATE_NONE
							|| mChatService.getState() == 1) {
						mChatService.stop();
					}
				} else {
					setupChat();
				}
			}

			@Override
			public void onPermissionFail() {

			}
		});
	}

	/**
	 * Hands permission results to the helper created in onStart, which completes its check and
	 * calls back.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		blePermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Public way back to the menu; it is subject to the same fade guard as showMenuLayout.
	 */
	public void back() {
		showMenuLayout();
	}

	/**
	 * Volume keys fall through to the system, and the menu key is consumed. Any other key goes
	 * back to the menu from a sub-screen, or from the menu asks whether to exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false lets the system change the volume; the flag makes the next tick copy the
		// new level into SoundManager.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			soundAdujsted = true;
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		// Sub-screen: an open pop-over is closed first so it does not stay over the menu, then the
		// click sounds and the menu fades in.
		if (currentView != null
				&& currentView != findViewById(R.id.menu_layout)) {
			if (PopOverController.currentPop != null) {
				PopOverController.currentPop.dismissPopOverView(false);
			}
			playClickSound();
			back();
			return true;
		} else {
			boolean showDialog = true;
			if (PopOverController.currentPop != null) {
				int id = PopOverController.currentPop.senderButton.getId();
				// The exit dialog is skipped only when a pop-over of one of the two 3D buttons is
				// open; that key press just closes it. A closed pop-over or any other button's
				// pop-over still leads to the dialog.
				showDialog = !PopOverController.currentPop.isShowing || (id != R.id.mode_3d_button && id != R.id.strength_3d_button);
				PopOverController.currentPop.dismissPopOverView(false);
			}
			// The device window is hidden too, so the exit dialog is not covered.
			if (deviceListPopupWindow != null) {
				deviceListPopupWindow.setVisibility(View.INVISIBLE);
			}

			if (showDialog) {
				showDialog(DIALOG_YES_NO_MESSAGE);
			}
			return true;
		}

	}

	/**
	 * The sound volume is the music stream level divided by its maximum: level 9 of 15 gives 0.6.
	 * It runs from the tick only after a volume key or a cancelled exit dialog.
	 */
	private void adjustSound() {
		if (soundAdujsted) {
			soundAdujsted = false;

			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			soundManager.setVolume(am
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		}
	}

	/**
	 * The show*Layout methods share one pattern: they do nothing while a fade runs or when the
	 * view is already current, otherwise they lock isShowing, fade the new view in and hide the
	 * other four layouts at once.
	 */
	private void showMenuLayout() {
		if (isShowing)
			return;
		View newView = findViewById(R.id.menu_layout);
		if (currentView == newView)
			return;
		// Released by the end listener of fadeInAnim, about 300 ms later.
		isShowing = true;

		currentView = newView;
		showView(newView);
		findViewById(R.id.auto_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.manual_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.setting_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.about_layout).setVisibility(View.INVISIBLE);
	}

	private void showAutoLayout() {
		if (isShowing)
			return;
		View newView = findViewById(R.id.auto_layout);
		if (currentView == newView)
			return;
		isShowing = true;
		currentView = newView;
		showView(newView);
		findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
		// This second showView call returns at once, because the first call has already set
		// currentfadeInAnimView.
		showView(findViewById(R.id.auto_layout));
		findViewById(R.id.manual_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.setting_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.about_layout).setVisibility(View.INVISIBLE);
	}

	private void showManualLayout() {
		if (isShowing)
			return;
		View newView = findViewById(R.id.manual_layout);
		if (currentView == newView)
			return;
		isShowing = true;
		currentView = newView;
		showView(newView);
		findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.auto_layout).setVisibility(View.INVISIBLE);
		showView(findViewById(R.id.manual_layout));
		findViewById(R.id.setting_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.about_layout).setVisibility(View.INVISIBLE);

	}

	private void showSettingLayout() {
		if (isShowing)
			return;
		View newView = findViewById(R.id.setting_layout);
		if (currentView == newView)
			return;
		isShowing = true;
		currentView = newView;
		showView(newView);

		findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.auto_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.manual_layout).setVisibility(View.INVISIBLE);
		showView(findViewById(R.id.setting_layout));
		findViewById(R.id.about_layout).setVisibility(View.INVISIBLE);
	}

	private void showAboutLayout() {
		if (isShowing)
			return;
		View newView = findViewById(R.id.about_layout);
		if (currentView == newView)
			return;
		isShowing = true;
		currentView = newView;
		showView(newView);
		findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.auto_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.manual_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.setting_layout).setVisibility(View.INVISIBLE);
		showView(findViewById(R.id.about_layout));
	}

	/**
	 * The view becomes visible only when the 300 ms fade ends, through the listener set in
	 * onCreate.
	 */
	private void showView(final View newView) {
		// A fade already running wins; the new request is dropped without queueing.
		if (currentfadeInAnimView != null)
			return;
		currentfadeInAnimView = newView;
		currentfadeInAnimView.startAnimation(fadeInAnim);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper sees every activity result first, before request code 2 is checked.
		blePermissionUtil.onActivityResult(requestCode, resultCode, data);
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		// Request code 2 is treated as the answer to a Bluetooth-enable request: OK sets up the
		// service, and anything else closes the activity.
		switch (requestCode) {
		case 2:
			// When the request to enable Bluetooth returns
			try {
				if (resultCode == Activity.RESULT_OK) {
					// Bluetooth is now enabled, so set up a session
					setupChat();
				} else {
					// User did not enable Bluetooth or an error occured
					Log.d(TAG, "BT not enabled");
					finish();
				}
			} catch (Exception e) {

			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (D)
			Log.e(TAG, "--- ON DESTROY ---");

		// The receiver is missing when onCreate returned early without an adapter; the exception
		// from unregistering is caught and logged.
		try {
			unregisterReceiver(blueReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stop the Bluetooth chat services
		if (mChatService != null) {
			// Stopping the service also cancels any firmware transfer, so ProgramManager does not
			// keep using a closed link.
			mChatService.stop();
			ProgramManager.getInstance().cancelProgram();
		}
		isConnected = false;

		// The sound pool and the player are released last; the player field is cleared so no later
		// press reuses a released player.
		if (soundManager != null)
			soundManager.release();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Creates the service once, with mHandler as its callback target; later calls keep the
	 * existing one.
	 */
	private void setupChat() {
		Log.d(TAG, "setupChat()");

		if (mChatService == null) {
			mChatService = new BluetoothChatService(this, mHandler);
		}
	}

	/**
	 * Refreshes the device list and shows the window. The first call also builds the window, sized
	 * from the screen: width and height are halved, and the edges are inset by windowBoundSize.
	 */
	private void showDevicelistWindow() {

		// Returns density to the 0.00204 scale used by the main layout, undoing the 0.0021 set for
		// pop_layout.
		dMetrics.density = (float) (dMetrics.heightPixels * 0.00204);
		if (mPairedDevicesArrayAdapter == null) {
			mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
					R.layout.device_name);
		}
		// Cleared on each opening, so the list shows the bonded devices followed by whatever
		// discovery finds this time.
		mPairedDevicesArrayAdapter.clear();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			// 判断蓝牙是否打开,没打开直接打开蓝牙
			if(!mBluetoothAdapter.isEnabled()){
				
				// Asks the adapter to switch on without a user prompt when it is off.
				mBluetoothAdapter.enable();
				
			}
			// Discovery results arrive through the receiver registered in onCreate.
			mBluetoothAdapter.startDiscovery();
			// Get a set of currently paired devices
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

			// With no bonded devices the list gets the none-paired text, which the click listener
			// ignores if it has fewer than 17 characters.
			if (pairedDevices != null && pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					mPairedDevicesArrayAdapter.add(device.getName() + "\n"
							+ device.getAddress());
				}
			} else {
				String noDevices = getResources().getText(
						R.string.none_paired).toString();
				mPairedDevicesArrayAdapter.add(noDevices);
			}
		}
		
		// Later openings reuse the window built the first time and only make it visible.
		if (deviceListPopupWindow != null) {
			
			deviceListPopupWindow.setVisibility(View.VISIBLE);
			return;
		}
		// Device list.
		ListView listview = new ListView(this);
		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		// Sizing example for a 1280 × 800 screen with an inset b: the list is 640 − 2b by 400 −
		// 2b, the title is 80 high, the cancel button is 213 × 100 and the white panel is 640 ×
		// 580.
		int boundHalf = (int) getResources().getDimension(R.dimen.windowBoundSize);
		listview.setLayoutParams(new RelativeLayout.LayoutParams(
				(displayWidth / 2) - 2 * boundHalf,
				(displayHeight / 2) - 2 * boundHalf));

		listview.setAdapter(mPairedDevicesArrayAdapter);
		listview.setOnItemClickListener(mDeviceClickListener);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setBackgroundColor(Color.TRANSPARENT);
		// Set title
		TextView textView = new TextView(this);
	
		textView.setLayoutParams(new ViewGroup.LayoutParams((displayWidth / 2) - 2
				* boundHalf, (displayHeight / 2) / 5));
		textView.setGravity(Gravity.CENTER);
		textView.setText(getString(R.string.paired_devices));
		String lang = Locale.getDefault().getLanguage();
		// Russian keeps the default title size; other languages use the dimension named middle.
		if (!lang.equals("ru")) {
			textView.setTextSize(getResources().getDimension(R.dimen.middle));
		}
		textView.setTextColor(getResources().getColor(R.color.black));
		textView.setBackgroundResource(R.drawable.white);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.light_blue);

		Button cancelButton = new Button(this);
		cancelButton.setText(getString(R.string.alert_dialog_cancel));

		ViewGroup.LayoutParams lytpButton = new ViewGroup.LayoutParams(
				(displayWidth / 2) / 3, (displayHeight / 2) / 4);
		cancelButton.setLayoutParams(lytpButton);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				playClickSound();
				deviceListPopupWindow.setVisibility(View.INVISIBLE);

			}
		});

		linearLayout.addView(textView);
		linearLayout.addView(listview);
		linearLayout.addView(cancelButton);

		RelativeLayout listrelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lytpListRlayout = new RelativeLayout.LayoutParams(
				displayWidth / 2, (displayHeight / 2) * 29 / 20);

		listrelativeLayout.setLayoutParams(lytpListRlayout);
		listrelativeLayout.setBackgroundColor(Color.WHITE);
		listrelativeLayout.setGravity(Gravity.CENTER);
		listrelativeLayout.addView(linearLayout);

		// Outer layer with the deep_mask background, centring the white panel.
		RelativeLayout rl = new RelativeLayout(this);
		rl.setGravity(Gravity.CENTER);
		rl.setBackgroundResource(R.drawable.deep_mask);

		rl.addView(listrelativeLayout);
		rl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		deviceListPopupWindow = new RelativeLayout(this);
		RelativeLayout.LayoutParams paramsFF = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		deviceListPopupWindow.setLayoutParams(paramsFF);
		// Added to mask_view, the same parent as popOutView.
		ViewGroup maskView = (ViewGroup) findViewById(R.id.mask_view);
		maskView.addView(deviceListPopupWindow);
		deviceListPopupWindow.setVisibility(View.VISIBLE);

		deviceListPopupWindow.setGravity(Gravity.CENTER);
		deviceListPopupWindow.addView(rl);
		
		// Consumes touches outside the panel, so taps there neither close the window nor reach the
		// screen below.
		deviceListPopupWindow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	// The on-click listener for all devices in the ListViews
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		// Splits a tapped entry into name and address, then either stops the current link or
		// starts connecting.
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

			// Get the device MAC address, which is the last 17 chars in the
			// View
			String info = ((TextView) v).getText().toString();
			// Entries shorter than 17 characters, such as a short none-paired text, are ignored. A
			// longer text passes here, but bluetoothConnect rejects it when checkBluetoothAddress
			// fails.
			if (info.length() < 17) {
				return;
			}
			// The name keeps the newline before the address: a five-letter name gives 23
			// characters, of which the first 6 are kept.
			connectedDeviceName = info.substring(0, info.length() - 17);
			deviceAddress = info.substring(info.length() - 17);

			// A tap while connected stops the service instead of switching devices. The new
			// address is kept, and a later tap connects to it.
			if (isConnected) {

				mChatService.stop();
			} else {
				showStatus(connectedDeviceName + " " + getString(R.string.status_connecting));
				// No second connect is started while one is under way; the status text still
				// changes.
				if (!blueToothConnecting) {
					bluetoothConnect();
				}
			}

		}
	};
	
	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		// Runs on the main thread, because the handler is created during construction of the
		// activity. Each message is handled under mhandlerLocker.
		@Override
		public void handleMessage(Message msg) {
			synchronized (mhandlerLocker) {

				switch (msg.what) {
				// Connection state change.
				case BluetoothChatService.MESSAGE_STATE_CHANGE:
					if (D)
						Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
					// State 1, listening, counts as not connected too.
					switch (msg.arg1) {
					// On connect, an open device window fades out through dismissAnim, and the
					// flags allow the tick to show chair state.
					case BluetoothChatService.STATE_CONNECTED:
						blueToothConnecting = false;
						showStatus(connectedDeviceName + " "+ getString(R.string.status_connected));
						// The check on visibility avoids fading a window that is already hidden.
						if (deviceListPopupWindow != null&& deviceListPopupWindow.getVisibility() == View.VISIBLE) {
							deviceListPopupWindow.startAnimation(dismissAnim);
						}
						isConnected = true;
						break;
					case BluetoothChatService.STATE_CONNECTING:

						showStatus( connectedDeviceName + " "+ getString(R.string.status_connecting));
						blueToothConnecting = true;
						break;

					// On disconnect the power masks are lifted so the controls can be pressed, and
					// their checks then lead the user to reconnect.
					case BluetoothChatService.STATE_NONE:
					case 1:
						blueToothConnecting = false;
						findViewById(R.id.power_mask_view).setVisibility(View.INVISIBLE);
						if (bIs3DMassageChair) 
							findViewById(R.id.power_mask_view1).setVisibility(View.INVISIBLE);
						
						showStatus(connectedDeviceName + " " + getString(R.string.status_not_connected));
						isConnected = false;
						break;
					}
					break;
				case BluetoothChatService.MESSAGE_TOAST:
					
					// The service signals a failed connection with the object "toast".
					if (msg.obj.equals("toast")) {
						showStatus(getString(R.string.unable_to_connect));
					}
					break;
				// Save the current connection.
				case BluetoothChatService.MESSAGE_SAVE_DEVICE:
					// Saves the current name and address so loadData can restore them and onResume
					// can reconnect.
					connectionSaveCurrent();
					break;
				// Periodic refresh.
				case 8:
					
					// Periodic tick. It applies a pending volume change, reconnects, hides old
					// status text, drives programming or the buzzer, then updates masks and
					// buttons from the chair state.
					adjustSound();
					// Until the permission check has created the service, ticks stop after the
					// volume step.
					if (mChatService == null)
						return;
					// A reconnect flagged by onResume waits until runningPast passes 10 and is
					// attempted once.
					if (myTimer.runningPast > 10 && reConnect) {
						reConnect = false;
						bluetoothConnect();

					}
					if (blueToothConnecting) {
						showStatus(connectedDeviceName + " "+ getString(R.string.status_connecting));

					}
					View view = findViewById(R.id.connect_view);
					// Status text stays up for 10 counts of popTextShowPast when connected and 30
					// when not, counted from the last showStatus.
					if (isConnected) {
						if (myTimer.popTextShowPast > 10) {

							view.setVisibility(View.INVISIBLE);

						}
					} else {
						if (myTimer.popTextShowPast > 30) {

							view.setVisibility(View.INVISIBLE);

						}
					}

					// receivedState holds what the chair reported; sendState is the service's
					// current state, which this tick edits for buzzer mode, run state and zero
					// position.
					BluetoothTransfer receivedState = mChatService.recievedState;
					BluetoothTransfer sendState = mChatService.currentState;
					// During programming the tick only follows ProgramManager and returns before
					// any chair-state handling.
					if (programming) {
						ProgramManager pm = ProgramManager.getInstance();
						int pr = pm.getProgress();
						programming = pm.downloadProgramIsRun;
						if (mProgressDialog != null)
							mProgressDialog.setProgress(pr);
						// When the download stops, the success or failure dialog opens and the
						// progress dialog is dismissed.
						if (!programming) {
							if (pm.success)
								showDialog(DIALOG_PROGRAM_SUCCESS);
							else
								showDialog(DIALOG_PROGRAM_FAILED);
							mProgressDialog.dismiss();
						}
						return;
					}

					int oldTimeCount = myTimer.timeCount;
					mChatService.readFlg = true;
					// Buzzer modes 1 and 2 play their sound twice: first at once, then after
					// beepShortInterval, and then the mode is cleared. If a count of 2 is left
					// over, the next request waits beepLongInterval, resets the count and clears
					// the mode without sound. Mode 3 plays once.
					if (sendState.nBuzzerMode != 0) {
						switch (sendState.nBuzzerMode) {
						case 1:
							if (soundManager.soundPlayCount < 1) {
								soundManager.playSound(SoundManager.BUZZER1);
								soundManager.soundPlayCount++;
								myTimer.soundPlayPast = 0;
							} else if (soundManager.soundPlayCount < 2
									&& myTimer.soundPlayPast > MyTimer.beepShortInterval) {
								soundManager.playSound(SoundManager.BUZZER1);
								soundManager.soundPlayCount++;
								myTimer.soundPlayPast = 0;
								sendState.nBuzzerMode = 0;
							} else if (myTimer.soundPlayPast > MyTimer.beepLongInterval) {
								soundManager.soundPlayCount = 0;
								sendState.nBuzzerMode = 0;
							}
							break;
						case 2:
							if (soundManager.soundPlayCount < 1) {
								soundManager.playSound(SoundManager.BUZZER2);
								soundManager.soundPlayCount++;
								myTimer.soundPlayPast = 0;
							} else if (soundManager.soundPlayCount < 2
									&& myTimer.soundPlayPast > MyTimer.beepShortInterval) {
								soundManager.playSound(SoundManager.BUZZER2);
								soundManager.soundPlayCount++;
								myTimer.soundPlayPast = 0;
								sendState.nBuzzerMode = 0;
							} else if (myTimer.soundPlayPast > MyTimer.beepLongInterval) {
								soundManager.soundPlayCount = 0;
								sendState.nBuzzerMode = 0;
							}

							break;
						// Mode 3 plays one beep and clears the mode in the same tick.
						case 3:
							soundManager.playSound(SoundManager.BUZZER3);
							myTimer.soundPlayPast = 0;
							sendState.nBuzzerMode = 0;
							break;
						}
					}

					// True while the chair is not running (power mask shown).
					boolean chairStopped = true;
					TextView textView = (TextView) findViewById(R.id.hint_text);
					int buttonImageIndex = 0;
					// While disconnected the chair counts as stopped and the hint asks the user to
					// connect.
					if (!isConnected) {
						chairStopped = true;
						textView.setText(getResources().getString(R.string.can_connect));
						buttonImageIndex = 1;
					} else {
						// Run states 0 and 1 count as stopped, with different hints; states above
						// 1 count as running and set the time-setting button.
						if (receivedState.nChairRunState == 0) {
							chairStopped = true;

							textView.setText(getResources().getString(
									R.string.hint_start));
							XButton button = (XButton) findViewById(R.id.s_time_setting_button);
							button.setValueForState(0);
						} else if (receivedState.nChairRunState == 1) {
							// State 1 also resets the time-setting button.
							textView.setText(getResources().getString(
									R.string.hint_settle));
							XButton button = (XButton) findViewById(R.id.s_time_setting_button);
							chairStopped = true;
							button.setValueForState(0);
						} else {
							chairStopped = false;
							if (isConnected) {
								XButton button = (XButton) findViewById(R.id.s_time_setting_button);
								button.setValueForState(1);
							} else {
								XButton button = (XButton) findViewById(R.id.s_time_setting_button);
								button.setValueForState(0);
							}
						}
					}

					// While stopped, the auto and manual screens are left for the menu, their
					// pop-overs are closed, and the power masks cover the controls.
					if (chairStopped) {

						if (currentView == findViewById(R.id.auto_layout)
								|| currentView == findViewById(R.id.manual_layout)) {
							if (PopOverController.currentPop != null) {
								PopOverController.currentPop.dismissPopOverView(false);
							}
							showMenuLayout();
						}
						findViewById(R.id.power_mask_view).setVisibility(View.VISIBLE);
						if (bIs3DMassageChair) 
							findViewById(R.id.power_mask_view1).setVisibility(View.VISIBLE);
						
						// The hint fades in when timeCount reaches 10 and out when it reaches 0,
						// so it blinks with the timer's cycle.
						if (myTimer.timeCount == 10) {
							findViewById(R.id.hint_text).setVisibility(View.VISIBLE);
							findViewById(R.id.hint_text).startAnimation(textFadeInAnim);
						}
						if (myTimer.timeCount == 0) {

							findViewById(R.id.hint_text).setVisibility(View.INVISIBLE);
							findViewById(R.id.hint_text).startAnimation(textFadeOutAnim);
						}
					} else {
						// Running: the masks are lifted so the controls respond.
						findViewById(R.id.power_mask_view).setVisibility(View.INVISIBLE);
						if (bIs3DMassageChair) 
							findViewById(R.id.power_mask_view1).setVisibility(View.INVISIBLE);
					}
					// Set the image Button for state.
					if (myTimer.timeCount % 4 != 0) {
						break;
					}
					refreshCount++;

					// Check whether the chair reports 3D support or the new program set.
					boolean bIsNewProcStored = pf.getBoolean(PERFER_IS_NEW_PROC, false);
					// The chair's flags are compared with the stored ones, so preferences and
					// images change only on a real difference.
					boolean bIsNewProcNew = receivedState.bIsNewProc != 0;
					boolean bIs3dOld = pf.getBoolean(PERFER_3D_SETTING, false);
					boolean bIs3dNew = receivedState.bIs3D != 0;
					// The chair's bIs3D flag is written to preferences. The next onCreate can then
					// show or hide the 3D buttons before any state arrives. Until the chair is
					// connected there is no state to take it from.
					if (isConnected && bIs3dOld != bIs3dNew) {
							// Changed in machine.
						SharedPreferences.Editor editor = pf.edit();
						editor.putBoolean(PERFER_3D_SETTING, bIs3dNew);
						editor.commit();
						if (bIs3dNew) {
							findViewById(R.id.mode_3d_button).setVisibility(
									View.VISIBLE);
							findViewById(R.id.strength_3d_button)
									.setVisibility(View.VISIBLE);
							if (receivedState.nChairRunState > 1)
								findViewById(R.id.power_mask_view1).setVisibility(
										View.VISIBLE);
						} else {
							findViewById(R.id.mode_3d_button).setVisibility(
									View.GONE);
							findViewById(R.id.strength_3d_button)
									.setVisibility(View.GONE);
							findViewById(R.id.power_mask_view1).setVisibility(
									View.GONE);
							}
						bIs3DMassageChair = bIs3dNew;
					}

					// When a connected chair reports another program set, the value is stored and
					// all twelve auto-program buttons switch image sets.
					if (isConnected && bIsNewProcStored != bIsNewProcNew) {
						SharedPreferences.Editor editor = pf.edit();
						editor.putBoolean(PERFER_IS_NEW_PROC, bIsNewProcNew);
						editor.commit();
						bIsNewProcStored = bIsNewProcNew;

						// Set image groups for the program set.
						if (bIsNewProcStored) {
							bIsNewProc = true;
							// Auto program.
							XButton btn = (XButton) findViewById(R.id.recover_button);
							// The old image group is removed before the new one is set, so the
							// button holds only the new pair.
							btn.removeImageGroup();
							btn = (XButton) findViewById(R.id.strech_button);
							btn.removeImageGroup();
							btn = (XButton) findViewById(R.id.relax_button);
							btn.removeImageGroup();
							btn = (XButton) findViewById(R.id.pain_recover_button);
							btn.removeImageGroup();
							btn = (XButton) findViewById(R.id.upper_body_auto_button);
							btn.removeImageGroup();
							btn = (XButton) findViewById(R.id.lower_body_auto_button);
							btn.removeImageGroup();
							// Auto settings.
							btn = (XButton) findViewById(R.id.a_recover_button);

							btn.removeImageGroup();
							btn = (XButton) findViewById(R.id.a_strech_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.a_relax_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.a_pain_recover_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.a_upper_body_auto_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.a_lower_body_auto_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.recover_button);
							btn.setImageGroup(R.drawable.a1f101,
									R.drawable.a1f102);

							btn = (XButton) findViewById(R.id.strech_button);
							btn.setImageGroup(R.drawable.a1g101,
									R.drawable.a1g102);

							btn = (XButton) findViewById(R.id.relax_button);
							btn.setImageGroup(R.drawable.a1h101,
									R.drawable.a1h102);

							btn = (XButton) findViewById(R.id.pain_recover_button);
							btn.setImageGroup(R.drawable.a1i101,
									R.drawable.a1i102);

							btn = (XButton) findViewById(R.id.upper_body_auto_button);
							btn.setImageGroup(R.drawable.a1j101,
									R.drawable.a1j102);

							btn = (XButton) findViewById(R.id.lower_body_auto_button);
							btn.setImageGroup(R.drawable.a1k101,
									R.drawable.a1k102);

							// Auto settings.
							btn = (XButton) findViewById(R.id.a_recover_button);
							btn.setImageGroup(R.drawable.a2b101,
									R.drawable.a2b102);

							btn = (XButton) findViewById(R.id.a_strech_button);
							btn.setImageGroup(R.drawable.a2c101,
									R.drawable.a2c102);

							btn = (XButton) findViewById(R.id.a_relax_button);
							btn.setImageGroup(R.drawable.a2d101,
									R.drawable.a2d102);

							btn = (XButton) findViewById(R.id.a_pain_recover_button);
							btn.setImageGroup(R.drawable.a2e101,
									R.drawable.a2e102);

							btn = (XButton) findViewById(R.id.a_upper_body_auto_button);
							btn.setImageGroup(R.drawable.a2f101,
									R.drawable.a2f102);

							btn = (XButton) findViewById(R.id.a_lower_body_auto_button);
							btn.setImageGroup(R.drawable.a2g101,
									R.drawable.a2g102);
						} else {
							bIsNewProc = false;
							// Auto program.
							XButton btn = (XButton) findViewById(R.id.recover_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.strech_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.relax_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.pain_recover_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.upper_body_auto_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.lower_body_auto_button);
							btn.removeImageGroup();
							// Auto settings.
							btn = (XButton) findViewById(R.id.a_recover_button);

							btn.removeImageGroup();
							btn = (XButton) findViewById(R.id.a_strech_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.a_relax_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.a_pain_recover_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.a_upper_body_auto_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.a_lower_body_auto_button);
							btn.removeImageGroup();

							btn = (XButton) findViewById(R.id.recover_button);
							btn.setImageGroup(R.drawable.a1f001,
									R.drawable.a1f002);

							btn = (XButton) findViewById(R.id.strech_button);
							btn.setImageGroup(R.drawable.a1g001,
									R.drawable.a1g002);

							btn = (XButton) findViewById(R.id.relax_button);
							btn.setImageGroup(R.drawable.a1h001,
									R.drawable.a1h002);

							btn = (XButton) findViewById(R.id.pain_recover_button);
							btn.setImageGroup(R.drawable.a1i001,
									R.drawable.a1i002);

							btn = (XButton) findViewById(R.id.upper_body_auto_button);
							btn.setImageGroup(R.drawable.a1j001,
									R.drawable.a1j002);

							btn = (XButton) findViewById(R.id.lower_body_auto_button);
							btn.setImageGroup(R.drawable.a1k001,
									R.drawable.a1k002);

							// Auto settings.
							btn = (XButton) findViewById(R.id.a_recover_button);
							btn.setImageGroup(R.drawable.a2b001,
									R.drawable.a2b002);

							btn = (XButton) findViewById(R.id.a_strech_button);
							btn.setImageGroup(R.drawable.a2c001,
									R.drawable.a2c002);

							btn = (XButton) findViewById(R.id.a_relax_button);
							btn.setImageGroup(R.drawable.a2d001,
									R.drawable.a2d002);

							btn = (XButton) findViewById(R.id.a_pain_recover_button);
							btn.setImageGroup(R.drawable.a2e001,
									R.drawable.a2e002);

							btn = (XButton) findViewById(R.id.a_upper_body_auto_button);
							btn.setImageGroup(R.drawable.a2f001,
									R.drawable.a2f002);

							btn = (XButton) findViewById(R.id.a_lower_body_auto_button);
							btn.setImageGroup(R.drawable.a2g001,
									R.drawable.a2g002);
						}

						// Invalidation is posted for the twelve buttons so the new images are
						// drawn.
						findViewById(R.id.recover_button).postInvalidate();
						findViewById(R.id.strech_button).postInvalidate();
						findViewById(R.id.relax_button).postInvalidate();
						findViewById(R.id.pain_recover_button).postInvalidate();
						findViewById(R.id.upper_body_auto_button).postInvalidate();
						findViewById(R.id.lower_body_auto_button)
								.postInvalidate();
						findViewById(R.id.a_recover_button).postInvalidate();
						findViewById(R.id.a_strech_button).postInvalidate();
						findViewById(R.id.a_relax_button).postInvalidate();
						findViewById(R.id.a_pain_recover_button)
								.postInvalidate();
						findViewById(R.id.a_upper_body_auto_button)
								.postInvalidate();
						findViewById(R.id.a_lower_body_auto_button)
								.postInvalidate();
					}

					// Debug output of the received state.
					TextView tView = (TextView) findViewById(R.id.debug_text);
					// Debug line rebuilt on each refresh: the counter, then the chair fields with
					// short labels.
					tView.setText(refreshCount + ":");
					tView.append("状态 " + receivedState.nChairRunState + " ");
					// The service's current state takes the chair's run state.
					sendState.nChairRunState = receivedState.nChairRunState;
					tView.append("手法 " + receivedState.nMaunalSubMode + " ");
					tView.append("程序 " + receivedState.nBackSubRunMode + " ");
					tView.append("加热 " + receivedState.bKeyWaistHeat + " ");
					tView.append("速度 " + receivedState.nCurKneadKnockSpeed + " ");
					tView.append("宽度 " + receivedState.nKeyKneadWidth + " ");
					tView.append("振动 " + receivedState.nKeySeatVibrateStrength + " ");
					tView.append("气压 " + receivedState.airBagStrength + " ");

					tView.append("部位 " + receivedState.nKeyBackLocate + " ");
					tView.append("时间 " + receivedState.timeSecond + " ");
					tView.append("气阀 " + receivedState.bValveFlag + " ");
					tView.append("滚轮 " + receivedState.bRollerEnable + " ");
					tView.append("轮速 " + receivedState.nRollerPWM + " ");
					tView.append("气囊部位 " + receivedState.airbagHand + " ");
					tView.append("气囊部位 " + receivedState.airbagNeck + " ");
					tView.append("零重力 " + receivedState.zeroLocate + " ");

					// A change in zeroLocate is copied to sendState and ends this tick, so the
					// zero buttons show the new value on the next refresh.
					if (sendState.zeroLocate != receivedState.zeroLocate) {
						sendState.zeroLocate = receivedState.zeroLocate;
						break;
					}
					tView.append("揉捏头 " + receivedState.WalkMotorPosition + " ");

					tView.append("体型 " + receivedState.bodyDetect + " ");
					tView.append("肩位 " + receivedState.bShoulderAdjust + " ");
					tView.append("结果 " + receivedState.bDetectResult + " ");

					tView.append("位置 " + receivedState.nFinalWalkMotorLocate
							+ " ");
					tView.append("小腿 " + receivedState.nCurLegPadMotorState
							+ " ");
					tView.append("靠背 " + receivedState.nCurBackPadMotorState
							+ " ");
					tView.append("蜂鸣 " + receivedState.nBuzzerMode + " ");
					tView.append("音乐 " + receivedState.bMP3_AD_Enable + " ");
					tView.append("音量 " + receivedState.nAvrADResult + " ");
					// Within userOperationInterval of a press, the tick ends here and the button
					// states stay as the user left them.
					if (myTimer.userOperationTimePast <=
							userOperationInterval)
						break;
					sendState.nChairRunState = receivedState.nChairRunState;
					if (sendState.nChairRunState == 0) {
						buttonImageIndex = 0;
					} else {
						buttonImageIndex = 1;
					}

					// The power button shows image 0 when the chair reports state 0 and image 1
					// otherwise.
					XButton button = (XButton) findViewById(R.id.power_button);
					button.setValueForState(buttonImageIndex);
					// Check the state for effect of buttons.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						AlphaAnimation alpha = new AlphaAnimation(1f, 1f);
						alpha.setDuration(0);
						alpha.setFillAfter(true);
						findViewById(R.id.m_velocity_button).startAnimation(alpha);
						findViewById(R.id.m_extend_button).startAnimation(alpha);

						findViewById(R.id.m_part_button).startAnimation(alpha);

						findViewById(R.id.m_leg_strech_button).startAnimation(
								alpha);
						findViewById(R.id.m_leg_shrink_button).startAnimation(
								alpha);
					} else {
						// Every rule-checked button is reset to full alpha first; the rules below
						// dim those whose pop-overs popOverClick refuses.
						findViewById(R.id.m_velocity_button).setAlpha(1f);
						findViewById(R.id.m_extend_button).setAlpha(1f);
						findViewById(R.id.m_part_button).setAlpha(1f);
						findViewById(R.id.m_leg_strech_button).setAlpha(1f);
						findViewById(R.id.m_leg_shrink_button).setAlpha(1f);
					}

					// The same sub-modes 5 and 6 that refuse the velocity pop-over.
					if (mChatService.recievedState.nMaunalSubMode == 5
							|| mChatService.recievedState.nMaunalSubMode == 6) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							AlphaAnimation alpha = new AlphaAnimation(.4f, .4f);
							alpha.setDuration(0);
							alpha.setFillAfter(true);
							findViewById(R.id.m_velocity_button).startAnimation(
									alpha);

						} else {
							findViewById(R.id.m_velocity_button).setAlpha(.4f);

						}
					}

					// The same states that refuse the part group in popOverClick.
					if (mChatService.recievedState.nChairRunState == 2
							|| mChatService.recievedState.nBackSubRunMode != 7
							|| mChatService.recievedState.nMaunalSubMode == 0) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							AlphaAnimation alpha = new AlphaAnimation(.4f, .4f);
							alpha.setDuration(0);
							alpha.setFillAfter(true);

							findViewById(R.id.m_velocity_button).startAnimation(
									alpha);
							findViewById(R.id.m_extend_button).startAnimation(
									alpha);
							findViewById(R.id.m_part_button).startAnimation(
									alpha);

						} else {
							findViewById(R.id.m_velocity_button).setAlpha(.4f);
							findViewById(R.id.m_extend_button).setAlpha(.4f);
							findViewById(R.id.m_part_button).setAlpha(.4f);

						}
					}
					// The same sub-modes as nextCircle, which refuses the extend pop-over.
					if (mChatService.recievedState.nMaunalSubMode == 1
							|| mChatService.recievedState.nMaunalSubMode == 3
							|| mChatService.recievedState.nMaunalSubMode == 6
							|| mChatService.recievedState.nMaunalSubMode == 7) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							AlphaAnimation alpha = new AlphaAnimation(.4f, .4f);
							alpha.setDuration(0);
							alpha.setFillAfter(true);
							findViewById(R.id.m_extend_button).startAnimation(
									alpha);

						} else {
							findViewById(R.id.m_extend_button).setAlpha(.4f);

						}
					}
					// Matches hasNoLegExtendCheck in popOverClick.
					if (mChatService.recievedState.bHasNoLegExtend == 1) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							AlphaAnimation alpha = new AlphaAnimation(.4f, .4f);
							alpha.setDuration(0);
							alpha.setFillAfter(true);
							findViewById(R.id.m_leg_strech_button).startAnimation(
									alpha);
							findViewById(R.id.m_leg_shrink_button).startAnimation(
									alpha);

						} else {
							findViewById(R.id.m_leg_strech_button).setAlpha(.4f);
							findViewById(R.id.m_leg_shrink_button).setAlpha(.4f);

						}
					}
					// Exactly one technique button is lit for manual sub-modes 1 to 6; 0 and any
					// other value clear all six.
					switch (receivedState.nMaunalSubMode) {
					case 0: {
						button = (XButton) findViewById(R.id.m_knead_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_tap_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_shiatu_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knead_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_music_button);
						button.setValueForState(0);
					}
						break;
					case 1: {
						button = (XButton) findViewById(R.id.m_knead_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.m_tap_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_shiatu_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knead_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_music_button);
						button.setValueForState(0);
					}
						break;
					case 4: {
						button = (XButton) findViewById(R.id.m_knead_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_tap_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.m_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_shiatu_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knead_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_music_button);
						button.setValueForState(0);
					}
						break;
					case 2: {
						button = (XButton) findViewById(R.id.m_knead_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_tap_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knock_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.m_shiatu_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knead_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_music_button);
						button.setValueForState(0);
					}
						break;
					case 5: {
						button = (XButton) findViewById(R.id.m_knead_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_tap_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_shiatu_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.m_knead_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_music_button);
						button.setValueForState(0);
					}
						break;
					case 6: {
						button = (XButton) findViewById(R.id.m_knead_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_tap_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_shiatu_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knead_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_music_button);
						button.setValueForState(1);
					}
						break;
					case 3: {
						button = (XButton) findViewById(R.id.m_knead_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_tap_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_shiatu_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knead_knock_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.m_music_button);
						button.setValueForState(0);
					}
						break;
					default: {
						button = (XButton) findViewById(R.id.m_knead_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_tap_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_shiatu_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_knead_knock_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.m_music_button);
						button.setValueForState(0);
					}
					}
					// /////////////////////////////////////////////////////
					switch (receivedState.nBackSubRunMode) {
					// Exactly one auto-program button is lit on both screens for back modes 1 to
					// 6; 0 and any other value clear them.
					case 0: {
						button = (XButton) findViewById(R.id.recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.strech_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.relax_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.pain_recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.upper_body_auto_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.lower_body_auto_button);
						button.setValueForState(0);

						// Auto settings.
						button = (XButton) findViewById(R.id.a_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_strech_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_relax_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_pain_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_upper_body_auto_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_lower_body_auto_button);
						button.setValueForState(0);

					}
						break;
					case 1: {
						button = (XButton) findViewById(R.id.recover_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.strech_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.relax_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.pain_recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.upper_body_auto_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.lower_body_auto_button);
						button.setValueForState(0);

						// Auto settings.
						button = (XButton) findViewById(R.id.a_recover_button);
						button.setValueForState(1);

						button = (XButton) findViewById(R.id.a_strech_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_relax_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_pain_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_upper_body_auto_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_lower_body_auto_button);
						button.setValueForState(0);
					}
						break;
					case 2: {
						button = (XButton) findViewById(R.id.recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.strech_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.relax_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.pain_recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.upper_body_auto_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.lower_body_auto_button);
						button.setValueForState(0);

						// Auto settings.
						button = (XButton) findViewById(R.id.a_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_strech_button);
						button.setValueForState(1);

						button = (XButton) findViewById(R.id.a_relax_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_pain_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_upper_body_auto_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_lower_body_auto_button);
						button.setValueForState(0);
					}
						break;
					case 3: {
						button = (XButton) findViewById(R.id.recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.strech_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.relax_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.pain_recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.upper_body_auto_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.lower_body_auto_button);
						button.setValueForState(0);

						// Auto settings.
						button = (XButton) findViewById(R.id.a_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_strech_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_relax_button);
						button.setValueForState(1);

						button = (XButton) findViewById(R.id.a_pain_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_upper_body_auto_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_lower_body_auto_button);
						button.setValueForState(0);
					}
						break;
					case 4: {
						button = (XButton) findViewById(R.id.recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.strech_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.relax_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.pain_recover_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.upper_body_auto_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.lower_body_auto_button);
						button.setValueForState(0);

						// Auto settings.
						button = (XButton) findViewById(R.id.a_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_strech_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_relax_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_pain_recover_button);
						button.setValueForState(1);

						button = (XButton) findViewById(R.id.a_upper_body_auto_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_lower_body_auto_button);
						button.setValueForState(0);
					}
						break;
					case 5: {
						button = (XButton) findViewById(R.id.recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.strech_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.relax_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.pain_recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.upper_body_auto_button);
						button.setValueForState(1);
						button = (XButton) findViewById(R.id.lower_body_auto_button);
						button.setValueForState(0);

						// Auto settings.
						button = (XButton) findViewById(R.id.a_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_strech_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_relax_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_pain_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_upper_body_auto_button);
						button.setValueForState(1);

						button = (XButton) findViewById(R.id.a_lower_body_auto_button);
						button.setValueForState(0);
					}
						break;
					case 6: {
						button = (XButton) findViewById(R.id.recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.strech_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.relax_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.pain_recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.upper_body_auto_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.lower_body_auto_button);
						button.setValueForState(1);

						// Auto settings.
						button = (XButton) findViewById(R.id.a_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_strech_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_relax_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_pain_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_upper_body_auto_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_lower_body_auto_button);
						button.setValueForState(1);
					}
						break;
					default: {
						button = (XButton) findViewById(R.id.recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.strech_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.relax_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.pain_recover_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.upper_body_auto_button);
						button.setValueForState(0);
						button = (XButton) findViewById(R.id.lower_body_auto_button);
						button.setValueForState(0);

						// Auto settings.
						button = (XButton) findViewById(R.id.a_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_strech_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_relax_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_pain_recover_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_upper_body_auto_button);
						button.setValueForState(0);

						button = (XButton) findViewById(R.id.a_lower_body_auto_button);
						button.setValueForState(0);
					}
					}
					// Both heat buttons take bKeyWaistHeat directly as their image index.
					button = (XButton) findViewById(R.id.a_heat_button);
					button.setValueForState(receivedState.bKeyWaistHeat);

					button = (XButton) findViewById(R.id.m_heat_button);
					button.setValueForState(receivedState.bKeyWaistHeat);

					// The speed is shifted down by one to index the images: speed 3 shows image 2.
					// updateSmallButton then refreshes the small button that belongs to it.
					button = (XButton) findViewById(R.id.m_velocity_button);
					button.setValueForState(receivedState.nCurKneadKnockSpeed - 1);
					button.updateSmallButton();

					// The 3D values are shifted by one in the same way, so the first mode and the
					// first strength show image 0.
					button = (XButton) findViewById(R.id.mode_3d_button);
					button.setValueForState(receivedState.n3DSkillMode - 1);
					button.updateSmallButton();

					button = (XButton) findViewById(R.id.strength_3d_button);
					button.setValueForState(receivedState.n3DModeStrength - 1);

					button.updateSmallButton();

					button = (XButton) findViewById(R.id.m_extend_button);
					// Width 1 gives 2 and width 3 gives 0, reversing the image order.
					button.setValueForState(3 - receivedState.nKeyKneadWidth);
					button.updateSmallButton();
					tView.append("气压 " + receivedState.airBagStrength + " ");
					button = (XButton) findViewById(R.id.a_airbag_strength_button);
					// The strength is used unshifted on both airbag buttons: value 0 shows the
					// first image.
					button.setValueForState(receivedState.airBagStrength);
					button.updateSmallButton();

					button = (XButton) findViewById(R.id.m_airbag_strength_button);
					button.setValueForState(receivedState.airBagStrength);
					button.updateSmallButton();

					button = (XButton) findViewById(R.id.m_part_button);
					// Locate 1 shows image 0.
					button.setValueForState(receivedState.nKeyBackLocate - 1);
					button.updateSmallButton();

					String timeString;
					// Seconds are rounded up to whole minutes: 120 gives 2, 125 gives 3, and 0
					// gives an empty string.
					if (receivedState.timeSecond % 60 == 0) {
						timeString = receivedState.timeSecond / 60 + getString(R.string.time_text);
					} else {
						timeString = receivedState.timeSecond / 60 + 1 + getString(R.string.time_text);
					}
					if (receivedState.timeSecond == 0)
						timeString = "";
					// The remaining time is hidden while the chair is stopped or at state 1.
					if (receivedState.nChairRunState == 0
							|| receivedState.nChairRunState == 1) {
						findViewById(R.id.timeView).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.timeView).setVisibility(View.VISIBLE);
						TextView tv = (TextView) findViewById(R.id.timeView);
						tv.setText(timeString);
					}

					// Air bag or roller automatically change.
					XButton tempButton = (XButton) findViewById(R.id.a_airbag_auto_button);
					// The auto-airbag button and group entry 4 of the air-part button both show
					// airbagAuto; the size check keeps get(4) in range.
					tempButton.setValueForState(receivedState.airbagAuto);
					if (((XButton) findViewById(R.id.m_airpart_button)).buttonGroup.size() > 4) {
						tempButton = ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup.get(4);
						tempButton.setValueForState(receivedState.airbagAuto);
					}

					// Air bag structure.
					if (receivedState.airBagFunPartLeg == 1
							|| receivedState.airBagFunPartBackWaist == 1
							|| receivedState.airBagFunPartHandShoulder == 1
							|| receivedState.airBagFunPartSeat == 1
							|| receivedState.airbagAuto == 1) {
						// Any active airbag part, or the auto mode, lights the air-part button.
						tempButton = (XButton) findViewById(R.id.m_airpart_button);
						tempButton.setValueForState(1);
					}

					// Zero strength turns it off again, overriding the rule above.
					if (0 == receivedState.airBagStrength) {
						tempButton = (XButton) findViewById(R.id.m_airpart_button);
						tempButton.setValueForState(0);
					}

					// A disabled roller shows 0 and sends 53 on the next press; an enabled one
					// sends 55 and shows nRollerPWM.
					if (0 == receivedState.bRollerEnable) {
						tempButton = (XButton) findViewById(R.id.a_roller_button);
						tempButton.setValueForState(0);
						tempButton.messageId = 53;

						tempButton = (XButton) findViewById(R.id.m_roller_button);
						tempButton.setValueForState(0);
						tempButton.messageId = 53;

					} else {
						tempButton = (XButton) findViewById(R.id.a_roller_button);
						tempButton.messageId = 55;

						tempButton = (XButton) findViewById(R.id.m_roller_button);
						tempButton.messageId = 55;
						tempButton.setValueForState(receivedState.nRollerPWM);

						tempButton = (XButton) findViewById(R.id.a_roller_button);
						tempButton.setValueForState(receivedState.nRollerPWM);
					}
					((XButton) findViewById(R.id.m_roller_button)).updateSmallButton();
					((XButton) findViewById(R.id.a_roller_button)).updateSmallButton();

					// With the airbag auto mode on, the roller buttons switch from type 2 to type
					// 6, the type whose buttons send their single messageId.
					if (1 == receivedState.airbagAuto) {
						((XButton) findViewById(R.id.m_roller_button)).xButtonType = 6;
						((XButton) findViewById(R.id.a_roller_button)).xButtonType = 6;
					} else {
						((XButton) findViewById(R.id.m_roller_button)).xButtonType = 2;
						((XButton) findViewById(R.id.a_roller_button)).xButtonType = 2;
					}
					// Each of the five group buttons mirrors one chair flag; index 4 repeats the
					// airbagAuto value set above.
					if (((XButton) findViewById(R.id.m_airpart_button)).buttonGroup.size() > 4) {
						tempButton = (XButton) findViewById(R.id.m_airpart_button);

						if (receivedState.airBagFunPartHandShoulder == 1) {
							tempButton.buttonGroup.get(0).setValueForState(1);
						} else {
							tempButton.buttonGroup.get(0).setValueForState(0);

						}
						if (receivedState.airBagFunPartBackWaist == 1) {
							tempButton.buttonGroup.get(1).setValueForState(1);
						} else {
							tempButton.buttonGroup.get(1).setValueForState(0);

						}

						if (receivedState.airBagFunPartSeat == 1) {
							tempButton.buttonGroup.get(2).setValueForState(1);
						} else {
							tempButton.buttonGroup.get(2).setValueForState(0);

						}

						if (receivedState.airBagFunPartLeg == 1) {
							tempButton.buttonGroup.get(3).setValueForState(1);
						} else {
							tempButton.buttonGroup.get(3).setValueForState(0);

						}

						if (receivedState.airbagAuto == 1) {
							tempButton.buttonGroup.get(4).setValueForState(1);
						} else {
							tempButton.buttonGroup.get(4).setValueForState(0);

						}
					}

					tView.append("零重力 " + receivedState.zeroLocate + " ");
					// All three zero buttons show zeroLocate.
					tempButton = (XButton) findViewById(R.id.menu_zero_button);
					tempButton.setValueForState(receivedState.zeroLocate);

					tempButton = (XButton) findViewById(R.id.a_zero_button);
					tempButton.setValueForState(receivedState.zeroLocate);

					tempButton = (XButton) findViewById(R.id.manual_zero_button);
					tempButton.setValueForState(receivedState.zeroLocate);

					tView.append("\n" + receivedState.inString + " ");
					break;
				} // switch end;
			}

		}
	};

	/**
	 * Requires the service, set up only when the permission check passed, in state 3. Otherwise it
	 * shows the not-connected status and opens the device list, when an adapter exists.
	 */
	private boolean checkConnect() {

		// A service that exists but is not in STATE_CONNECTED counts as disconnected too.
		if (mChatService == null || mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			showStatus(getString(R.string.status_not_connected));

			// Without an adapter only the status text shows.
			if (mBluetoothAdapter != null)
				showDevicelistWindow();
			return false;
		}
		return true;
	}

	/**
	 * Writes a frame to the service, skipping empty arrays. Exceptions, including a null service,
	 * are caught and dropped without notice.
	 */
	private void sendMessage(byte[] message) {
		// Check that there's actually something to send
		try {
			if (message.length > 0) {
				mChatService.write(message);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Used by the key handler and the device window's cancel button, so their clicks honour the
	 * click-sound setting.
	 */
	public void playClickSound() {
		soundManager.playClick();
	}

	/**
	 * An idle or listening service is stopped and marked for reconnection; a connected one sets
	 * isConnected. Either way the service gets mHandler again. The old timer is then stopped
	 * through its flag and a new one started.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.e(TAG, "+ ON RESUME +");

		if (mChatService != null) {

			if (mChatService.getState() == BluetoothChatService.STATE_NONE
					|| mChatService.getState() == 1) {
				mChatService.stop();
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (mBluetoothAdapter != null) {
					reConnect = true;
				}

			} else if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
				isConnected = true;
			}
			// Points the service's callbacks back at this activity's handler.
			mChatService.mHandler = mHandler;
		}
		
		if (myTimer!=null) {
			myTimer.isRunningFlg = false;
		}
		// The current language is recorded on each resume.
		currentLan = Locale.getDefault().getLanguage();
		initTimer();
	}

	private void initTimer() {
		
		// Each call starts a new timer bound to mHandler; stopping the previous one is the
		// caller's job, done by clearing isRunningFlg.
		myTimer = new MyTimer();
		myTimer.isRunningFlg = true;
		myTimer.handler = mHandler;
		myTimer.start();
		
	}
	
	private void bluetoothConnect() {

		// checkBluetoothAddress returns false for null and for text that is not a 17-character
		// upper-case colon address, so an empty saved address does nothing.
		if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(deviceAddress);
			// Attempt to connect to the device
			mChatService.connect(device);
		}
	}

	/**
	 * Closes pop-overs and the device window, stops the timer, and stops a service that is idle or
	 * in state 1. A connected link stays open while paused.
	 */
	public void onPause() {
		Log.e(TAG, "- ON PAUSE -");
		super.onPause();
		if (PopOverController.currentPop != null)
			PopOverController.currentPop.dismissPopOverView(false);
		if (deviceListPopupWindow!=null) {
			deviceListPopupWindow.setVisibility(View.INVISIBLE);
		}
		// Ticks stop while paused; onResume starts a new timer.
		myTimer.isRunningFlg = false;
		if (mChatService != null) {
			if (mChatService.getState() == BluetoothChatService.STATE_NONE
					|| mChatService.getState() == 1) {
				mChatService.stop();
			}
		}
	}

	public void onStop() {
		super.onStop();

		if (D)
			Log.e(TAG, "-- ON STOP --");
	}

	/**
	 * Reads the stored settings and the last device; each value is read only if its row exists. A
	 * parse failure stops at that row and shows a toast, and rows read before it keep their
	 * values.
	 */
	private void loadData() {
		try {
			if (databaseHelper.getCount("clickSound") > 0) {
				String sClickSound = databaseHelper.querySingle("clickSound");

				// A non-numeric value throws here, so the rows after it are skipped.
				clickSound = Integer.valueOf(sClickSound);
			}

			if (databaseHelper.getCount("beepSound") > 0) {
				String sBeepSound = databaseHelper.querySingle("beepSound");
				beepSound = Integer.valueOf(sBeepSound);
			}

			if (databaseHelper.getCount("allwaysOn") > 0) {
				String sAllwaysOn = databaseHelper.querySingle("allwaysOn");
				allwaysOn = Integer.valueOf(sAllwaysOn);
			}

			// The saved name and address make a reconnect from onResume possible without a list
			// tap.
			if (databaseHelper.getCount("deviceName") > 0) {
				connectedDeviceName = databaseHelper.querySingle("deviceName");
			}

			if (databaseHelper.getCount("deviceAddress") > 0) {
				deviceAddress = databaseHelper.querySingle("deviceAddress");
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.can_not_load_data),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the name and the address, inserting each on first use and updating it afterwards, so
	 * the table keeps one row per key.
	 */
	private void connectionSaveCurrent() {
		if (databaseHelper.getCount("deviceName") <= 0) {
			databaseHelper.insertSingle("deviceName", connectedDeviceName);
		} else {
			databaseHelper.updateSingle("deviceName", connectedDeviceName);

		}

		if (databaseHelper.getCount("deviceAddress") <= 0) {
			databaseHelper.insertSingle("deviceAddress", deviceAddress);
		} else {
			databaseHelper.updateSingle("deviceAddress", deviceAddress);

		}
	}

	/**
	 * Restarts the status timeout, shows the status bar and sets its text; the tick hides it
	 * later.
	 */
	private void showStatus(String message) {
		myTimer.popTextShowPast = 0;
		findViewById(R.id.connect_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.connect_text)).setText(message);
	}

	/**
	 * Builds each managed dialog on its first request; Android reuses the dialog for later
	 * showDialog calls with the same id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Exit confirmation. OK stops the timer and the service and finishes the activity; Cancel
		// flags a volume re-read.
		case DIALOG_YES_NO_MESSAGE:
			return new AlertDialog.Builder(AndroidUserPadV3Activity.this)
					.setTitle(R.string.alert_dialog_confirm)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The timer is stopped first, so no tick runs against a
									// stopped service.
									myTimer.isRunningFlg = false;
									if (mChatService != null) {
										mChatService.stop();
									}
									isConnected = false;
									finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									soundAdujsted = true;
								}
							}).create();
		case PROGRAM_YES_NO_MESSAGE:
			// Program confirmation: it checks for the update file, initialises ProgramManager, and
			// starts only if connected and not already programming.
			return new AlertDialog.Builder(AndroidUserPadV3Activity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_program)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									ProgramManager pm = ProgramManager
											.getInstance();
									// Passes when a file was found and still exists; a file
									// removed since start-up shows file-not-found.
									if (!(hasFile && (updateFile == null || updateFile.exists()))) {
										showStatus(getString(R.string.file_not_found));
										return;
									} else {
										// ProgramManager is initialised with the file and the
										// service even when the connection check below fails.
										pm.init(updateFile, mChatService);
									}
									if (isConnected) {
										if (!programming) {
											// Start program.
											Log.d("d", "restart ");
											// On a successful start the progress dialog opens and
											// ticks begin following the download.
											if (pm.startProgram()) {

												showDialog(DIALOG_PROGRESS);

												programming = true;
											} else {
												showStatus(getString(R.string.start_programming_failed));
											}
										}
									} else {
										showStatus(getString(R.string.status_not_connected));
									}

								}

							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(AndroidUserPadV3Activity.this);
			mProgressDialog.setIcon(R.drawable.alert_dialog_icon);
			mProgressDialog.setTitle(R.string.alert_dialog_warning);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Progress runs from 0 to MAX_PROGRESS, which is 100.
			mProgressDialog.setMax(MAX_PROGRESS);
			mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
					getText(R.string.alert_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Cancelling stops ProgramManager and clears the flag, so ticks return
							// to normal chair handling.
							if (programming) {
								// Stop program.
								ProgramManager pm = ProgramManager
										.getInstance();
								pm.cancelProgram();
								showStatus(getString(R.string.programming_canceled));
								programming = false;
							}
						}
					});
			return mProgressDialog;
		// Result dialogs opened by the tick when the download ends.
		case DIALOG_PROGRAM_FAILED: {
			return new AlertDialog.Builder(AndroidUserPadV3Activity.this)
					.setTitle(R.string.programming_failed)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}
		case DIALOG_PROGRAM_SUCCESS: {
			return new AlertDialog.Builder(AndroidUserPadV3Activity.this)
					.setTitle(R.string.programming_success)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}
		}
		// Unknown ids return null, so showDialog with such an id has no dialog to show.
		return null;
	}
	 
}
