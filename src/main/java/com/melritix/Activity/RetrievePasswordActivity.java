/*
 * Resets a forgotten password with a phone number, a six-digit SMS code and a new password. The
 * code button checks the network, validates the phone and asks AreaApi.readyRetrieve to send a
 * code. The next button checks the network, validates all three fields and calls
 * AreaApi.resetPassword with the password passed through CryptoUtil.encoder. On success
 * LoginActivity opens with the phone and either the caller's type or its callback class, both read
 * by initData from the launching intent. The floating player service is told to hide on resume and
 * to show again on destroy.
 */
package com.melritix.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.bean.ReturnValue;
import com.melritix.service.GeneralPlayerService;
import com.melritix.util.CryptoUtil;
import com.melritix.util.NetworkUtil;
import com.melritix.util.ToastUtil;
import com.melritix.util.ValidateUtil;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.OnResultListener;

public class RetrievePasswordActivity extends BaseActivity {
	private EditText phoneEdit, passwordEdit;
	EditText codeEdit;
	TextView getCodeText;
	FrameLayout getCodeLayout, nextButton;
	private String phone;
	int countdownSeconds = 60;
	private ImageView backImage;
	private TextView titleText;
    private String type, callBackClassName;
	@Override
	protected int showLayoutView() {
		return R.layout.activity_retrievepassword;
	}
	@Override
	protected void initView() {
		backImage = (ImageView) findView(R.id.home_top_back);
		titleText = (TextView) findView(R.id.home_top_title);
		backImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);

