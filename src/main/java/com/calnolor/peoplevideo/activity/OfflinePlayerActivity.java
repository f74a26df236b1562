/*
 * Plays a local video file full screen in an MGBaseVideoView and draws its own control overlay
 * with a seek bar, volume, clock and battery icon. The intent extras supply the title and path.
 * onCreate binds the views, createPorSurface registers the player listener, and initPlay hands the
 * path to the view after a verification check. Player callbacks and UI events post codes to one
 * Handler, which owns the playing/paused flags, the 500 ms time refresh loop, the aspect-fit
 * resize and the 5000 ms auto-hide of the menu. Lifecycle methods pause playback, pair the battery
 * receiver, and stop the view on destroy.
 */
package com.calnolor.peoplevideo.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.VerifyPlayer;
import com.ixvevik.player.view.MGBaseVideoView;
import com.calnolor.peoplevideo.global.UMengAnalyticsTools;
import com.calnolor.peoplevideo.utils.LogUtils;
import com.calnolor.peoplevideo.utils.StringUtils;
import com.yinlangtaiqiang.R;

public class OfflinePlayerActivity extends BaseActivity {

	/**
	 * Message codes handled by mHandle; MSG_PLAYER_RESUME is package-visible and static, while the
	 * others are per-instance constants.
	 */
	static final int MSG_PLAYER_RESUME = 25;
	private final int MSG_PLAYER_EVENT_RESOLUTION = 16;
	private final int MSG_PLAYER_EVENT_BUFFER = 17;
	private final int MSG_PLAYER_TIME_UPDATE = 18;
	private final int MSG_PLAYER_STATE_CHANGE = 19;
	private final int MSG_PLAYER_MENU_HIDE = 20;
	private final int MSG_PLAYER_SYSTEM_TIME = 21;
	private final int MSG_PLAYER_DESTORY = 22;
	private final int MSG_PLAYER_HISTORY = 23;
	private final int MSG_PLAYER_END_STREAM = 24;

	/**
	 * The title bar hides and shows together with the menu only while this equals 1, and this
	 * class sets it to 1 without changing it.
	 */
	private int halfOrFullScreen = 1;
	boolean playMode = false;// 播放模式
	/**
	 * Playback position in seconds, refreshed on each time-update tick.
	 */
	private int breakPoint = 0;// 播放位置
	private int sur_width = 0;// 播放视频宽度
	private int sur_height = 0;// 播放视频高度
	private boolean isPlaying = false;// 是否正在播放
	private boolean isPaused = false;// 是否处于暂停
	/**
	 * Values carried in msg.obj of MSG_PLAYER_STATE_CHANGE to pick pause or play.
	 */
	private final int PLAYER_PAUSE = 0x00;
	private final int PLAYER_PLAY = 0x01;
	/**
	 * Delay in milliseconds before the menu and title bar hide themselves.
	 */
	private final int MenuHideInterval = 5000;
	/**
	 * Both are in seconds, because the millisecond values from the player are divided by 1000.
	 */
	private int totalTime;
	private int curTime;
	private int curVol;
	private int maxVol;
	/**
	 * Seek target in milliseconds, computed from the seek bar percentage.
	 */
	private long position = 0;
	private LinearLayout mHeadTitleLayout;

	private String playTitle;
	private TextView mPlayTitle;

	private MGBaseVideoView mVideoView;

	private RelativeLayout playMenu;
	private LinearLayout llTouch;
	private LinearLayout llLoading;
	private TextView tvLoading;
	private TextView mCurrenttimeTextView;// 已播放的时间
	private TextView mTotaltimeTextView;// 总时间
	private ImageButton mPlaystateBtn;// 播放 暂停 按钮
	private SeekBar mFullSeekBar;// 拖动条

	private ImageView mPlayBack;// 返回键
	private TextView showSysTime;
	private ImageView batteryView;
	private Time gottime;

	private SeekBar sbVol;
	private AudioManager audioMgr;

	private String playUrl;

