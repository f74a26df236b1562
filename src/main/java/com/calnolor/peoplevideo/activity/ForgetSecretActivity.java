/*
 * Password-reset screen: the user enters an account, requests a verification code, then submits
 * the code with a new password typed twice. Both network calls store the reply's resultCode and
 * resultMsg in fields and post a message to mHandle, which shows the result. A code reply whose
 * resultCode is not "0" starts a 60-step countdown that hides the request button. A submit reply
 * with such a code closes the screen. The countdown is a chain of delayed messages that onDestroy
 * clears.
 */
package com.calnolor.peoplevideo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calnolor.peoplevideo.global.UMengAnalyticsTools;
import com.calnolor.peoplevideo.utils.DialogUtils;
import com.calnolor.peoplevideo.utils.HttpUtil;
import com.calnolor.peoplevideo.utils.LogUtils;
import com.calnolor.peoplevideo.utils.StringUtils;
import com.calnolor.peoplevideo.utils.ToastUtils;
import com.yinlangtaiqiang.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class ForgetSecretActivity extends BaseActivity {
	
	/********** 控件 *************/
	// 返回
	private ImageButton mCloseImageButton;
	// 账号输入框
	private EditText mAccountEditText;
	// 账号默认提示内容
	private TextView mAccountTipTextView;
	// 获取验证码
	private Button mGetValidateCodeButton;
	// 剩余时间
	private LinearLayout mTimeLeftLinearLayout;
	// 剩余时间数字
	private TextView mTimeLeftTextView;
	// 验证码输入框
	private EditText mValidateEditText;
	// 验证码默认提示内容
	private TextView mValidateTipTextView;
	// 密码输入框
	private EditText mSecretEditText;
	// 密码默认提示内容
	private TextView mSecretTipTextView;
	// 密码输入框(确认)
	private EditText mSecretConfirmEditText;
	// 提交按钮
	private Button mOkButton;
	
	/********** 变量 *************/
	// 输入内容
	private String account;
	/**
	 * validateInfo fills these just before submit and changeSecret reads them, so validation must
	 * run first.
	 */
	private String validateCode;
	private String psw;
	private String psw2;
	// 接口返回值
	private String resultCode = "0";
	/**
	 * Both requests share these and overwrite them only when the reply has the key, so a reply
	 * without resultCode keeps the previous reply's value, starting from "0".
	 */
	private String resultMsg = "error";
	// 验证码获取时间间隔
	private int timeInterVal = 60;
	
	/********* Handler消息常量 *************/
	static final int MSG_REGISTER_ERROR = 0x00;
	/**
	 * The handler compares msg.what against these values; each network callback sends one of them
	 * per reply.
	 */
	static final int MSG_REGISTER_SUCCESS = 0x01;
	static final int MSG_VERICODE_SUCCESS = 0x02;
	static final int MSG_TIME_INTERVAL = 0x03;
	
	/*********** 其他 ***************/
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_ERROR:
				// Both requests use this error path, so it closes the progress dialog that only
				// changeSecret opens.
				DialogUtils.getInstance().closeProgressDialog();
				ToastUtils.getInstance().showToast(ForgetSecretActivity.this, getString(R.string.dataerror));
				break;
			case MSG_VERICODE_SUCCESS:
				ToastUtils.getInstance().showToast(ForgetSecretActivity.this, resultMsg);
				// Any resultCode other than "0" counts as accepted here; "0" only shows the
				// message and leaves the request button available.
				if (!resultCode.equals("0")) {
					timeInterVal = 60;
					mGetValidateCodeButton.setVisibility(View.GONE);
					mTimeLeftLinearLayout.setVisibility(View.VISIBLE);
					mTimeLeftTextView.setText("" + timeInterVal);
					// Starts the countdown; the first tick arrives one second later.
					mHandle.sendEmptyMessageDelayed(MSG_TIME_INTERVAL, 1000);
				}	
				break;
			case MSG_REGISTER_SUCCESS:
				DialogUtils.getInstance().closeProgressDialog();
				ToastUtils.getInstance().showToast(ForgetSecretActivity.this, resultMsg);		
				if (!resultCode.equals("0")) {
					finish();
				}				
				break;
			case MSG_TIME_INTERVAL:
				// Drops any other queued tick, so only one countdown chain is pending.
				mHandle.removeMessages(MSG_TIME_INTERVAL);
				// Worked example: starting from 60, the ticks at 1 s to 60 s step the display down
				// to 0. The tick at 61 s finds 0 and brings the button back, which ends the chain
				// because nothing is rescheduled.
				if (timeInterVal == 0) {
					mGetValidateCodeButton.setVisibility(View.VISIBLE);
					mTimeLeftLinearLayout.setVisibility(View.GONE);
				} else {
					timeInterVal--;
					mTimeLeftTextView.setText("" + timeInterVal);
					mHandle.sendEmptyMessageDelayed(MSG_TIME_INTERVAL, 1000);
				}				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_secret);
		mCloseImageButton = (ImageButton)findViewById(R.id.back_image_button);
		mAccountEditText = (EditText)findViewById(R.id.account_edit);
		mAccountTipTextView = (TextView)findViewById(R.id.default_account_tip);
		mGetValidateCodeButton = (Button)findViewById(R.id.get_validate_button);
		mTimeLeftLinearLayout = (LinearLayout)findViewById(R.id.vericodegetlayout);
		mTimeLeftTextView = (TextView)findViewById(R.id.timeleft);
		mValidateEditText = (EditText)findViewById(R.id.validate_edit);
		mValidateTipTextView = (TextView)findViewById(R.id.default_validate_tip);
		mSecretEditText = (EditText)findViewById(R.id.secret_edit);
		mSecretTipTextView = (TextView)findViewById(R.id.default_secret_tip);
		mSecretConfirmEditText = (EditText)findViewById(R.id.secret_confirm_edit);
		mOkButton = (Button)findViewById(R.id.ok_button);
		// initAction needs every view lookup above to be done first, since it attaches listeners
		// to those views.
		initAction();
	}
	
	/**
	 * 响应
	 */
	@Override
	protected void initAction() {
		mCloseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hides the placeholder hint while the field has focus and restores it on blur only if the
		// field is still empty; the code and first password fields below repeat this.
		mAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mAccountTipTextView.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNullEmpty(mAccountEditText.getText()
							.toString())) {
						mAccountTipTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mGetValidateCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read fresh on each click, so getVericode sends the account as currently typed.
				account = mAccountEditText.getText().toString();
				
				if (StringUtils.isNullEmpty(account)) {
					ToastUtils.getInstance().showToast(context,
							getString(R.string.login_account_empty));
					return;
				}
				
				getVericode();
			}
		});
		mValidateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mValidateTipTextView.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNullEmpty(mValidateEditText.getText()
							.toString())) {
						mValidateTipTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mSecretEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSecretTipTextView.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNullEmpty(mSecretEditText.getText()
							.toString())) {
						mSecretTipTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInfo()) {
					changeSecret();
				}
			}
		});
	}
	
	/**
	 * 验证提交内容
	 * @return
	 */
	private boolean validateInfo() {
		account = mAccountEditText.getText().toString();
		if (StringUtils.isNullEmpty(account)) {
			ToastUtils.getInstance().showToast(context,
					getString(R.string.login_account_empty));
			return false;
		}
		
		validateCode = mValidateEditText.getText().toString();
		if (StringUtils.isNullEmpty(validateCode)) {
			ToastUtils.getInstance().showToast(context,
					getString(R.string.register_validatecode_empty));
			return false;
		}
		
		psw = mSecretEditText.getText().toString();
		if (StringUtils.isNullEmpty(psw)) {
			ToastUtils.getInstance().showToast(context,
					getString(R.string.login_secret_empty));
			return false;
		} 
		
		psw2 = mSecretConfirmEditText.getText().toString();
		// psw is already known to be non-empty here, so equality also rules out an empty
		// confirmation.
		if (!psw.equals(psw2)) {
			ToastUtils.getInstance().showToast(context,
					getString(R.string.register_secret_notequal));
			return false;
		}
		
		return true;
	}
	
	/**
	 * 获取验证码
	 */
	private void getVericode() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.example/clt/")
		.append("clt/sendVeriCode.msp");
		// Uri.encode escapes the account, so characters such as & or spaces cannot break the query
		// string.
		String params = "?loginName="+Uri.encode(account);
		sb.append(params);
		LogUtils.e("getVericode url", sb.toString());
		
		// No progress dialog is shown for this request. The reply reaches mHandle either as
		// MSG_VERICODE_SUCCESS or, on network or JSON failure, as MSG_REGISTER_ERROR.
		HttpUtil.get(sb.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandle.sendEmptyMessage(MSG_REGISTER_ERROR);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// new String(byte[]) decodes the reply with the platform default charset.
				String content = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.has("resultCode")) {
						resultCode = jsonObject.getString("resultCode");
					}
					if (jsonObject.has("resultMsg")) {
						resultMsg = jsonObject.getString("resultMsg");
					}
					mHandle.sendEmptyMessage(MSG_VERICODE_SUCCESS);
				} catch (Exception e) {
					mHandle.sendEmptyMessage(MSG_REGISTER_ERROR);
				}
			}
		});
	}
	
	/**
	 * 找回密码提交
	 */
	private void changeSecret() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.example/clt/")
		.append("clt/findPassword.msp");
		// 验证码与密码放在 POST 表单里，不进地址
		RequestParams params = new RequestParams("loginName", account, "veriCode", validateCode,
				"password", psw, "newPassword", psw2);
		LogUtils.e("changeSecret url", sb.toString());
		
		// Shown before the request starts; both MSG_REGISTER_SUCCESS and MSG_REGISTER_ERROR close
		// it, so every reply path hides it.
		DialogUtils.getInstance().showProgressDialog(this);
		HttpUtil.post(sb.toString(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandle.sendEmptyMessage(MSG_REGISTER_ERROR);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Parsed the same way as in getVericode, but success is sent as
				// MSG_REGISTER_SUCCESS, so the handler closes the screen instead of starting the
				// countdown.
				String content = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.has("resultCode")) {
						resultCode = jsonObject.getString("resultCode");
					}
					if (jsonObject.has("resultMsg")) {
						resultMsg = jsonObject.getString("resultMsg");
					}
					mHandle.sendEmptyMessage(MSG_REGISTER_SUCCESS);
				} catch (Exception e) {
					mHandle.sendEmptyMessage(MSG_REGISTER_ERROR);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// 倒计时的延时消息随界面一起清掉
		mHandle.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish uses this slide, including the one after a successful reset.
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);

	}
	
	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name.
		UMengAnalyticsTools.onPageEnd("ForgetSecretActivity");
		UMengAnalyticsTools.onPause(this);
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UMengAnalyticsTools.onPageStart("ForgetSecretActivity");
		UMengAnalyticsTools.onResume(this);
	}
}