		phoneEdit = (EditText) findView(R.id.password_editPhone);
		codeEdit = (EditText) findView(R.id.password_editCode);
		passwordEdit = (EditText) findView(R.id.password_editPassWord);
		getCodeLayout = (FrameLayout) findView(R.id.password_getCode_frameLayout);
		getCodeText = (TextView) findView(R.id.password_getCode_text);
		nextButton = (FrameLayout) findView(R.id.password_next);
		setFilter();
	}
	public void setFilter(){
		// Typed characters are limited to ASCII letters, digits and the listed punctuation, the
		// same set RegisterActivity accepts, and the keyboard is asked for a visible-password
		// input type.
		passwordEdit.setKeyListener(new DigitsKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~@#$%^&*()_+=-[]{};':\"\\|,./<>?";
				char[] acceptedCharArray = str.toCharArray();
				return acceptedCharArray;
			}

		});
	}
	@Override
	protected void initData() {
		titleText.setText("找回密码");
		// type and callBackClassName are only read here and later forwarded by putLoginExtras.
		// RegisterActivity's old-user dialog supplies them along with the phone.
		type = getIntent().getStringExtra("type");
		callBackClassName  = NetworkUtil.getLoginCallBackClassName(this, getIntent());
		phone = getIntent().getStringExtra("phone");
		if (!"".equals(phone) && phone != null) {
			phoneEdit.setText(phone);
		}
	}

	@Override
	protected void initListener() {
		backImage.setOnClickListener(this);
		getCodeLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Drops a quick repeat tap on the same view, so one press cannot send two SMS or reset
		// requests.
		if (NetworkUtil.isFastDoubleClick(v.getId())) {
			return;
		}
		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		case R.id.password_getCode_frameLayout:
			// Here the network is checked before the phone is read, so an offline tap shows only
			// the network toast and skips all field checks.
			if (!NetworkUtil.isOpenNetwork(RetrievePasswordActivity.this)) {
		        ToastUtil.customToast(this, "网络异常，请稍后重试");
		        return;
		    }
			phone = phoneEdit.getEditableText().toString();
			if (!"".equals(phone) && phone != null) {
				if (ValidateUtil.isMobileNumber(phone)) {
					sendResetCode(phone);
				} else {
					ToastUtil.customToast(this,
							"手机号码格式输入有误");
				}
			} else {
				ToastUtil.customToast(this,
						"手机号码格式输入有误");
			}
			break;
		case R.id.password_next:
			if (!NetworkUtil.isOpenNetwork(RetrievePasswordActivity.this)) {
		        ToastUtil.customToast(this, "网络异常，请稍后重试");
		        return;
		    }
			phone = phoneEdit.getEditableText().toString();
			// The same rules as registration apply: a valid mobile number, a code of exactly six
			// characters passing isNumber, and a password of 6 to 18 characters. The first failure
			// shows its toast and stops.
			if (!"".equals(phone) && phone != null) {
				if (ValidateUtil.isMobileNumber(phone)) {
					String code = codeEdit.getEditableText().toString();
					if (!"".equals(code) && code != null) {
						if (ValidateUtil.isNumber(code) && code.length() == 6) {
							String password = passwordEdit.getEditableText()
									.toString();
							if (!password.isEmpty()) {
								if (password.length() >= 6 && password.length() <= 18) {
									resetPassword(phone, code, password);
								} else {
									ToastUtil.customToast(this,
											"密码输入有误");
								}
							} else {
								ToastUtil.customToast(this,
										"密码输入有误");
							}
						} else {
							ToastUtil.customToast(this,
									"验证码输入有误");
						}
					} else {
						ToastUtil.customToast(this,
								"验证码输入有误");
					}
				} else {
					ToastUtil.customToast(this,
							"手机号码格式输入有误");
				}
			} else {
				ToastUtil.customToast(this,
						"手机号码格式输入有误");
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		isShowMessageView(false);
		if(MyApplication.isPlayerActive){
	        Intent intent = new Intent(RetrievePasswordActivity.this,GeneralPlayerService.class);
	        intent.putExtra("action", "hide");
	        startService(intent);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The show action is sent before the superclass teardown, undoing the hide sent from
		// onResume.
		if(MyApplication.isPlayerActive){
	        Intent intent = new Intent(RetrievePasswordActivity.this,GeneralPlayerService.class);
	        intent.putExtra("action", "show");
	        startService(intent);
		}
		super.onDestroy();
	}
	// 发送短信验证
	private void sendResetCode(String phone) {
		// Only a failure is reported, as a toast with the server's message; success and logout
		// show nothing.
		AreaApi.readyRetrieve(phone, new OnResultListener<String>() {
			@Override
			public void onResultSuccessed(String params) {
			}

			@Override
			public void onResultFaild(ReturnValue errorObj) {
				ToastUtil.customToast(RetrievePasswordActivity.this, errorObj.getReturnMessage());
			}

			@Override
			public void onResultLogout(ReturnValue errorObj) {
			}
		});
	}

	// 请求设置密码
	private void resetPassword(final String phone, String code, String password) {
		// The button stays unclickable until a success or failure callback re-enables it; a logout
		// result leaves it disabled.
		nextButton.setClickable(false);
		AreaApi.resetPassword(phone, code, CryptoUtil.encoder(password),
				new OnResultListener<String>() {
					@Override
					public void onResultSuccessed(String status) {
						nextButton.setClickable(true);
						// This screen is not finished here, so it stays below LoginActivity on the
						// back stack.
						Intent intent = new Intent(RetrievePasswordActivity.this,LoginActivity.class);
						intent.putExtra("phone", phone);
						putLoginExtras(intent);
						startActivity(intent);
					}

					@Override
					public void onResultFaild(ReturnValue errorObj) {
						nextButton.setClickable(true);
						ToastUtil.customToast(RetrievePasswordActivity.this, errorObj.getReturnMessage());
					}

					@Override
					public void onResultLogout(ReturnValue errorObj) {
					}
				});
	}

	/**
	 * Sends at most one extra. A non-empty type becomes the fixed value "setting" and suppresses
	 * the callback class, which is passed only when type is empty.
	 */
	private void putLoginExtras(Intent intent){
		if(isNotEmpty(type)){
			intent.putExtra("type", "setting");
		}else if(isNotEmpty(callBackClassName)){
			intent.putExtra("clazz_name", callBackClassName);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch not consumed by a child view hides the soft keyboard on ACTION_DOWN before the
		// superclass handles it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