	/**
	 * Every case below runs on the thread that owns this Handler, so the view changes here are
	 * serialized with one another.
	 */
	private Handler mHandle = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PLAYER_EVENT_RESOLUTION:

				LogUtils.e("playerui", "sur_width = " + sur_width + " sur_height = " + sur_height);
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int svWidth = metric.widthPixels;
				int svHeight = metric.heightPixels;
				// The larger screen side is treated as width, so the fit is computed for landscape
				// whatever the current orientation.
				if (svWidth < svHeight) {
					int temp = svWidth;
					svWidth = svHeight;
					svHeight = temp;
				}
				// Picks the smaller scale factor so the whole frame fits; e.g. a 1920x1080 screen
				// and a 640x480 video give 3.0 and 2.25, so d = 2.25 and the view becomes
				// 1440x1080.
				double d;
				if (((double) svWidth / (double) sur_width) < ((double) svHeight / (double) sur_height)) {
					d = (double) svWidth / (double) sur_width;
				} else {
					d = (double) svHeight / (double) sur_height;
				}
				ViewGroup.LayoutParams svWonderLP = mVideoView.getLayoutParams();
				svWonderLP.width = (int) (sur_width * d);
				svWonderLP.height = (int) (sur_height * d);
				mVideoView.setLayoutParams(svWonderLP);
				mVideoView.setBackgroundColor(Color.TRANSPARENT);
				mPlaystateBtn.setBackgroundResource(R.drawable.pause);
				isPlaying = true;
				isPaused = false;
				// Starts the time refresh loop once the frame size is known.
				sendMsg(MSG_PLAYER_TIME_UPDATE);
				mHandle.removeMessages(MSG_PLAYER_MENU_HIDE);
				mHandle.sendEmptyMessageDelayed(MSG_PLAYER_MENU_HIDE, MenuHideInterval);
				break;
			case MSG_PLAYER_STATE_CHANGE:
				// obtainMessage autoboxes the int code, so it comes back here as an Integer.
				int obj = (Integer) msg.obj;
				switch (obj) {
				case PLAYER_PAUSE:
					isPlaying = false;
					isPaused = true;
					// The pause call runs off the handler thread so it does not block it, while
					// the button image is switched at once.
					new Thread() {
						public void run() {
							if (mVideoView != null) {
								mVideoView.pause();
							}
						}
					}.start();
					mPlaystateBtn.setBackgroundResource(R.drawable.play);
					break;
				case PLAYER_PLAY:
					isPlaying = true;
					isPaused = false;
					new Thread() {
						public void run() {
							mVideoView.start();
						}
					}.start();
					mPlaystateBtn.setBackgroundResource(R.drawable.pause);
					sendMsg(MSG_PLAYER_TIME_UPDATE);
					break;
				}
				break;
			// Shows the loading overlay with the buffer percentage; at 100 percent it hides the
			// overlay, restarts the time loop and re-arms the menu auto-hide.
			case MSG_PLAYER_EVENT_BUFFER:
				isPlaying = false;
				llLoading.setVisibility(View.VISIBLE);
				mPlaystateBtn.setBackgroundResource(R.drawable.play);
				tvLoading.setText(getString(R.string.player_loading_hint) + mVideoView.getBufferPercentage() + "%");
				if (mVideoView != null && mVideoView.getBufferPercentage() == 100) {
					sendMsg(MSG_PLAYER_TIME_UPDATE);
					isPlaying = true;
					isPaused = false;
					llLoading.setVisibility(View.GONE);
					mPlaystateBtn.setBackgroundResource(R.drawable.pause);
					mHandle.removeMessages(MSG_PLAYER_MENU_HIDE);
					mHandle.sendEmptyMessageDelayed(MSG_PLAYER_MENU_HIDE, MenuHideInterval);
				}
				break;
			case MSG_PLAYER_TIME_UPDATE:
				// Dropping any queued tick first keeps a single refresh loop alive even when
				// several paths request an update at once.
				mHandle.removeMessages(MSG_PLAYER_TIME_UPDATE);
				gottime.setToNow();
				showSysTime.setText(toTime(gottime.hour, gottime.minute));
				if (mVideoView != null) {
					curTime = mVideoView.getCurrentPosition() / 1000;
					breakPoint = curTime;
					LogUtils.e("curTime", "" + curTime);
					if (mVideoView.getDuration() > 0) {
						totalTime = mVideoView.getDuration() / 1000;
					}
					LogUtils.e("totalTime", "" + totalTime);
					if (curTime >= 0 && totalTime > 0) {
						mCurrenttimeTextView.setText(StringUtils.stringForTime(curTime));
						mTotaltimeTextView.setText(StringUtils.stringForTime(totalTime));
						// The seek bar is driven as a percentage; e.g. curTime 30 and totalTime
						// 120 give 30 * 100 / 120 = 25.
						int progress = (curTime * 100 / totalTime);
						mFullSeekBar.setProgress(progress);
					}
					// The next tick is scheduled only while playing, so the loop stops on pause
					// and is restarted by the play path.
					if (isPlaying && curTime >= 0) {
						updatePlaySeekBarProcess();
					}
				}
				break;

