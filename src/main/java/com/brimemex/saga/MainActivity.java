/*
 * Hosts the game's only Android activity: it loads the native libraries, stacks the game view, a
 * hidden text field, a splash image and a hidden video view in one frame layout, then opens the
 * update screen and initialises the SDK once that screen returns. Static methods called from
 * native code store their arguments in static fields and post an event code to mHandler, whose
 * handleMessage runs the matching SDKManager call on the main thread. Voice input goes through a
 * speech recognizer whose partial results are joined when the last one arrives, after which a
 * TransferThread converts the recorded audio. update() steps and renders the native client only
 * after both initClient() and the update result have set their flags. The static mActivity and
 * mContext are set in onCreate, so no static entry point may be used before it.
 */
package com.brimemex.saga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;
import com.melmemex.sagaclient.ClientJNI;
import com.brimemex.service.NotifyPushService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity {
	/**
	 * Chosen in onCreate by which marker library exists in the app's lib directory, checked in the
	 * order x86, armeabi-v7a, armeabi; Build.CPU_ABI is the fallback when none is found.
	 */
	public static String CPUABI;
	// input voice
	static final int EVENT_AMR_OVER = 0x101;
	/**
	 * Message codes that mHandler.handleMessage dispatches on; each value must stay unique or two
	 * events would run the same branch.
	 */
	static final int EVENT_PLAY_OVER = 0x100;
	static final int EVENT_VOICE_ERROR = 0x102;
	static final int EVENT_VOICE_SHORT = 0x103;
	static final int EVENT_VOICE_VOLUME = 0x104;
	static final int EVENT_LOGIN = 0x105;
	static final int EVENT_LOGOUT = 0x106;
	static final int EVENT_PAY = 0x107;
	static final int EVENT_SUBMITUSERINFO = 0x108;
	static final int EVENT_EXITAPP = 0x109;
	static final int EVENT_INITAUDIO = 0x10A;
	static final int EVENT_LOGINOUTACCOUNT = 0x10B;
	
	/**
	 * Set in onCreate; every static entry point reaches the handler, vibrator and views through
	 * this reference.
	 */
	public static MainActivity mActivity;
	/**
	 * Returned by GetBatteryLevel; this class only initialises it to 0.
	 */
	public static int batterylevel = 0;
	private static Context mContext;
	/**
	 * Cached in onCreate from getDataPath(); it ends with "SGCQ/", so voice and video paths append
	 * file names directly.
	 */
	private static String mDataPath;
	// text edit
	private SagaEditText mEdittext = null;
	// splash screen
	private ImageView mImageView = null;
	// background music
	private MediaPlayer mPlayer = null;

	/**
	 * Created in init() only after the RAM and ROM checks pass; if a check fails it stays null and
	 * the posting methods below have no handler.
	 */
	private Handler mHandler = null;

	// input voice
	private Thread mThreadPlayAudio = null;
	private Thread mAmrThread = null;
	/**
	 * Joined recognition text of the last recording, read by the EVENT_AMR_OVER branch.
	 */
	private String mAudioResult; // input audio voice
	/**
	 * Id of the recording in progress; names the converted file and is passed back to the client
	 * with the text.
	 */
	private String mAudioID;
	private String mPlayVideoID;
	/**
	 * Written by PlayAudio and read by its playback thread.
	 */
	private String mPlayID;
	private int mVolume;

	private Vibrator vibrator;
	private static MainView mView;

	private static FrameLayout mFrameLayout = null;

	/**
	 * Set when the update activity (request code 0) returns, with either result code.
	 */
	private boolean m_UpdateFinished = false;
	/**
	 * Set at the end of initClient(); gates native pause, resume and the per-frame update.
	 */
	private boolean mInit = false;
	/**
	 * Only initialised to true; onCreate loads the libraries and initialises the activity only
	 * while it is set.
	 */
	private boolean mInitPlatform = true;
	private boolean m_bWaitComfirmExit = false;

	private Intent serviceIntent;
	private BatteryReceiver batteryReceiver;

	/**
	 * Pay arguments held until the EVENT_PAY branch hands them to the SDK.
	 */
	private static String mOrderId = "";
	private static float mCash = 0.0f;
	private static String mDesc = "";

	/**
	 * Filled by LogoutAccount before EVENT_LOGINOUTACCOUNT is posted.
	 */
	private static String mRoleID = "";
	private static String mServerID = "";
	private static String mHeiTaoUID = "";
	private static String mRoleLevel = "";
	private static String mRoleNames = "";
	private static String mPlatformID = "";

	/**
	 * Values from submitUserInfo, read by the EVENT_SUBMITUSERINFO branch; a second call before
	 * that branch runs overwrites them.
	 */
	private static String mUserInfoType = "";
	private static String mRoleId = "";
	private static String mRoleName = "";
	private static String mLevel = "";
	private static String mZoneId = "";
	public static String mZoneName = "";
	private static String mPartyName = "";
	private static String mVip = "";
	private static String mBalance = "";
	private static String mRoleCreateTime = "";

	/** Minimum RAM size. ;For 512MB. */
	private static final int MinimumRAMSize = 512 * 1024 * 1024;
	/** Reserved ROM size. */
	private static final int ReservedROMSize = 100 * 1024 * 1024;

	/**
	 * Filled by initAPIVersion() in onCreate; reads 0 before that.
	 */
	private static int APIVersion = 0;
	private static MainActivity Instance = null;

	/**
	 * Immersive sticky full screen with hidden navigation; applied in onCreate and again on every
	 * focus gain in onWindowFocusChanged.
	 */
	public static final int systemUIFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

	/**
	 * Order matters: the static references and data path are set first because every later step
	 * and static entry point reads them, then the system UI flags, ABI detection and vibrator, and
	 * only then native libraries, layout, the push service and the battery receiver.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("Saga", "MainActivity onCreate");

		super.onCreate(savedInstanceState);
		mActivity = this;
		Instance = this;
		mContext = this;
		mDataPath = getDataPath();

		this.initAPIVersion();
		if (getAPIVersion() >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(systemUIFlag);
		}

		File tempdir = mContext.getFilesDir();
		// Every "files" in the path becomes "lib", so "<app dir>/files" turns into "<app
		// dir>/lib", where the marker libraries are looked for.
		String strPath = tempdir.getAbsolutePath().replace("files", "lib");
		Log.d("Saga", String.format("strPath: %s", strPath));
		File libdir = new File(strPath);
		Log.d("Saga", String.format("libdir: %s", libdir.getAbsolutePath()));
		if (new File(libdir, "libmarkx86.so").exists()) {

			CPUABI = "x86";
			Log.d("Saga", String.format("ABIx86: %s", CPUABI));
		} else if (new File(libdir, "libmarkv7a.so").exists()) {

			CPUABI = "armeabi-v7a";
			Log.d("Saga", String.format("ABIv7a: %s", CPUABI));
		} else if (new File(libdir, "libmark.so").exists()) {

			CPUABI = "armeabi";
			Log.d("Saga", String.format("ABIarm: %s", CPUABI));
		} else {

			CPUABI = Build.CPU_ABI;
			Log.d("Saga", String.format("CPU_ABI: %s", CPUABI));
		}

		this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		if (mInitPlatform) {
			System.loadLibrary("MtaNativeCrash");
			System.loadLibrary("fmod");
			System.loadLibrary("fmodstudio");
			System.loadLibrary("msc");

			File dir = mContext.getFileStreamPath("SGCQ");
			Log.d("Saga", String.format("libpath: %s", dir.getAbsolutePath()));

			// A file named libClient without extension in the SGCQ files directory is taken as a
			// new build: it replaces libClient.so and is loaded from there. Otherwise an existing
			// libClient.so is loaded, and failing that the packaged Client library.
			File soFile = new File(dir, "libClient");

			File OldsoFile = new File(dir, "libClient.so");
			if (soFile.exists()) {

				if (OldsoFile.exists()) {

					OldsoFile.delete();
				}

				soFile.renameTo(OldsoFile);
				System.load(OldsoFile.getAbsolutePath());

				Log.d("Saga", "load new libClient");

			} else if (OldsoFile.exists()) {

				System.load(OldsoFile.getAbsolutePath());
				Log.d("Saga", "load old libClient");
			} else {

				System.loadLibrary("Client");
				Log.d("Saga", "load libClient");
			}

			// init() builds the views and handler, then the push service and battery receiver
			// start; onDestroy unregisters the receiver registered here.
			MainActivity.trackEvent("onCreate");

			this.init();
			this.initService();

			this.initBattery();
		}

	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MainActivity getInstance() {
		return Instance;
	}

	protected void initBattery() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		this.registerReceiver(batteryReceiver, intentFilter);
	}

	protected void initService() {
		Log.i("Saga", "MainActivity initService");
		serviceIntent = new Intent(this, NotifyPushService.class);
		this.startService(serviceIntent);
	}

	/**
	 * Builds the view stack, creates the speech recognizer, runs the memory and storage checks,
	 * and only if they pass creates mHandler, schedules the update screen and publishes the
	 * handler, assets and context through GameContext.
	 */
	protected void init() {
		Log.d("Saga", "MainActivity init");

		// keep screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(framelayout_params);

		// Layout parameters for the edittext
		ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// edittext for mobiles users
		mEdittext = new SagaEditText(this);
		mEdittext.setLayoutParams(edittext_layout_params);

		// game view rendered by MainRenderer
		mView = new MainView(getApplication());
		// The game view holds the text field so it can show it for text input; the field starts
		// GONE below.
		mView.setSagaEditText(mEdittext);
		mView.setMainViewRenderer(new MainRenderer(this));

		// create a ImageView for showing splash screen
		mImageView = new ImageView(this);
		// Null if the asset cannot be opened, which leaves the image view showing only its black
		// background.
		Bitmap bitmap = getImageFromAssetsFile("splash.png");
		mImageView.setImageBitmap(bitmap);
		mImageView.setBackgroundColor(Color.BLACK);

		// Kept INVISIBLE until PlayVideo shows it; drawn on top of the game view when visible.
		GameContext.VIDEO_VIEW = new VideoView(mActivity);
		GameContext.VIDEO_VIEW.setZOrderOnTop(true);
		GameContext.VIDEO_VIEW.getHolder().setFormat(PixelFormat.OPAQUE);

		// add MainView and splash screen to middle layout
		mFrameLayout.addView(mView);
		mFrameLayout.addView(mEdittext);
		mFrameLayout.addView(mImageView);
		mFrameLayout.addView(GameContext.VIDEO_VIEW);

		// hide useless views
		mEdittext.setVisibility(View.GONE);
		GameContext.VIDEO_VIEW.setVisibility(View.INVISIBLE);

		// The splash sits above the game view until update() removes it once the engine is ready.
		mFrameLayout.bringChildToFront(mImageView);
		setContentView(mFrameLayout);

		// Track Event
		MainActivity.trackEvent("PlaySplash");

		initAudio();

		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		Log.d("Saga", String.format("Runtime maxMemory: %d MB", maxMemory / (1024 * 1024)));

		// The ROM check runs only when the bundled data is newer than the unpacked copy; on
		// failure a blocking dialog ends the process and the method returns before mHandler
		// exists.
		if (!checkRAM() || (this.needUnzip() && !this.checkAvailableROM())) {

			return;
		}

		// Created on the main thread, so every message posted from native code or worker threads
		// is handled there.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {

				if (msg.what == EVENT_PLAY_OVER) {

					mThreadPlayAudio = null;
				} else if (msg.what == EVENT_AMR_OVER) {

					Log.d("Saga", "input voice over");

					// This file never sends EVENT_AMR_OVER itself; mHandler is handed to
					// TransferThread, which is the only other holder of it here.
					ClientJNI.inputVoice(MainActivity.this.mAudioID, MainActivity.this.mAudioResult);
				} else if (msg.what == EVENT_VOICE_ERROR) {

					Log.d("Saga", "input voice error 2");

					ClientJNI.inputVoiceResult(2);
				} else if (msg.what == EVENT_VOICE_SHORT) {

					Log.d("Saga", "input voice error 1");

					// too short
					ClientJNI.inputVoiceResult(1);
				} else if (msg.what == EVENT_VOICE_VOLUME) {

					Log.d("Saga", "input voice volume");

					ClientJNI.inputVoiceVolumeChanged(mVolume);
				} else if (msg.what == EVENT_LOGIN) {

					Log.d("Saga", "handler login");
					SDKManager.getInstance().login();
					MainActivity.trackEvent("ClientLoginSDK");
				} else if (msg.what == EVENT_LOGOUT) {

					Log.d("Saga", "handler logout");
					SDKManager.getInstance().logout();
					MainActivity.trackEvent("ClientLogoutSDK");
				} else if (msg.what == EVENT_PAY) {

					Log.d("Saga", "handler pay");
					// Cash goes to the SDK as Float.toString of the stored value, so a cash of 6
					// arrives as "6.0".
					SDKManager.getInstance().pay(mActivity, mOrderId, Float.toString(mCash), mDesc);

					MainActivity.trackEvent("Client Pay");
				} else if (msg.what == EVENT_SUBMITUSERINFO) {

					Log.d("Saga", "handler submituserinfo");
					SDKManager.getInstance().submitUserInfo(mUserInfoType, mRoleId, mRoleName, mLevel, mZoneId, mZoneName, mPartyName, mVip, mBalance, mRoleCreateTime);

					MainActivity.trackEvent("Client submituserinfo");

				} else if (msg.what == EVENT_EXITAPP) {

					Log.d("Saga", "handler exitapp");
					mActivity._exitApp();
					MainActivity.trackEvent("Client exitapp");
				} else if (msg.what == EVENT_INITAUDIO) {

					// Only recorded for tracking; nothing else happens for this event.
					Log.d("Saga", "handler initaudio");

					MainActivity.trackEvent("Client initaudio");
				} else if (msg.what == EVENT_LOGINOUTACCOUNT) {

					Log.d("Saga", "handler logoutaccount");
					SDKManager.getInstance().logout();
					MainActivity.trackEvent("Client logoutaccount");
				}
			}
		};

		MainActivity.trackEvent("ClientLaunch");

		// After one second the agreement screen is started while the stored "IsYes" flag is true
		// (default true), and in the same run the update screen is started for result with request
		// code 0.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				if (Agreement.getBoolean(mActivity, "IsYes", true)) {
					Intent intent = new Intent();
					intent.setClass(mActivity, Agreement.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}

				String dataPath = getDataPath();
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(MainActivity.this, UpdateActivity.class);
				Bundle args = new Bundle();
				args.putString("datapath", dataPath);
				intent.putExtras(args);
				startActivityForResult(intent, 0);
			}
		}, 1000);
		// Published after the delayed runnable is queued; it runs a second later, after these
		// fields are set.
		GameContext.HANDLER = mHandler;
		GameContext.ASSERTMGR = this.getApplication().getAssets();
		GameContext.CONTEXT = this;
	}

	/**
	 * Compares total memory from /proc/meminfo with 512 MB; e.g. 3,000,000 kB gives 3,072,000,000
	 * bytes and passes, while a read failure gives -1 and fails, showing a dialog whose only
	 * button ends the process.
	 */
	public boolean checkRAM() {

		boolean ret = true;
		
		long totalRAM = getTotalMemorySize();
		Log.d("Saga RAM", Long.toString(totalRAM));
		if(totalRAM < MinimumRAMSize) {

			new AlertDialog.Builder(mActivity)
			.setTitle(mActivity.getResources().getString(R.string.run_failed))
			.setMessage(String.format(mActivity.getResources().getString(R.string.run_failed_content), 512))
			.setPositiveButton(mActivity.getResources().getIdentifier("text_ok", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}).setCancelable(false).show();
			
			ret = false;
		}

		return ret;
	}
	
	@SuppressWarnings("deprecation")
	public static long getAvailableROM() {

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks(); // free
		Log.d("Saga", String.format("Available ROM: %d MB", blockSize * availableBlocks / (1024 * 1024)));
		
		return blockSize * availableBlocks;
	}

	/**
	 * Same launch as the delayed runnable in init(); request code 0 makes onActivityResult mark
	 * the update finished and initialise the SDK again.
	 */
	public void jumpToUpdateAcitvity() {

		Log.d("Saga", "jumpToUpdateAcitvity");
		String dataPath = getDataPath();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClass(MainActivity.this, UpdateActivity.class);
		Bundle args = new Bundle();
		args.putString("datapath", dataPath);
		intent.putExtras(args);
		startActivityForResult(intent, 0);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Bitmap bitmap = this.getImageFromAssetsFile("startwait.png");
		if (mImageView != null) {
			
			mImageView.setImageBitmap(bitmap);
		}
		
		SDKManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
		
    	super.onActivityResult(requestCode, resultCode, data);
    	
        if (requestCode == 0) {

        	if(resultCode == 0) {

        		Log.d("Saga", "Update Successed!");
        	} else if(resultCode == 1) {

        		Log.d("Saga", "Update Failed!");
        	}

        	m_UpdateFinished = true;
        	SDKManager.getInstance().initSdk(this);
        	SDKManager.getInstance().onCreate(this);
        }
    }

	/**
	 * Root and writable paths and the asset manager are handed to the native client before init(),
	 * and the native context only after it; mInit is set last so pause, resume and update stay
	 * inert until now.
	 */
	public void initClient() {

		Log.d("Saga", "MainActivity initClient");

		String path = getDataPath();
		ClientJNI.setRootPath(path);
		ClientJNI.setWriteablePath(path);
		ClientJNI.setAssetMgr(this.getApplication().getAssets());
		Log.d("Saga", String.format("init: Asset Path is %s", this.getPackageResourcePath()));
		ClientJNI.init();
		ClientJNI.setNativeContext(this);
		Log.d("Saga", "init finish");
		
		mInit = true;

		MainActivity.trackEvent("ClientInit");
	}

	/**
	 * Does nothing until both initClient() and the update result have run; afterwards one call
	 * steps and renders one native frame.
	 */
	public void update() {

		if (mInit && m_UpdateFinished) {
			ClientJNI.update();
			ClientJNI.render();

			if (ClientJNI.IsEngineInited()) {
				// hide splash screen
				if (this.mImageView != null) {
					// Removal is posted so the view change happens on the main thread; mImageView
					// is nulled there, so once it has run later frames stop posting.
					mHandler.post(new Runnable() {
						public void run() {

							mFrameLayout.removeView(mImageView);
							mImageView = null;
							Log.d("Saga", "hide wait png");
						}
					});
				}
			}

		}
	}

	/**
	 * Reached from the back key and from EVENT_EXITAPP; the SDK decides how the app exits.
	 */
	public void _exitApp() {

		Log.d("Saga", "_exitApp");
		SDKManager.getInstance().exitSDK();
	}

	/**
	 * Returns null when the asset cannot be opened; the exception is only printed.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();

		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean focus) {

		if(getAPIVersion() >= Build.VERSION_CODES.KITKAT && focus) {
			getWindow().getDecorView().setSystemUiVisibility(systemUIFlag);
		}
		
		SDKManager.getInstance().onWindowFocusChanged(this, focus);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * SDK first, then the framework, then the native client only once it has been initialised.
	 */
	protected void onPause() {

		Log.d("Saga", "MainActivity onPause");
		SDKManager.getInstance().onPause(this);
		super.onPause();

		if (mInit) {

			ClientJNI.onPause();
		}

	}

	protected void onStart() {

		Log.d("Saga", "MainActivity onStart");
		SDKManager.getInstance().onStart(this);
		super.onStart();
	}

	/**
	 * After resuming the native client, a pending SDK start request is cleared and, for platform
	 * types 110 and 1110 only, the update screen is opened again.
	 */
	protected void onResume() {

		Log.d("Saga", "MainActivity onResume");
		SDKManager.getInstance().onResume(this);
		super.onResume();

		if (mInit) {

			ClientJNI.onResume();

			if (SDKManager.getInstance().getStartInitSDK()) {

				Log.d("Saga", "onResume Enter UpdateActivity");
				SDKManager.getInstance().setStartInitSDK(false);
				if (Constants.PlatformType == 110 || Constants.PlatformType == 1110) {
					this.jumpToUpdateAcitvity();
				}
			}
		}

	}

	protected void onRestart() {
		SDKManager.getInstance().onRestart(this);
		super.onRestart();
	}

	protected void onStop() {
		SDKManager.getInstance().onStop(this);
		super.onStop();
	}

	/**
	 * The receiver was registered in onCreate; unregistering it here keeps the registration paired
	 * with this activity's lifetime.
	 */
	public void onDestroy() {
		SDKManager.getInstance().onDestroy(this);
		this.unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent) {
		SDKManager.getInstance().onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	/**
	 * Low memory and every trim level are reported to the native client only by name; the level is
	 * not passed on.
	 */
	public void onLowMemory() {
		ClientJNI.onSDKMessage("onLowMemory");
	}

	public void onTrimMemory(int level) {
		ClientJNI.onSDKMessage("onTrimMemory");
	}

	/**
	 * The back key goes to the SDK exit and is reported handled; every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d("Saga", "onKeyDown: " + keyCode + event);

		boolean ret = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: // back as exit
			_exitApp();
			ret = true;
			break;
		}
		return ret;
	}

	public void onBackPressed() {

		SDKManager.getInstance().onBackPressed(this);

		super.onBackPressed();

	}

	protected void onSaveInstanceState(Bundle outState) {

		SDKManager.getInstance().onSaveInstanceState(this, outState);
		super.onSaveInstanceState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {

		SDKManager.getInstance().onConfigurationChanged(this, newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Needs mContext from onCreate; the result is "<files dir>/SGCQ/" with a trailing slash.
	 */
	public static String getDataPath() {

		String dataPath = mContext.getFilesDir().toString() + "/" + "SGCQ/";

		Log.d("Saga", String.format("getDataPath: internal dataPath is %s", dataPath));
		return dataPath;
	}

	/**
	 * Built from the package name, not from the files directory used by onCreate.
	 */
	public static String getLibPath() {

		String libPath = "data/data/" + mContext.getPackageName() + "/lib/";
		Log.d("Saga", String.format("getLibPath : %s", libPath));
		return libPath;
	}

	/**
	 * Posts EVENT_LOGIN so the SDK login runs on the main thread whatever thread calls this;
	 * logout below works the same way.
	 */
	public static void login() {

		Log.d("Saga", "login");
		Message msg = Message.obtain(mActivity.mHandler, EVENT_LOGIN);
		mActivity.mHandler.sendMessage(msg);
	}

	public static void logout() {

		Log.d("Saga", "logout");
		Message msg = Message.obtain(mActivity.mHandler, EVENT_LOGOUT);
		mActivity.mHandler.sendMessage(msg);
	}

	public static int getLoginStatus() {

		return SDKManager.getInstance().getLoginStatus();
	}

	public static String getUserId_2() {

		return SDKManager.getInstance().getUserId();
	}

	/**
	 * Each token read is also recorded as a tracking event.
	 */
	public static String getToken() {

		String token = SDKManager.getInstance().getToken();
		MainActivity.trackEvent("GetToken");
		return token;
	}

	/**
	 * Static bridge to the instance vibrator fetched in onCreate.
	 */
	public static void shakePhone(int milliseconds) {

		mActivity.Vibrate(milliseconds);
	}

	public void Vibrate(int milliseconds) {

		this.vibrator.vibrate(milliseconds);
	}

	public static int getPlatformType() {

		return Constants.PlatformType;
	}

	public static int getSubChannelType() {

		return Constants.SubChannelType;
	}

	public static String getGameID() {

		String gameId = SDKManager.getInstance().getGameID();
		Log.d("Saga", "getGameID: " + gameId);
		return gameId;
	}

	public static String getChannelID() {

		String channelId = SDKManager.getInstance().getChannelID();
		Log.d("Saga", "getChannelID: " + channelId);
		return channelId;
	}

	/**
	 * The file name is the current time in year-month-day_hour-minute-second form with dashes, so
	 * it holds no colons, written under the data path.
	 */
	@SuppressWarnings("deprecation")
	public static void shareToFriends() {

		Log.d("Saga", "shareToFriends");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
		String fname = getDataPath() + "/" + sdf.format(new Date()) + ".png";

		mView.takeScreenShot(fname);
	}

	/**
	 * Only logs the id; nothing is sent anywhere.
	 */
	public static void trackEvent(String id) {

		Log.i("Saga", "trackEvent id=" + id);
	}

	/**
	 * The ten values go into static fields before the message is posted, so the handler always
	 * reads the latest call; two quick calls submit the second set twice.
	 */
	public static void submitUserInfo(String userinfotype, String roleid, String rolename, String level, String zoneid, String zonename, 
		String partyname, String vip, String balance, String rolecreatetime) {
		
		Log.d("Saga","submitUserInfo: userInfoType: " + userinfotype + ", roleId: " + roleid + ", roleName: " + rolename + ", level: " + level
			+ ", zoneId: " + zoneid + ", zoneName: " + zonename + ", partyName: " + partyname + ", vip: " + vip + ", balance: " + balance
			+ ", roleCreateTime: " + rolecreatetime);
		
		mUserInfoType = userinfotype;
		mRoleId = roleid;
		mRoleName = rolename;
		mLevel = level;
		mZoneId = zoneid;
		mZoneName = zonename;
		mPartyName = partyname;
		mVip = vip;
		mBalance = balance;
		mRoleCreateTime = rolecreatetime;
		
		Message msg = Message.obtain(mActivity.mHandler, EVENT_SUBMITUSERINFO);
		mActivity.mHandler.sendMessage(msg);
	}
	
	/**
	 * Unlike submitUserInfo, this forwards on the caller's thread without the handler.
	 */
	public static void submitUserInfoForTalkingData(String userinfotype, String roleid, String rolename, String level, String zoneid, String zonename, 
		String partyname, String vip, String balance, String rolecreatetime) {
		
		Log.d("Saga","submitUserInfoForTalkingData");
		SDKManager.getInstance().submitUserInfoForTalkingData(userinfotype, roleid, rolename, level, zoneid, zonename, partyname, vip,
			balance, rolecreatetime);
	}

	/**
	 * Free memory as the system reports it, in bytes.
	 */
	public static long getAvailableRAM() {

		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		Log.d("Saga", String.format("Available RAM: %d MB", mi.availMem / (1024 * 1024)));

		return mi.availMem;
	}

	/**
	 * The first line of /proc/meminfo looks like "MemTotal:  3882312 kB"; splitting on whitespace
	 * gives the number at index 1, multiplied by 1024 to get bytes. An IOException yields -1.
	 */
	public static long getTotalMemorySize() {

		long totalMemory;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			// first line is MemTotal in kB
			totalMemory = Long.parseLong(reader.readLine().split("\\s+")[1]) * 1024;
			reader.close();
		} catch (IOException e) {
			totalMemory = -1;
		}
		return totalMemory;
	}

	/**
	 * Each line "key : value" is split on ": " and both parts trimmed; lines without that
	 * separator are skipped, repeated keys such as per-core entries keep the last value, and an
	 * unreadable file gives an empty map.
	 */
	public static Map<String, String> getCPUInfoMap() {

		Map<String, String> map = new HashMap<String, String>();
		try {
			Scanner s = new Scanner(new File("/proc/cpuinfo"));
			while (s.hasNextLine()) {
				String[] vals = s.nextLine().split(": ");
				if (vals.length > 1)
					map.put(vals[0].trim(), vals[1].trim());
			}
			s.close();
		} catch (IOException e) {
		}
		return map;
	}

	public static String getMacAddress() {

		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info.getMacAddress();
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI() {

		String strIMEI = "";
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			strIMEI = tm.getDeviceId();
		}
		return strIMEI;
	}

	/**
	 * Builds one line such as "Model:maker-model,Name:device,Memory:...,OS:Android OS
	 * API-n,CPU:...,GPU:...,MAC:..."; the GPU part needs mView, which exists only after init().
	 */
	@SuppressWarnings("deprecation")
	public static String getMachineDesc() {

		StringBuilder sb = new StringBuilder();
		sb.append("Model:");
		sb.append(Build.MANUFACTURER).append('-');
		sb.append(Build.MODEL);
		sb.append(",Name:");
		sb.append(Build.DEVICE);
		sb.append(",Memory:");
		sb.append(Formatter.formatFileSize(mContext, getTotalMemorySize()));
		sb.append(",OS:Android OS API-");
		sb.append(Build.VERSION.SDK_INT);
		sb.append(",CPU:");
		Map<String, String> cpuInfoMap = getCPUInfoMap();
		if (cpuInfoMap.containsKey("model name")) {
			sb.append(cpuInfoMap.get("model name"));
		} else {
			sb.append("<unknown>");
		}
		sb.append(",GPU:");
		sb.append(mView.getGPUInfo());
		sb.append(",MAC:");
		sb.append(getMacAddress());
		return sb.toString();
	}

	/**
	 * Called from init() before the memory checks, so the recognizer exists even when startup
	 * stops early.
	 */
	public void initAudio() {

		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
	}

	/**
	 * Makes the recognizer save the captured audio to tempvoice.pcm, the file onResult hands to
	 * TransferThread.
	 */
	public void setParam() {
		mIat.setParameter("asr_audio_path", getAudioPCMPath());
	}

	public String getAudioPCMPath() {

		return mDataPath + "voice/tempvoice.pcm";
	}

	/**
	 * Both paths live in "voice/" under the data path; playback reads the .amr form, e.g. id "a1"
	 * gives ".../SGCQ/voice/a1.amr".
	 */
	public String getAudioPath(String audioid) {

		return mDataPath + "voice/" + audioid + ".pcm";
	}

	public String getAmrAudioPath(String audioid) {

		return mDataPath + "voice/" + audioid + ".amr";
	}

	public static void createVoice(String voiceId) {

		mActivity.CreateAudio(voiceId);
	}

	/**
	 * Clears the previous recording's partial results so the joined text belongs only to this id,
	 * then points the recorder at the PCM file before listening.
	 */
	public void CreateAudio(String audioId) {

		mAudioID = audioId;
		mIatResults.clear();
		setParam();
		mIat.startListening(mRecognizerListener);
	}

	public static void cancelVoice() {

		mActivity.CancelVoice();
	}

	public void CancelVoice() {

		mIat.cancel();
	}

	public static void finishVoice() {

		mActivity.FinishVoice();
	}

	public void FinishVoice() {

		mIat.stopListening();
	}

	public static void playVoice(String voiceId) {

		Log.d("Saga", "playVoice " + voiceId);
		mActivity.PlayAudio(voiceId);
	}

	/**
	 * A new thread per call; it reads mPlayID when it runs, so a second call made before that
	 * changes which file the first thread plays. Completion and failure both release the player
	 * and post EVENT_PLAY_OVER, which clears mThreadPlayAudio.
	 */
	public void PlayAudio(String audioID) {

		mPlayID = audioID;
		mThreadPlayAudio = new Thread() {

			public void run() {
				MediaPlayer player = new MediaPlayer();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						mp.release();
						mHandler.sendEmptyMessage(EVENT_PLAY_OVER);
					}
				});
				try {
					player.setDataSource(getAmrAudioPath(mPlayID));
					player.prepare();
					player.start();
				} catch (Exception e) {
					Log.d("Saga", "playVoice failed: " + e);
					player.release();
					mHandler.sendEmptyMessage(EVENT_PLAY_OVER);
				}
			}
		};
		mThreadPlayAudio.start();
	}

	/**
	 * Marshals to the UI thread because PlayVideo changes the video view.
	 */
	public static void playVideo(final String videoID) {

		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				mActivity.PlayVideo(videoID);
			}
		});
	}

	/**
	 * Plays mDataPath + videoID in the overlay view; completion and error share one listener that
	 * hides the view and tells the native client the video ended.
	 */
	public void PlayVideo(String videoID) {

		mPlayVideoID = videoID;
		final MediaPlayer.OnCompletionListener over = new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				GameContext.VIDEO_VIEW.setVisibility(View.INVISIBLE);
				ClientJNI.setPlayVideoCancel();
			}
		};
		GameContext.VIDEO_VIEW.setOnCompletionListener(over);
		GameContext.VIDEO_VIEW.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				over.onCompletion(mp);
				return true;
			}
		});
		GameContext.VIDEO_VIEW.setVisibility(View.VISIBLE);
		GameContext.VIDEO_VIEW.setVideoPath(mDataPath + videoID);
		GameContext.VIDEO_VIEW.start();
	}

	/**
	 * Takes the first candidate "w" of each "ws" entry, e.g.
	 * {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello"; on malformed input it
	 * returns whatever was appended before the error.
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// first candidate word
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

	/**
	 * Only non-zero init codes are logged; success is silent.
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != 0) {
				Log.d("Saga", "SpeechRecognizer init() code = " + code);
			}
		}
	};

	/**
	 * Insertion order is kept, so the joined text follows the order results arrived; keying by
	 * "sn" makes a repeated sequence number replace its earlier text.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private SpeechRecognizer mIat;
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {

			// Each partial result is stored under its "sn" (null if the JSON cannot be read); the
			// last one triggers joining and audio conversion.
			if (results != null) {
				String text = parseIatResult(results.getResultString());
				String sn = null;
				try {
					JSONObject resultJson = new JSONObject(results.getResultString());
					sn = resultJson.optString("sn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mIatResults.put(sn, text);
				Log.d("Saga", "recognizer result\uff1a" + text);

				if (isLast) {

					StringBuffer resultBuffer = new StringBuffer();
					for (String key : mIatResults.keySet()) {
						resultBuffer.append(mIatResults.get(key));
					}

					mAudioResult = resultBuffer.toString();

					// Posted to the main thread, where any running conversion thread is
					// interrupted and replaced by one for this recording.
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							String pcmPath = getAudioPCMPath();

							// transfer pcm to amr
							if (mAmrThread != null) {

								mAmrThread.interrupt();
								mAmrThread = null;
							}

							if (mAmrThread == null) {
								mAmrThread = new TransferThread(pcmPath, mAudioID, mHandler);
								mAmrThread.start();
							}
						}
					});

				}
			} else {

				// A null result only clears the text; no message is posted to the client.
				Log.d("Saga", "recognizer result : null");
				mAudioResult = "";
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Sent to the native client directly from the listener, not through
			// EVENT_VOICE_VOLUME.
			mVolume = volume;
			ClientJNI.inputVoiceVolumeChanged(mVolume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onError(SpeechError error) {

			// Errors reach the client only as result codes; the text and the recorded file are not
			// used.
			Log.d("Saga", "onError Code : " + error.getErrorCode());
			// these two codes are reported to the client as result 3, all others as 2
			if (error.getErrorCode() == 25120 || error.getErrorCode() == 10118) {

				ClientJNI.inputVoiceResult(3);
			} else {
				ClientJNI.inputVoiceResult(2);
			}
		}

	};

	/**
	 * The integer cash is stored as a float, so 30 later reaches the SDK as "30.0".
	 */
	public static void pay(String OrderId, int Cash, String Desc) {

		Log.d("Saga", "pay: orderId: " + OrderId + ", cash: " + Cash + ", desc: " + Desc);
		mOrderId = OrderId;
		mCash = (float) Cash;
		mDesc = Desc;

		Message msg = Message.obtain(mActivity.mHandler, EVENT_PAY);
		mActivity.mHandler.sendMessage(msg);
	}

	/**
	 * Needs free space of at least the bundled SGCQ assets plus a 100 MB reserve, e.g. 300 MB of
	 * assets requires 400 MB free; otherwise a blocking dialog ends the process.
	 */
	private boolean checkAvailableROM() {

		boolean ret = true;

		long availableROM = getAvailableROM();
		long contentROM = getAssetDireSize("SGCQ");
		if (availableROM < contentROM + ReservedROMSize) {
			
			new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getResources().getString(R.string.install_failed))
				.setMessage(String.format(mActivity.getResources().getString(R.string.install_failed_content), availableROM / (1024 * 1024)))
				.setPositiveButton(mActivity.getResources().getIdentifier("text_ok", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}).setCancelable(false).show();

			ret = false;
		}
		
		return ret;
	}

	// compare files' version
	private boolean needUnzip() {
		// True when the local version.xml is missing or the bundled version is higher, e.g. local
		// "12" and bundled "13"; read failures leave both versions at 0 and so return false.
		boolean result = false;
		String localVersionPath = getDataPath() + "version.xml";
		File file1 = new File(localVersionPath);
		if (!file1.exists()) {
			Log.d("Saga", String.format("%s not exist!", localVersionPath));
			result = true;
		} else {
			int nOutVersion = 0;
			int nInVersion = 0;
			String text;
			try {
				// version of the unpacked data
				InputStreamReader read = new InputStreamReader(new FileInputStream(file1));
				BufferedReader bufReader = new BufferedReader(read);
				text = bufReader.readLine();
				try {
					if (text != null) {
						nOutVersion = Integer.parseInt(text);
					}
				} catch (NumberFormatException e) {
					// a partly written file counts as version 0, so the bundled data is copied again
				}
				read.close();
				Log.d("Saga", String.format("Out Version: %d", nOutVersion));

				// version bundled in the apk
				InputStream packIn = getAssets().open("SGCQ/version.xml");
				read = new InputStreamReader(packIn);
				bufReader = new BufferedReader(read);
				text = bufReader.readLine();
				if (text != null) {
					nInVersion = Integer.parseInt(text);
				}
				packIn.close();
				Log.d("Saga", String.format("In Version: %d", nInVersion));
			} catch (UnsupportedEncodingException e) {
				Log.d("Saga", String.format("UnsupportedEncodingException %s", e.getMessage()));
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				Log.d("Saga", String.format("FileNotFoundException %s", e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("Saga", String.format("IOException %s", e.getMessage()));
				e.printStackTrace();
			}

			if (nInVersion > nOutVersion) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Sums asset sizes recursively: names containing a dot are sized with openFd, any other name
	 * is treated as a directory and recursed into; entries that fail to open add nothing, and a
	 * listing failure returns 0.
	 */
	public long getAssetDireSize(String resDirName) {
		int totalSize = 0;
		AssetManager assets = this.getResources().getAssets();

		String[] fileNames = null;
		try {
			fileNames = assets.list(resDirName);
		} catch (IOException ex) {
			ex.printStackTrace();
			return 0;
		}

		AssetFileDescriptor assetFd = null;

		for (int i = 0; i < fileNames.length; i++) {
			try {
				String fileName = fileNames[i];

				if (fileName.contains(".")) {
					String filePath = "";
					if (resDirName.length() != 0) {
						filePath = resDirName + "/" + fileName;
						assetFd = getAssets().openFd(filePath);
					} else {
						assetFd = getAssets().openFd(fileName);
					}

					totalSize += assetFd.getLength();
					assetFd.close();
					Log.d("Saga", "Get File Length: " + resDirName + "/" + fileName + " OK!");
				} else {
					// names without an extension are treated as directories
					if (resDirName.length() != 0) {
						totalSize += this.getAssetDireSize(resDirName + "/" + fileName);
					} else {
						totalSize += this.getAssetDireSize(fileName);
					}
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return totalSize;
	}

	/**
	 * Passed straight to NotificationOper with the scheduled hour and minute.
	 */
	@SuppressLint("NewApi")
	public static void AddNotification(int hour, int minute, String title, String msg, String activate) {
		NotificationOper.OnAdd(hour, minute, title, msg, activate);
	}

	public static void ClearNotification() {
		NotificationOper.OnClear();
	}

	public static int GetBatteryLevel() {
		return batterylevel;
	}

	/**
	 * Stores the SDK level in the static APIVersion read by getAPIVersion().
	 */
	public int initAPIVersion() {
		try {
			APIVersion = Build.VERSION.SDK_INT;
		} catch (NumberFormatException ex) {
			APIVersion = 0;
		}

		return APIVersion;
	}

	public static int getAPIVersion() {
		return APIVersion;
	}

	/**
	 * Starts a fresh MainActivity with CLEAR_TOP and then kills this process, so the new activity
	 * comes up in a new process.
	 */
	public static void restart() {
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * System brightness read once and cached; -1 means not read yet or unavailable.
	 */
	static int sibrightness = -1;
	static boolean sbenable = false;

	/**
	 * After one second on the GameContext handler, window brightness is set from the cached system
	 * value using the latest flag, e.g. 200 gives 200/8/255 ≈ 0.098 when enabled and 200/255 ≈
	 * 0.784 when disabled; if the setting cannot be read nothing changes.
	 */
	static public void SetOptimizeBattery(boolean enable) {
		sbenable = enable;
		GameContext.HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (sibrightness == -1) {
					ContentResolver contentResolver = mActivity.getContentResolver();
					try {
						sibrightness = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
					} catch (Settings.SettingNotFoundException e) {
					}
				}
				if (sibrightness != -1) {
					WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
					if (sbenable) {
						params.screenBrightness = ((float) sibrightness / 8) / (float) 255;
					} else {
						params.screenBrightness = sibrightness / (float) 255;
					}
					mActivity.getWindow().setAttributes(params);
				}
			}
		}, 1000);
	}

	/**
	 * True for large and xlarge screen size classes, since those masked values are at least
	 * SCREENLAYOUT_SIZE_LARGE.
	 */
	static public boolean IsIPad() {
		return (mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	static public void FetchAnnouncement() {
		ClientJNI.fetchAnnouncement();
	}

	static public void FetchServerList() {
		ClientJNI.fetchServerList();
	}

	static public boolean IsServerListDownload() {
		return ClientJNI.IsServerListDownload();
	}

	static public void SetRegisterWithAccountID(final String accountID, final boolean isRegister) {

		// Forwarded to the SDK on the caller's thread.
		Log.d("Saga", "SetRegisterWithAccountID: " + accountID + ", Frist: " + isRegister);
		SDKManager.getInstance().SetRegisterWithAccountID(mActivity, accountID, isRegister);
	}

	/**
	 * Opens the in-app web view with the URL in the "url" extra, started from the stored context.
	 */
	public static void StartWebView(final String strUrl) {

		Log.d("Saga", "StartWebView: " + strUrl);
		Intent intent = new Intent();
		intent.setClass(mContext, WebViewActivity.class);
		Bundle args = new Bundle();
		args.putString("url", strUrl);
		intent.putExtras(args);
		mContext.startActivity(intent);
	}

	/**
	 * The exact string "MESSAGE_CLOSE_ACCOUNT" shows a confirm dialog on the UI thread whose
	 * button closes the account in the SDK and exits; any other string opens as a VIEW intent,
	 * with failures only logged.
	 */
	public static void OpenUrl(final String strUrl) {

		Log.d("Saga", "OpenUrl: " + strUrl);
		
		if(strUrl.equals("MESSAGE_CLOSE_ACCOUNT")) {

			mActivity.runOnUiThread(new Runnable() {

				public void run() {

					Log.d("Saga", "MESSAGE_CLOSE_ACCOUNT ");

	            	new AlertDialog.Builder(mActivity)
	            		.setTitle(mActivity.getResources().getString(R.string.sure_close_account))
	            		.setMessage(mActivity.getResources().getString(R.string.sure_close_account_message))
	            		.setPositiveButton(mActivity.getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {

	            			public void onClick(DialogInterface dialog, int whichButton) {

	            				Log.d("Saga", "MESSAGE_CLOSE_ACCOUNT ");
	            				SDKManager.getInstance().doShowCloseAccount();
	            				MainActivity.exitApp();
	            			}
	                	}).setCancelable(false).show();
				}
			});
			return;
		} 

		try {
			mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(strUrl)));
		} catch (ActivityNotFoundException e) {
			Log.e("openUrl", "ActivityNotFoundException");
		} catch (Exception e)
		{
			Log.e("openUrl", e.getMessage());
		}
	}

	/**
	 * Calls the SDK's exitApp, a different SDK call from the exitSDK used by _exitApp.
	 */
	public static void exitApp() {

		SDKManager.getInstance().exitApp();
	}

	//CP logoutAccount
	public static void LogoutAccount(final String roleID, final String serverID, final String heitaoUID, 
		final String roleLevel, final String roleNames, final String platformID) {

		// The six values are kept in static fields and EVENT_LOGINOUTACCOUNT is posted, whose
		// branch logs the account out through the SDK.
		Log.d("Saga", "LogoutAccount:roleId:" + roleID + ", serverId:" + serverID + ", heitaoUID:" + heitaoUID + ", roleLevel:" + roleLevel 
			+ ", roleName:" + roleNames + ", platformId;" + platformID);

		mRoleID = roleID;
		mServerID = serverID;
		mHeiTaoUID = heitaoUID;
		mRoleLevel = roleLevel;
		mRoleNames = roleNames;
		mPlatformID = platformID;

		Message msg = Message.obtain(mActivity.mHandler, EVENT_LOGINOUTACCOUNT);
		mActivity.mHandler.sendMessage(msg);
	}
}
