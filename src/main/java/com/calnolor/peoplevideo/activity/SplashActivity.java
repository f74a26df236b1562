/*
 * Runs the launch screen: it initialises the ad SDK, checks connectivity, then sends a first
 * launch to the guide flow and later launches through a server version check. That check may offer
 * or force an update. A forced or accepted update is downloaded on a worker thread, its signature
 * is verified and the installer is started. Otherwise a loading-page request picks the launch
 * image, the display time and whether an ad splash is shown. Timers, network callbacks and the
 * download thread all report back through `sendMsg`, which posts to `handler` on the main thread.
 * `handler` ignores messages while `isActive` is false.
 */
package com.calnolor.peoplevideo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calnolor.peoplevideo.beans.LoadingBean;
import com.calnolor.peoplevideo.beans.UpdateBean;
import com.calnolor.peoplevideo.global.AdsClickHelper;
import com.calnolor.peoplevideo.global.Constant;
import com.calnolor.peoplevideo.global.MvSdkJarHelper;
import com.calnolor.peoplevideo.global.PeopleVideoApp;
import com.calnolor.peoplevideo.global.PushApp;
import com.calnolor.peoplevideo.global.UMengAnalyticsTools;
import com.calnolor.peoplevideo.global.Variable;
import com.calnolor.peoplevideo.utils.FileUtils;
import com.calnolor.peoplevideo.utils.HttpUtil;
import com.calnolor.peoplevideo.utils.ImageUtil;
import com.calnolor.peoplevideo.utils.LogUtils;
import com.calnolor.peoplevideo.utils.LogoImageLoader;
import com.calnolor.peoplevideo.utils.MyDialog;
import com.calnolor.peoplevideo.utils.MyProgressDialog;
import com.calnolor.peoplevideo.utils.NetworkUtils;
import com.calnolor.peoplevideo.utils.SharedPreferenceUtil;
import com.calnolor.peoplevideo.utils.StringUtils;
import com.calnolor.peoplevideo.utils.ToastUtils;
import com.yinlangtaiqiang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.slidingmenu.tools.AdManager;
import net.slidingmenu.tools.onlineconfig.OnlineConfigCallBack;
import net.slidingmenu.tools.st.SplashView;
import net.slidingmenu.tools.st.SpotManager;
import net.slidingmenu.tools.video.VideoAdManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen; all navigation out of it goes through the `handler` message codes below rather
 * than direct calls from background threads.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Message codes for `handler`; each background path posts one of these and `handler` maps it
	 * to exactly one UI action.
	 */
	private static final int MSG_DOWNLOADING = 1;
	private static final int MSG_DOWNLOAD_FINISH = 2;
	private static final int MSG_GOTOHOME = 3;
	private static final int MSG_REQUEST_FAIL = 4;
	private static final int MSG_PROGRESS_DIALOG = 5;
	private static final int MSG_GOTOGUIDE = 6;
	private static final int MSG_DOWNLOAD_FAIL = 7;
	private static final int MSG_RETURN = 110;

	private ImageView mSplashImageView = null;
	private UpdateBean updateBean;
	/**
	 * True while the update dialog without a cancel button is showing, so that the back key closes
	 * the activity instead of leaving it stuck.
	 */
	private boolean isMandatoryUpgrade = false;
	/**
	 * Seconds the custom loading page stays up before going home; set from the server's showTime,
	 * default 3.
	 */
	private int displayTime;
	private LoadingBean loadingBean;
	/**
	 * Gate for `handler`: set in onResume and cleared in onDestroy, so messages arriving after
	 * destruction touch no views or dialogs.
	 */
	private boolean isActive;

	private ViewPager pager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Resets the SDK helper's static request counter on each launch, because static state
		// outlives the activity.
		MvSdkJarHelper.requestCount = 0;
		PeopleVideoApp.getInstance().addActivity(this);
		PeopleVideoApp.getInstance().setAppRunning(true);
		initScreen();
		initView();

		// Ads are initialised before the network check so that preloading starts as early as
		// possible on every path.
		initYoumi();

		// 先判断网络再说其他的事情

		if (!NetworkUtils.isConnnected(this)) {
			// Offline path: shows the toast, then goes to the main page after two seconds without
			// any version or loading request.
			ToastUtils.getInstance().showToast(this, "网络连接中断，请检查网络设置");
			// `Timer` runs on its own thread, so it only calls `sendMsg`, which hands the
			// navigation over to the main thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendMsg(MSG_GOTOHOME);
				}
			}, 2 * 1000);
		} else {
			// A payment-related SDK key is requested only when the helper says payment is needed;
			// the launch flow does not wait for it.
			if (MvSdkJarHelper.isNeedPay()) {
				// 先获取sdkkey
				MvSdkJarHelper.requestMvSdkKey(this);
			}

			// The missing key defaults to "1", so a fresh install goes to the guide. The guide's
			// start button writes "0", which sends later launches to `checkClientVersion`.
			String isFirstStart = SharedPreferenceUtil.getInfoFromShared("isfirststart", "1");
			if (isFirstStart.equals("1")) {
				// 第一次启动
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						sendMsg(MSG_GOTOGUIDE);
					}
				}, 3 * 1000);
			} else {
				// 已经不是第一次了
				checkClientVersion();
			}
		}
	}

	/**
	 * Initialises the ad SDK, preloads splash, spot and video ads, and fetches two online
	 * switches. Each switch value is stored in shared preferences under its own key. A failed
	 * fetch leaves the previously stored value in place.
	 */
	private void initYoumi() {
		// 有米的广告
		AdManager.getInstance(SplashActivity.this).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");
		SpotManager.getInstance(SplashActivity.this).loadSplashSpotAds();
		VideoAdManager.getInstance(this).requestVideoAd();
		SpotManager.getInstance(SplashActivity.this).loadSpotAds();
		// 是否打开有米广告
		AdManager.getInstance(this).asyncGetOnlineConfig("show_youmi", new OnlineConfigCallBack() {
			@Override
			public void onGetOnlineConfigSuccessful(String key, String value) {
				// "show_youmi" stored here is read by `sendLoadingRequest` (default "0") to decide
				// whether the SDK splash ad replaces the direct jump home.
				SharedPreferenceUtil.setInfoToShared(key, value);
			}

			@Override
			public void onGetOnlineConfigFailed(String key) {
			}
		});
		// 控制显示广告
		AdManager.getInstance(this).asyncGetOnlineConfig("show_ad_close", new OnlineConfigCallBack() {
			@Override
			public void onGetOnlineConfigSuccessful(String key, String value) {
				SharedPreferenceUtil.setInfoToShared(key, value);
			}

			@Override
			public void onGetOnlineConfigFailed(String key) {
			}
		});
	}

	/**
	 * Runs on the main thread after `parsePushMsg` has stored the broker address and topic; push
	 * starts only if `PushApp` accepts the address.
	 */
	private Handler pushHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_RETURN) {
				if (PushApp.isAdressEffective()) {
					PushApp.startPush(SplashActivity.this);
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Expects {"resultCode":"1","data":{...}}; brokerURL and pushTopicName are copied only when
	 * present. Any parse failure is swallowed and push is not started.
	 */
	private void parsePushMsg(String content) {

		try {
			JSONObject object = new JSONObject(content);
			if (object.has("resultCode")) {
				String resultCode = object.getString("resultCode");
				if ("1".equals((resultCode))) {
					JSONObject jobject = object.getJSONObject("data");

					if (jobject.has("brokerURL")) {
						PushApp.setBrokerUrl(jobject.getString("brokerURL"));
					}

					if (jobject.has("pushTopicName")) {
						PushApp.setTopic(jobject.getString("pushTopicName"));
					}

					// Posting instead of starting push directly moves the start onto
					// `pushHandler`'s thread, after both settings have been applied.
					Message msg = pushHandler.obtainMessage();
					msg.what = MSG_RETURN;
					pushHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * SDK login callback: code 10 starts a login with this same handler as the callback, code 11
	 * records success in the helper's static flag, and code 15 is only logged.
	 */
	private Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				LogUtils.e("MvSdkJarHelper login", "dologin");
				MvSdkJarHelper.doLogin(SplashActivity.this, MvSdkJarHelper.getChannelId(), callbackHandler);
				break;
			case 11:
				ToastUtils.getInstance().showToast(SplashActivity.this, "登录成功111");
				MvSdkJarHelper.sdkLoginSuccess = "succ";
				break;
			case 15:
				LogUtils.e("MvSdkJarHelper login", "CMCCNeedLogin");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Caches the screen size in pixels in static `Variable` fields for other screens to read.
	 */
	private void initScreen() {
		// 获取屏幕宽度、高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Variable.screenW = dm.widthPixels;
		Variable.screenH = dm.heightPixels;
	}

	/**
	 * Picks the splash background from data saved by an earlier loading request and, when a
	 * validity window is stored, makes the image clickable as an ad.
	 */
	@Override
	protected void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		mSplashImageView = (ImageView) findViewById(R.id.splash_bg);
		String beginTimeStr = SharedPreferenceUtil.getInfoFromShared("start_img_begin_date");
		String endTimeStr = SharedPreferenceUtil.getInfoFromShared("start_img_end_date");

		// Both dates must be stored; otherwise the bundled splash_bg drawable is used and no click
		// listener is set.
		if (!StringUtils.isEmpty(beginTimeStr) && !StringUtils.isEmpty(endTimeStr)) {
			Date currentDate = new Date();
			final Date beginDate = StringUtils.stringForDateComplete(beginTimeStr);
			Date endDate = StringUtils.stringForDateComplete(endTimeStr);

			// 判断下本地启动图片是否存在
			String picName = SharedPreferenceUtil.getInfoFromShared("start_img_name");
			final String showFlag = SharedPreferenceUtil.getInfoFromShared("start_show_flag", "0");

			// The downloaded image needs the server flag "1" and the file on disk; a missing file
			// falls back to the bundled image even inside the window.
			if (showFlag.equals("1") && FileUtils.isImageExist(picName)) {
				// Both bounds are exclusive: with begin 10:00 and end 12:00, the image shows at
				// 11:00, but not at exactly 10:00 or 12:00.
				if (currentDate.after(beginDate) && currentDate.before(endDate)) {
					mSplashImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), FileUtils.getImageFromLocal(picName)));
				} else {
					Log.e("gotohere", "0000");
					mSplashImageView.setBackgroundDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.splash_bg));
				}
			} else {
				Log.e("gotohere", "0000");
				mSplashImageView.setBackgroundDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.splash_bg));
			}
			// `loadingBean` is only set once `sendLoadingRequest` succeeds in this session, so
			// taps before that response do nothing.
			mSplashImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the ad URL with a generic VIEW intent and reports the click. Any
					// failure, such as no app handling the URL, is ignored.
					if (loadingBean != null) {
						if (showFlag.equals("1") && StringUtils.isNotEmpty(loadingBean.getAdUrl())) {
							try {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri contentUrl = Uri.parse(loadingBean.getAdUrl());
								intent.setData(contentUrl);
								startActivity(intent);
								// 点击启动页广点击上报
								AdsClickHelper.sendClickInfo(loadingBean.getAdPos(), loadingBean.getAdId(), "");
							} catch (Exception e) {
							}

						}
					}
				}
			});
		} else {
			mSplashImageView.setBackgroundDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.splash_bg));
		}
	}

	/**
	 * 检查客户端升级
	 */
	protected void checkClientVersion() {
		// Version check; every outcome either shows an update dialog or continues with
		// `sendLoadingRequest`, so the launch flow never stops here.
		final StringBuffer sb = new StringBuffer();
		sb.append("http://update-server.example/clt/");
		sb.append("clt/update.msp");

		HttpUtil.get(sb.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed version request is not retried; startup continues with the loading
				// page.
				Log.e("jsx=checkClientVersion=onFailure=", headers + "");
				sendLoadingRequest();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("jsx=checkClientVersion=", "onSuccess");

				updateBean = new UpdateBean();
				try {
					// Only keys present in the response are copied; a malformed body logs and
					// moves on to the loading request.
					JSONObject jObject = new JSONObject(new String(responseBody));
					if (jObject.has("resultMsg")) {
						updateBean.setResultMsg(jObject.getString("resultMsg"));
					}
					if (jObject.has("flag")) {
						updateBean.setFlag(jObject.getString("flag"));
					}
					if (jObject.has("resultCode")) {
						updateBean.setResultCode(jObject.getString("resultCode"));
					}
					if (jObject.has("downloadUrl")) {
						updateBean.setDownloadUrl(jObject.getString("downloadUrl"));
					}
					if (jObject.has("version")) {
						updateBean.setVersion(jObject.getString("version"));
					}

				} catch (JSONException e) {
					Log.e("jsx=checkClientVersion=onSuccess1=", e + "");
					sendLoadingRequest();
					return;
				}

				if (updateBean != null) {
					try {
						// Flag "0" means no update, "1" an optional update dialog, and "2" or any
						// other value the dialog without a cancel button. Any exception thrown
						// while choosing falls back to the loading request.
						if (updateBean.getFlag().equals("0")) {// 不升级
							sendLoadingRequest();
						} else if (updateBean.getFlag().equals("1")) {// 风格1
							showUpdateDialog1();
						} else if (updateBean.getFlag().equals("2")) {// 风格2
							showUpdateDialog2();
						} else {
							showUpdateDialog2();
						}

					} catch (Exception e) {
						Log.e("jsx=checkClientVersion=onSuccess=2", e + "");
						sendLoadingRequest();
					}
				} else {
					Log.e("jsx=checkClientVersion=onSuccess=2", "updateBean == null");
					sendLoadingRequest();
				}
			}

		});
	}

	/**
	 * Optional update: OK downloads the package and Cancel continues startup. Making it
	 * non-cancelable means a choice has to be made with one of the buttons.
	 */
	private void showUpdateDialog1() {
		MyDialog mMyDialog = new MyDialog(this, R.style.define_dialog_style);
		mMyDialog.setMyDialogTitile(getString(R.string.dialog_update_title));
		mMyDialog.setMyDialogMessage(updateBean.getResultMsg());
		mMyDialog.setOkButton(getString(R.string.dialog_update_btn_ok), new MyDialog.OnButtonClickListener() {
			@Override
			public void OnClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri content_url = Uri.parse(updateBean.getDownloadUrl());
				downloadUpdatePackage(content_url);
			}
		});
		mMyDialog.setCancelButton(getString(R.string.dialog_update_btn_cancel), new MyDialog.OnButtonClickListener() {
			@Override
			public void OnClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendLoadingRequest();
			}
		});
		// Without this, dismissing the dialog by touch or back would leave the splash waiting with
		// no next step.
		mMyDialog.setCancelable(false);
		mMyDialog.showMyDialog();
	}

	/**
	 * Forced update: only an OK button is set, so the user either downloads or leaves through the
	 * back key handled in `onKeyDown`.
	 */
	private void showUpdateDialog2() {
		MyDialog mMyDialog = new MyDialog(this, R.style.define_dialog_style);
		mMyDialog.setMyDialogTitile(getString(R.string.dialog_update_title));
		mMyDialog.setMyDialogMessage(updateBean.getResultMsg());
		mMyDialog.setOkButton(getString(R.string.dialog_update_btn_ok), new MyDialog.OnButtonClickListener() {
			@Override
			public void OnClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri content_url = Uri.parse(updateBean.getDownloadUrl());
				downloadUpdatePackage(content_url);
				isMandatoryUpgrade = false;
			}
		});

		mMyDialog.showMyDialog();
		// Set after showing, so `onKeyDown` finishes the activity on back until OK clears it.
		isMandatoryUpgrade = true;
	}

	/**
	 * Shared between the download thread (writer) and `handler` (reader) to draw progress; the
	 * size comes from Content-Length.
	 */
	private int updatePackageSize;
	private MyProgressDialog progressDialog;
	private int downloadedFileSize;

	/**
	 * Shows a 0–100 progress dialog, then downloads on a new thread so the main thread stays
	 * responsive.
	 */
	private void downloadUpdatePackage(Uri url) {
		progressDialog = new MyProgressDialog(SplashActivity.this, R.style.define_dialog_style);// 获取进度条
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setMessage("更新包下载中...");
		progressDialog.show();

		// 开启一个线程下载文件
		Thread thread = new Thread(new LoadPackageThread(url));
		thread.start();
	}

	/**
	 * Worker body: any exception from the download, including the size and storage checks, becomes
	 * `MSG_DOWNLOAD_FAIL`.
	 */
	class LoadPackageThread implements Runnable {
		Uri updateUrl;

		LoadPackageThread(Uri url) {
			super();
			updateUrl = url;
		}

		@Override
		public void run() {

			try {
				down_updatefile(updateUrl.toString());
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(MSG_DOWNLOAD_FAIL);
			}

		}

	}

	/**
	 * Name of the downloaded package file; `handler` joins it with `Constant.PATH_UPDATE` to
	 * verify and install.
	 */
	private String filename;

	/**
	 * Blocking download run on the worker thread. It writes to `Constant.PATH_UPDATE` plus the
	 * URL's last path segment and posts progress, finish or failure through `sendMsg`.
	 */
	private void down_updatefile(String url) throws IOException {

		// 没有查询参数时取到结尾
		int queryPos = url.lastIndexOf("?");
		filename = url.substring(url.lastIndexOf("/") + 1, queryPos < 0 ? url.length() : queryPos);
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		this.updatePackageSize = conn.getContentLength();
		// An unknown or zero length aborts the download, which also keeps the percentage division
		// in `handler` from dividing by zero.
		if (this.updatePackageSize <= 0) {
			is.close();
			throw new RuntimeException("无法获知文件大小 ");
		}

		sendMsg(MSG_PROGRESS_DIALOG);

		if (is == null) {
			throw new RuntimeException("stream is null");
		}

		// 把数据存入路径+文件名
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Only reached when external storage is mounted; otherwise an IOException leads to the
			// failure message.
			FileOutputStream fos = new FileOutputStream(Constant.PATH_UPDATE + filename);
			byte buf[] = new byte[1024];
			this.downloadedFileSize = 0;
			// Reads in 1 KB chunks and posts a progress message after every chunk, so a 2 MB
			// package posts about 2000 updates.
			do {
				// 循环读取
				int numread = is.read(buf);
				// End of stream: the file is closed before `MSG_DOWNLOAD_FINISH` is posted, so the
				// finish handler sees the complete file.
				if (numread == -1) {
					fos.close();
					sendMsg(MSG_DOWNLOAD_FINISH);
					break;
				}
				fos.write(buf, 0, numread);
				downloadedFileSize += numread; // 更新已下载文件的大小
				sendMsg(MSG_DOWNLOADING);// 通知更新进度

			} while (true);

			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			is.close();
			throw new IOException("存储卡未挂载");
		}
	}

	/**
	 * Retry counter for the loading request; it only ever grows in this activity, so all calls
	 * share the same budget of 3 retries.
	 */
	private int cuLoadingTimes = 0;
	private int totalLoadingTimes = 3;

	/**
	 * 发送请求起始界面图片
	 */
	private void sendLoadingRequest() {
		// Fetches the launch-page configuration. It saves the image, its validity window and the
		// show flag for the next launch, then chooses between the SDK splash ad, a timed custom
		// page or going home.
		StringBuffer sb = new StringBuffer();
		sb.append("http://update-server.example/clt/").append("pages/clt/rmsx/loading.jsp");
		HttpUtil.get(sb.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("jsx=sendLoadingRequest=onFailure", headers + "");
				// With the counter at 0 and the limit at 3, failures retry at counts 1, 2 and 3.
				// The fourth failure posts `MSG_REQUEST_FAIL`, which leaves the user on the splash
				// with a toast.
				if (cuLoadingTimes < totalLoadingTimes) {
					cuLoadingTimes = cuLoadingTimes + 1;
					Log.e("jsx=sendLoadingRequest=onFailure", "第几次==" + cuLoadingTimes);
					sendLoadingRequest();
				} else {
					sendMsg(MSG_REQUEST_FAIL);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("jsx=sendLoadingRequest=onSuccess", headers + "");
				loadingBean = new LoadingBean();
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					if (jsonObject.has("name")) {
						loadingBean.setName(jsonObject.getString("name"));
					}

					if (jsonObject.has("nodeId")) {
						loadingBean.setNodeId(jsonObject.getString("nodeId"));
					}

					if (jsonObject.has("startTime")) {
						loadingBean.setStartTime(jsonObject.getString("startTime"));
					}

					if (jsonObject.has("endTime")) {
						loadingBean.setEndTime(jsonObject.getString("endTime"));
					}

					if (jsonObject.has("tmsDownload")) {
						PeopleVideoApp.tmsDownload = jsonObject.getString("tmsDownload");
					}

					// A missing or empty showTime falls back to 3 seconds.
					if (jsonObject.has("showTime") && StringUtils.isNotEmpty(jsonObject.getString("showTime"))) {
						loadingBean.setShowTime(jsonObject.getString("showTime"));
						displayTime = StringUtils.stringToInteger(loadingBean.getShowTime());
					} else {
						// 默认启动展示三秒钟
						displayTime = 3;
					}

					if (jsonObject.has("image")) {
						loadingBean.setImage(jsonObject.getString("image"));

						String picName = "";
						if (StringUtils.isNotEmpty(jsonObject.getString("image"))) {
							String oriName = jsonObject.getString("image");
							int pos = oriName.lastIndexOf("/");
							picName = oriName.substring(pos + 1);
							Log.e("picName", picName);
							// 记下启动图及其有效期，下载图片
							SharedPreferenceUtil.setInfoToShared("start_img_name", picName);
							SharedPreferenceUtil.setInfoToShared("start_img_begin_date", loadingBean.getStartTime());
							SharedPreferenceUtil.setInfoToShared("start_img_end_date", loadingBean.getEndTime());
							downloadPic(oriName, picName);
						}
						loadingBean.setPicName(picName);
					}

					if (jsonObject.has("adUrl")) {
						loadingBean.setAdUrl(jsonObject.getString("adUrl"));
					}

					if (jsonObject.has("adId")) {
						loadingBean.setAdId(jsonObject.getString("adId"));
					}

					if (jsonObject.has("adText")) {
						loadingBean.setAdText(jsonObject.getString("adText"));
					}

					if (jsonObject.has("adPos")) {
						loadingBean.setAdPos(jsonObject.getString("adPos"));
					}

					if (jsonObject.has("showFlag")) {
						loadingBean.setShowFlag(jsonObject.getInt("showFlag"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Saved even when parsing failed part way, so `initView` on the next launch uses
				// whatever flag the bean holds.
				SharedPreferenceUtil.setInfoToShared("start_show_flag", loadingBean.getShowFlag() + "");
				String value = SharedPreferenceUtil.getInfoFromShared("show_youmi", "0");

				// Flag 0 means no custom page: the SDK splash ad is shown if the stored switch is
				// not "0", with `MainActivity` passed as its target; otherwise the app goes
				// straight home.
				if (loadingBean.getShowFlag() == 0) {// 如果是0的话
					// 是否打开有米
					if (!value.equals("0")) {
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_layout);
						SplashView splashView = new SplashView(SplashActivity.this, MainActivity.class);
						layout.addView(splashView.getSplashView());
						SpotManager.getInstance(SplashActivity.this).showSplashSpotAds(SplashActivity.this, splashView, null);
					} else {
						sendMsg(MSG_GOTOHOME);
					}
				} else {
					// 自定义加载页
					Timer timer = new Timer();
					// Custom page: the splash stays for `displayTime` seconds, e.g. 5 gives a 5000
					// ms delay, and then goes home.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							sendMsg(MSG_GOTOHOME);
						}
					}, displayTime * 1000);
				}
			}
		});
	}

	/**
	 * Single route from timers, HTTP callbacks and the download thread to `handler`, which runs on
	 * the main thread where it was created.
	 */
	private void sendMsg(int flag) {
		Message msg = handler.obtainMessage();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 * @param picName
	 */
	private void downloadPic(String url, String picName) {
		// Empty URLs are skipped; the loader saves the image under `picName`, which `initView`
		// looks for on the next launch.
		if (!StringUtils.isEmpty(url)) {
			LogoImageLoader.getInstance().downloadImage(url, picName);
		}
	}

	/**
	 * Main-thread dispatcher for all splash messages; each code maps to one UI step, and nothing
	 * runs unless the activity is active.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isActive) {
				if (msg.what == MSG_REQUEST_FAIL) {
					// Drops every pending message and callback, such as queued timer navigation,
					// before telling the user the request failed.
					handler.removeCallbacksAndMessages(null);
					ToastUtils.getInstance().showToast(SplashActivity.this, "页面数据请求失败，请稍后再试");
				} else if (msg.what == MSG_DOWNLOADING) {
					// The 100L makes the product a long, so large files cannot overflow int:
					// 1,024,000 of 4,096,000 bytes gives 25.
					int result = (int) (downloadedFileSize * 100L / updatePackageSize);
					progressDialog.setProgress(result);

				} else if (msg.what == MSG_DOWNLOAD_FINISH) {
					progressDialog.dismiss();
					String fileName = Constant.PATH_UPDATE + filename;
					// The package is installed only if it belongs to this package name and carries
					// the same signatures. Otherwise it is deleted and startup continues.
					if (isSignedAsThisApp(fileName)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
						startActivity(intent);
						finish();
					} else {
						new File(fileName).delete();
						ToastUtils.getInstance().showToast(SplashActivity.this, "更新包校验失败");
						sendLoadingRequest();
					}
				} else if (msg.what == MSG_GOTOHOME) {
					goToMainPage();
				} else if (msg.what == MSG_PROGRESS_DIALOG) {
					// Converts the total size to KB for the dialog, e.g. 2,048,000 bytes shows as
					// 2000 KB.
					int temp = updatePackageSize / 1024;
					progressDialog.setUnit("KB");
					progressDialog.setMaxSize(temp);
				} else if (msg.what == MSG_GOTOGUIDE) {
					goToGuidePage();
				} else if (msg.what == MSG_DOWNLOAD_FAIL) {
					progressDialog.dismiss();
					ToastUtils.getInstance().showToast(SplashActivity.this, "更新包下载失败");
					sendLoadingRequest();
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Returns true only when the archive parses, has this app's package name and has a non-empty
	 * signature array equal element by element to the installed one. Any exception returns false.
	 */
	private boolean isSignedAsThisApp(String archivePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the main page with a slide animation; the splash itself is not finished here.
	 */
	private void goToMainPage() {

		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * Opens the guide screen with the same slide animation as the main page.
	 */
	private void goToGuidePage() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * During a forced update, back finishes the splash. The event is still passed to the
	 * superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isMandatoryUpgrade) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Three fixed guide pages built once in the constructor; the last one's button marks the first
	 * start as done and goes home.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private List<View> mViews = null;

		public ViewPagerAdapter(Context ctx) {
			mViews = new ArrayList<View>();

			// 第1页
			View mView0 = LayoutInflater.from(ctx).inflate(R.layout.guide0, null);
			// Each page's image is set from a drawable resource through `ImageUtil`, using the
			// activity `context`, not `ctx`.
			ImageView image = (ImageView) mView0.findViewById(R.id.image);
			image.setImageDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.guide1));
			mViews.add(mView0);

			// 第2页
			View mView1 = LayoutInflater.from(ctx).inflate(R.layout.guide1, null);
			ImageView image1 = (ImageView) mView1.findViewById(R.id.image);
			image1.setImageDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.guide2));

			mViews.add(mView1);

			// 第3页--->增加一个按钮，返回到主页
			View mView2 = LayoutInflater.from(ctx).inflate(R.layout.guide2, null);

			ImageView image2 = (ImageView) mView2.findViewById(R.id.image);
			image2.setImageDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.guide3));
			mViews.add(mView2);

			// Writing "0" here is what makes later launches skip the guide in `onCreate`.
			Button btn = (Button) mView2.findViewById(R.id.startbtn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SharedPreferenceUtil.setInfoToShared("isfirststart", "0");
					sendMsg(MSG_GOTOHOME);
				}
			});
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		/**
		 * Pages are keyed by the view itself, which `instantiateItem` returns, so identity
		 * comparison is enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		/**
		 * Adds the prebuilt view for the position; views are reused, never inflated again.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Nothing is saved, so the pager restarts at its default page after recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/***
	 * 设置自定义Dialog字体的颜色
	 * 
	 * @param v
	 */
	private void setDialogText(View v) {
		// Walks the view tree depth-first and sets every leaf `TextView` (including subclasses
		// such as `Button`) to the black color resource.
		if (v instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) v;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				setDialogText(child);
			}
		} else {
			if (v instanceof TextView) {
				((TextView) v).setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * Ends the analytics page record for this screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		UMengAnalyticsTools.onPageEnd("SplashActivity");
		UMengAnalyticsTools.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Enables `handler`; messages posted before the first onResume are processed once the main
		// thread gets to them, normally after this runs.
		isActive = true;
		UMengAnalyticsTools.onPageStart("SplashActivity");
		UMengAnalyticsTools.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super so late timer, HTTP or download messages are dropped; the ad manager
		// is then released.
		isActive = false;
		SpotManager.getInstance(this).onDestroy();
	}

}