			case MSG_PLAYER_MENU_HIDE:
				playMenu.startAnimation(AnimationUtils.loadAnimation(OfflinePlayerActivity.this, R.anim.bottom_down));
				playMenu.setVisibility(View.GONE);
				if (halfOrFullScreen == 1) {
					mHeadTitleLayout.startAnimation(AnimationUtils.loadAnimation(OfflinePlayerActivity.this,
							R.anim.top_up));
					mHeadTitleLayout.setVisibility(View.GONE);
				}
				break;
			case MSG_PLAYER_SYSTEM_TIME:
				gottime.setToNow();
				showSysTime.setText(toTime(gottime.hour, gottime.minute));
				break;
			// Clears both flags before finishing so that taps and ticks arriving meanwhile find
			// nothing playing.
			case MSG_PLAYER_DESTORY:
				isPlaying = false;
				isPaused = false;
				finish();
				break;
			// End of stream closes the player by routing through the destroy case.
			case MSG_PLAYER_END_STREAM:
				mHandle.sendEmptyMessage(MSG_PLAYER_DESTORY);
				break;
			case MSG_PLAYER_RESUME:
				mPlaystateBtn.setBackgroundResource(R.drawable.pause);
				isPlaying = true;
				isPaused = false;
				break;
			}
		}
	};

	/**
	 * Seeking happens only when the drag ends; progress changes during the drag are ignored.
	 */
	private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			hidePlayerMenuTimer();
			int progress = seekBar.getProgress();
			mFullSeekBar.setProgress(progress);
			// Converts percent to milliseconds; e.g. totalTime 120 s at progress 25 gives 120 *
			// 1000 * 25 / 100 = 30000 ms.
			position = totalTime * 1000 * progress / 100;
			if (mCurrenttimeTextView != null) {
				mCurrenttimeTextView.setText(StringUtils.stringForTime((position / 1000)));
				if (mVideoView != null) {
					mVideoView.seekTo((int) position);
					LogUtils.e("jsx=seekTo", position + "");
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

	};

	/**
	 * Maps level * 100 / scale to one of five icons; e.g. level 50 of scale 100 gives 50, which
	 * falls in the 26–55 band and shows battery_40.
	 */
	private BroadcastReceiver BatteryRec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int currentPower = intent.getExtras().getInt("level");
				int totalPower = intent.getExtras().getInt("scale");
				long perPower = currentPower * 100 / totalPower;
				if (perPower >= 0 && perPower <= 25) {
					batteryView.setImageResource(R.drawable.battery_20);
				} else if (perPower > 25 && perPower <= 55) {
					batteryView.setImageResource(R.drawable.battery_40);
				} else if (perPower > 55 && perPower <= 75) {
					batteryView.setImageResource(R.drawable.battery_60);
				} else if (perPower > 75 && perPower <= 95) {
					batteryView.setImageResource(R.drawable.battery_80);
				} else {
					batteryView.setImageResource(R.drawable.battery_100);
				}
			}
		}
	};

	private static final String TAG = "ArcPlayerSample";
	/**
	 * Connection settings kept as fields; nothing in this class passes them to the player.
	 */
	int mConnectTimeout = 5;// 连接超时
	int mReceiveTimeout = 10;// 接收超时
	int mReconnectCount = 0; // 重连次数

	/**
	 * Chosen by initSurfaceType according to the API level.
	 */
	int m_pixelFormat = PixelFormat.YCbCr_420_SP;
	int m_surfaceType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
	boolean m_bVideoSizeChanged = false;
	/**
	 * Tracks the player lifecycle as reported by the listener callbacks below.
	 */
	AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;

	enum AMMF_STATE {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYCOMPLETED,
	};

	/**
	 * Player callbacks; those that affect the UI mostly hand the work to mHandle as message codes.
	 */
	private IMGPlayerListener mPlayerListener = new IMGPlayerListener() {

		@Override
		public void onPrepared(IMGPlayer mp) {

			MGLog.d(TAG, "onPrepared");
			Log.d(TAG, "onPrepared called");
			m_PlayerState = AMMF_STATE.PREPARED;
			totalTime = (int) (mp.getDuration() / 1000);
			m_PlayerState = AMMF_STATE.STARTED;
			mp.start();

		}

		@Override
		public void onCompletion(IMGPlayer mp) {

			MGLog.d(TAG, "onCompletion");
			Log.d(TAG, "onCompletion called");
			mHandle.sendEmptyMessage(MSG_PLAYER_END_STREAM);
			mp.stop();
			m_PlayerState = AMMF_STATE.STOPPED;

		}

		@Override
		public void onBufferingUpdate(IMGPlayer mp, int percent) {

		}

		@Override
		public void onPlayPercent(IMGPlayer mp, int percent) {

		}

		@Override
		public void onSeekComplete(IMGPlayer mp) {

			MGLog.d(TAG, "onSeekComplete");

		}

		@Override
		public void onVideoSizeChanged(IMGPlayer mp, int width, int height, int sar_num, int sar_den) {

			MGLog.d(TAG, "onVideoSizeChanged width:" + width + ", height:" + height);
			Log.v(TAG, "onVideoSizeChanged called: " + width + "x" + height);
			sur_width = width;
			sur_height = height;
			if (width != 0 && height != 0) {
				mHandle.removeMessages(MSG_PLAYER_TIME_UPDATE);
				sendMsg(MSG_PLAYER_TIME_UPDATE);
				isPlaying = true;
				isPaused = false;
				llLoading.setVisibility(View.GONE);
				mPlaystateBtn.setBackgroundResource(R.drawable.pause);
				sendMsg(MSG_PLAYER_EVENT_RESOLUTION);
			}

		}

		@Override
		public boolean onError(IMGPlayer mp, int what, int extra) {

			MGLog.d(TAG, "onError");
			return true;

		}

		@Override
		public boolean onInfo(IMGPlayer mp, int what, int extra) {

			switch (what) {
			case 800:
				MGLog.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
				break;
			case 801:
				MGLog.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
				break;
			case 901:
				MGLog.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
				break;
			case 902:
				MGLog.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
				break;
			case 802:
				MGLog.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
				break;
			case 10001:
				MGLog.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
				break;
			case 10002:
				MGLog.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
				break;
			case 700:
				MGLog.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
				break;
			case 3:
				MGLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
				break;
			case 701:
				MGLog.d(TAG, "MEDIA_INFO_BUFFERING_START:");
				break;
			case 702:
				MGLog.d(TAG, "MEDIA_INFO_BUFFERING_END:");
				break;
			case 703:
				MGLog.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
				break;
			// Connection
			case 10101:
				MGLog.d(TAG, "MEDIA_INFO_CONNEC_DNS: " + extra);
				break;
			case 10102:
				MGLog.d(TAG, "MEDIA_INFO_CONNEC_REDIRECT " + extra);
				break;
			case 10103:
				MGLog.d(TAG, "MEDIA_INFO_CONNEC_HIT " + extra);
				break;
			default:
				break;
			}
			return false;
		}

		@Override
		public boolean dataCallback(IMGPlayer mp, int what, int extra, byte[] data) {
			MGLog.d(TAG, "dataCallback");

			switch (what) {
			default:
				break;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_player);
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		playTitle = bundle.getString("title");
		playUrl = bundle.getString("playUrl");
		playUrl = playUrl.replace("file://", "");
		LogUtils.e("playUrl+onCreate", playUrl);
		playMenu = (RelativeLayout) findViewById(R.id.playMenu);
		llTouch = (LinearLayout) findViewById(R.id.llTouch);
		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		tvLoading = (TextView) llLoading.findViewById(R.id.tvLoading);
		mCurrenttimeTextView = (TextView) playMenu.findViewById(R.id.currenttime);
		mTotaltimeTextView = (TextView) playMenu.findViewById(R.id.totaltime);
		mPlayBack = (ImageView) findViewById(R.id.play_back);
		showSysTime = (TextView) findViewById(R.id.systime);
		batteryView = (ImageView) findViewById(R.id.video_battery);
		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		curVol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVol = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		sbVol = (SeekBar) playMenu.findViewById(R.id.volumnseekbar);
		// The volume bar is scaled to the stream maximum, so its progress equals the stream volume
		// index.
		sbVol.setMax(maxVol);
		sbVol.setProgress(curVol);
		gottime = new Time();
		mHeadTitleLayout = (LinearLayout) findViewById(R.id.HeadTitle);
		mPlayTitle = (TextView) mHeadTitleLayout.findViewById(R.id.playtitle);
		mPlayTitle.setText(playTitle);
		createPorSurface();
		initAction();
		initPlay();

	}

	@Override
	protected void initAction() {

		mPlayBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Returning true consumes touches on the menu itself.
		playMenu.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		mPlaystateBtn = (ImageButton) playMenu.findViewById(R.id.playstate);
		mPlaystateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hidePlayerMenuTimer();
				// Toggles by posting a state-change message; when neither playing nor paused, as
				// while loading, a tap only restarts the auto-hide timer.
				if (isPlaying) {
					Message msg = mHandle.obtainMessage(MSG_PLAYER_STATE_CHANGE, PLAYER_PAUSE);
					mHandle.sendMessage(msg);
				} else if (!isPlaying && isPaused) {
					Message msg = mHandle.obtainMessage(MSG_PLAYER_STATE_CHANGE, PLAYER_PLAY);
					mHandle.sendMessage(msg);
				}
			}
		});

		mFullSeekBar = (SeekBar) playMenu.findViewById(R.id.fullseekbar);
		mFullSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		// Each delivered touch toggles the overlay; returning false leaves the event unconsumed.
		llTouch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				showOrHideView();
				return false;
			}
		});

		sbVol.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Only user drags change the volume, so the programmatic setProgress in onKeyDown
				// does not feed back into the stream volume.
				if (fromUser) {
					hidePlayerMenuTimer();
					sbVol.setProgress(progress);
					curVol = progress;
					audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
				}
			}
		});
	}

	/**
	 * If verification fails it returns before a path is set, so nothing plays. Exceptions from
	 * setVideoPath are printed and swallowed, and the system clock is first shown after 700 ms.
	 */
	private void initPlay() {

		LogUtils.e("jsx=initPlay", "initPlay");
		VerifyPlayer vp = new VerifyPlayer();
		vp.setVerifyCode("YOUR_VERIFY_APP_ID", "YOUR_VERIFY_CODE");
		if (vp != null) {
			// 验证码方式校验
			if (!vp.verifySuccessOrFail(getApplicationContext())) {
				return;
			}
		}
		if (mVideoView == null) {
			createPorSurface();
		}
		try {
			mVideoView.setVideoPath(playUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandle.sendMessageDelayed(mHandle.obtainMessage(MSG_PLAYER_SYSTEM_TIME), 700);
	}

	/**
	 * Posts an empty message with the given code to mHandle for immediate handling.
	 */
	private void sendMsg(int flag) {

		Message msg = mHandle.obtainMessage();
		msg.what = flag;
		mHandle.sendMessage(msg);
	}

	/**
	 * Zero-pads each part to two digits; e.g. 9 and 5 give "09:05", and 14 and 30 give "14:30".
	 */
	public String toTime(int hour, int minute) {

		if (hour < 10 && minute < 10) {
			return String.format("0%d:0%d", hour, minute);
		} else if (hour < 10 && minute > 9) {
			return String.format("0%d:%d", hour, minute);
		} else if (hour > 9 && minute < 10) {
			return String.format("%d:0%d", hour, minute);
		} else {
			return String.format("%d:%d", hour, minute);
		}
	}

	/**
	 * Schedules the next time tick 500 ms ahead, but only while playing.
	 */
	private void updatePlaySeekBarProcess() {

		if (isPlaying) {
			mHandle.sendEmptyMessageDelayed(MSG_PLAYER_TIME_UPDATE, 500);
		}
	}

	/**
	 * Works only once playback has started or paused. Hiding cancels the pending auto-hide, and
	 * showing re-arms it for MenuHideInterval.
	 */
	private void showOrHideView() {

		if (isPlaying || isPaused) {
			if (playMenu.getVisibility() == View.VISIBLE) {
				playMenu.startAnimation(AnimationUtils.loadAnimation(OfflinePlayerActivity.this, R.anim.bottom_down));
				playMenu.setVisibility(View.GONE);
				if (halfOrFullScreen == 1) {
					mHeadTitleLayout.startAnimation(AnimationUtils.loadAnimation(OfflinePlayerActivity.this,
							R.anim.top_up));
					mHeadTitleLayout.setVisibility(View.GONE);
				}
				mHandle.removeMessages(MSG_PLAYER_MENU_HIDE);
			} else {
				playMenu.startAnimation(AnimationUtils.loadAnimation(OfflinePlayerActivity.this, R.anim.bottom_up));
				playMenu.setVisibility(View.VISIBLE);
				if (halfOrFullScreen == 1) {
					mHeadTitleLayout.startAnimation(AnimationUtils.loadAnimation(OfflinePlayerActivity.this,
							R.anim.top_down));
					mHeadTitleLayout.setVisibility(View.VISIBLE);
				}
				mHandle.removeMessages(MSG_PLAYER_MENU_HIDE);
				mHandle.sendEmptyMessageDelayed(MSG_PLAYER_MENU_HIDE, MenuHideInterval);
			}
		}
	}

	/**
	 * Reads the top activity of the running task and posts a pause unless it is one specific
	 * dialog class. It also unregisters the battery receiver, so each call must follow an onResume
	 * that registered it.
	 */
	protected void onPause() {

		// Pause playback unless the top activity is the PC link confirm dialog
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String className = cn.getClassName();
		LogUtils.e("Top className", className);
		if (!className.equals("com.qihoo.express.mini.activity.PCLinkConfirmDialogActivity")) {
			Message msg = mHandle.obtainMessage(MSG_PLAYER_STATE_CHANGE, PLAYER_PAUSE);
			mHandle.sendMessage(msg);
			LogUtils.e("onPause", "true");
		}
		unregisterReceiver(BatteryRec);

		super.onPause();
		UMengAnalyticsTools.onPageEnd("OfflinePlayerActivity");
		UMengAnalyticsTools.onPause(this);
	}

	/**
	 * The battery broadcast is sticky, so registering delivers the current level at once and the
	 * icon is set on every resume.
	 */
	protected void onResume() {

		registerReceiver(BatteryRec, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
		UMengAnalyticsTools.onPageStart("OfflinePlayerActivity");
		UMengAnalyticsTools.onResume(this);
	}

	/**
	 * Consumes the volume keys. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// The volume is changed here first, so the bar shows the new level.
			audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			curVol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			sbVol.setProgress(curVol);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		LogUtils.e("OfflinePlayerActivity", "onDestroy");
		mHandle.removeCallbacksAndMessages(null);
		isPaused = false;
		isPlaying = false;
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		super.onDestroy();
	}

	/**
	 * Restarts the auto-hide countdown from the full MenuHideInterval.
	 */
	private void hidePlayerMenuTimer() {

		mHandle.removeMessages(MSG_PLAYER_MENU_HIDE);
		mHandle.sendEmptyMessageDelayed(MSG_PLAYER_MENU_HIDE, MenuHideInterval);
	}

	/**
	 * Binds the video view and registers the listener only while mVideoView is null, so calls from
	 * onCreate and initPlay register the listener once.
	 */
	public void createPorSurface() {

		initSurfaceType();

		if (mVideoView == null) {
			mVideoView = (MGBaseVideoView) findViewById(R.id.video_view);
			mVideoView.setEnableHWDecoder(true);
			mVideoView.registerListener(mPlayerListener);

		}
	}

	/**
	 * Parses Build.VERSION.SDK as an integer; below API 14 it picks RGBA_8888 with a normal
	 * surface, otherwise YCbCr_420_SP with push buffers.
	 */
	private void initSurfaceType() {

		if (Integer.valueOf(Build.VERSION.SDK) < 14) {
			m_pixelFormat = PixelFormat.RGBA_8888;
			m_surfaceType = SurfaceHolder.SURFACE_TYPE_NORMAL;
		} else {
			m_pixelFormat = PixelFormat.YCbCr_420_SP;
			m_surfaceType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
		}
	}

	@SuppressWarnings("deprecation")
	private static String uriToFilePath(Context activity, Uri uri) {

		String filepath = null;

		if (uri == null || activity == null) {
			return filepath;
		}

		Log.d(TAG, "uri=" + uri.toString());

		Cursor cur = null;

		if (uri.toString().startsWith("http://")) {
			filepath = uri.toString().replaceAll("%20", " ");
		} else if (uri.toString().startsWith("file://")) {
			filepath = uri.toString().substring(7).replaceAll("%20", " ").replaceAll("%25", "%");
		} else {
			ContentResolver cr = activity.getContentResolver();
			cur = cr.query(uri, null, null, null, null);

			if (null == cur) {
				return filepath;
			}

			if (cur.moveToFirst()) {
				int idIndex = cur.getColumnIndex(MediaStore.Video.Media.DATA);
				filepath = cur.getString(idIndex);
			}
		}

		if (cur != null) {
			cur.close();
		}

		return filepath;
	}

	/**
	 * Returns false for null, empty, or text containing any of backslash, asterisk, angle
	 * brackets, pipe or newline; e.g. "a<b" gives false.
	 */
	public static boolean isInputTextValid(String strText) {

		final String strForbidden = "\\*<>|\n";
		if (strText == null) {
			return false;
		}
		int nStrTextLen = strText.length();
		if (nStrTextLen == 0) {
			return false;
		}
		boolean bValid = true;
		int i, j;
		int nStrForbidLen = strForbidden.length();

		for (i = 0; i < nStrTextLen; i++) {
			for (j = 0; j < nStrForbidLen; j++) {
				if (strText.charAt(i) == strForbidden.charAt(j)) {
					bValid = false;
					// This break leaves only the inner loop; scanning continues, but bValid cannot
					// return to true.
					break;
				}
			}
		}

		return bValid;
	}

	/**
	 * Shows a toast, long when bShowLong is true and short otherwise.
	 */
	public void showToast(String str, boolean bShowLong) {

		int nDuration;
		nDuration = bShowLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast.makeText(this, str, nDuration).show();
	}

	/**
	 * Logs at error level under TAG.
	 */
	protected void output(String strLog) {

		Log.e(TAG, strLog);
	}

}
