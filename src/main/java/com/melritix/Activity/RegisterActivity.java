/*
 * Lets a user register with a phone number, a six-digit SMS code and a password. Tapping the code
 * button validates the phone and asks AreaApi to send a code. Tapping register validates all three
 * fields, encodes the password with CryptoUtil and calls AreaApi.register, passing any invitation
 * code returned from InvitationCodeActivity. A new account goes on to PersonalPhoto, while an
 * existing one gets a dialog leading to RetrievePasswordActivity; both routes carry the caller's
 * type or callback class through putLoginExtras. While the screen is in front the floating player
 * service is told to hide, and on destroy it is told to show again.
 */
package com.melritix.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.bean.ReturnValue;
import com.melritix.bean.UserAccount;
import com.melritix.service.GeneralPlayerService;
import com.melritix.util.Constants;
import com.melritix.util.CryptoUtil;
import com.melritix.util.DialogUtil;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PreferenceKey;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.util.ValidateUtil;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.OnResultListener;

public class RegisterActivity extends BaseActivity {
	private final static int REQUEST_CODE = 111;
	private EditText phoneEdit, passwordEdit;
	EditText codeEdit;
	TextView getCodeText;
	FrameLayout getCodeLayout, registerButton;
	private TextView privacyPolicyText,
			invitationCodeText;
	private String phone ,invitationCode;
	int countdownSeconds = 60;
	private ImageView backImage;
	private TextView titleText;
	String type,callBackClassName;

	@Override
	protected int showLayoutView() {
		return R.layout.activity_register;
	}

	@Override
	protected void onResume() {
		// Hides the floating player while this screen is in front; onDestroy sends the matching
		// show action. MyApplication.isRefreshing is cleared here and set again on destroy.
		isShowMessageView(false);
		MyApplication.isRefreshing = false;
		if (MyApplication.isPlayerActive) {
			Intent intent = new Intent(this, GeneralPlayerService.class);
			intent.putExtra("action", "hide");
			startService(intent);
		}
		super.onResume();
	}

	@Override
	protected void initView() {
		findView(R.id.view_line).setVisibility(View.GONE);
		backImage = (ImageView) findView(R.id.home_top_back);
		titleText = (TextView) findView(R.id.home_top_title);
		backImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);

		phoneEdit = (EditText) findView(R.id.register_editPhone);
		codeEdit = (EditText) findView(R.id.register_editCode);
		passwordEdit = (EditText) findView(R.id.register_editPassword);
		getCodeText = (TextView) findView(R.id.register_getCode);
		getCodeLayout = (FrameLayout) findView(R.id.getCode_frameLayout);
		registerButton = (FrameLayout) findView(R.id.register);
		privacyPolicyText = (TextView) findView(R.id.register_privacy_policy);
		invitationCodeText = (TextView) findView(R.id.register_invitation_code);
		// Must run after passwordEdit is bound above, since setFilter replaces that field's key
		// listener.
		setFilter();
	}

	public void setFilter(){
		// Replacing the key listener limits typed characters to ASCII letters, digits and the
		// punctuation listed below. Any other character, a space included, is dropped, and the
		// keyboard is asked for a visible-password input type.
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
		titleText.setText(R.string.register);
		phone = getIntent().getStringExtra("phone");

		type = getIntent().getStringExtra("type");
		callBackClassName  = NetworkUtil.getLoginCallBackClassName(this, getIntent());
		// A phone passed in by the caller prefills the field; a null or empty extra leaves it
		// blank.
		if (!"".equals(phone) && phone != null) {
			phoneEdit.setText(phone);
		}
	}
	
	/**
	 * Forwards at most one extra to the next screen. Any non-empty type is sent as the fixed value
	 * "setting" and the callback class is then left out; the class name goes only when type is
	 * empty.
	 */
	private void putLoginExtras(Intent intent){
		if(isNotEmpty(type)){
			intent.putExtra("type", "setting");
		}else if(isNotEmpty(callBackClassName)){
			intent.putExtra("clazz_name", callBackClassName);
		}
	}

	@Override
	protected void initListener() {
		backImage.setOnClickListener(this);
		getCodeLayout.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		privacyPolicyText.setOnClickListener(this);
		invitationCodeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Drops a repeat tap on the same view id within NetworkUtil's double-click window, so a
		// quick second tap cannot send a second SMS or register request.
		if (NetworkUtil.isFastDoubleClick(v.getId())) {
			return;
		}
		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		case R.id.getCode_frameLayout:
			// The field is re-read on each tap so edits made after a prefill are used. The phone
			// must be non-empty and pass isMobileNumber before the network is even checked.
			phone = phoneEdit.getEditableText().toString();
			if (!"".equals(phone) && phone != null) {
				if (ValidateUtil.isMobileNumber(phone)) {
					if (NetworkUtil.isOpenNetwork(RegisterActivity.this)) {
						sendRegisterCode(phone);
					} else {
						ToastUtil.customToast(this, "网络异常，请稍后重试");
					}
				} else {
					ToastUtil.customToast(this, "手机号码格式输入有误");
				}
			} else {
				ToastUtil.customToast(this, "手机号码格式输入有误");
			}
			break;
		case R.id.register:
			phone = phoneEdit.getEditableText().toString();
			// Checks run in the order phone, code, password, and the first failure shows its toast
			// and stops. The code must be exactly six characters passing isNumber and the password
			// 6 to 18 characters, so "12345" fails as a code and a 19-character password fails as
			// a password.
			if (!"".equals(phone) && phone != null) {
				if (ValidateUtil.isMobileNumber(phone)) {
					String code = codeEdit.getEditableText().toString();
					if (!"".equals(code) && code != null) {
						if (ValidateUtil.isNumber(code) && code.length() == 6) {
							String password = passwordEdit.getEditableText()
									.toString();
							if (!password.isEmpty()) {
								if (password.length() >= 6 && password.length() <= 18) {
									if (NetworkUtil.isOpenNetwork(RegisterActivity.this)) {
										doRegister(phone, code, password);
									} else {
										ToastUtil.customToast(this, "网络异常，请稍后重试");
									}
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
		case R.id.register_privacy_policy:
			Intent privacyPolicyIntent = new Intent(this,
					WebViewActivity.class);
			privacyPolicyIntent.putExtra("type", "privacyPolicy");
			privacyPolicyIntent.putExtra("title", "隐私条款");
			startActivity(privacyPolicyIntent);
			break;
		case R.id.register_invitation_code:
			Intent invitationCodeIntent = new Intent(this, InvitationCodeActivity.class);
			if(!"".equals(invitationCodeIntent)&&invitationCode!=null){
				invitationCodeIntent.putExtra("invitationCode",invitationCode);
			}
			invitationCodeIntent.putExtra("type","invitationCode");
			// Request code 999 is matched in onActivityResult, which stores the returned
			// invitationCode for doRegister.
			startActivityForResult(invitationCodeIntent,999);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result for 999 replaces the invitation code whatever the result code is, so
		// a returned intent without that extra sets it to null.
		if(requestCode==999&&data!= null){
			invitationCode= data.getExtras().getString("invitationCode");
		}
	}
	@Override
	protected void onDestroy() {
		// Set before the superclass tears down. If the player is active it is asked to show again,
		// undoing the hide sent from onResume.
		MyApplication.isRefreshing = true;
		super.onDestroy();
		if(MyApplication.isPlayerActive){
	        Intent intent = new Intent(RegisterActivity.this,GeneralPlayerService.class);
	        intent.putExtra("action", "show");
	        startService(intent);
		}
	}
	// 发送短信验证
	private void sendRegisterCode(String phone) {
		// Only failures reach the user, as a toast with the server's message; the success and
		// logout callbacks show nothing on this screen.
		AreaApi.readyRegister(phone, new OnResultListener<String>() {

			@Override
			public void onResultSuccessed(String params) {
			}

			@Override
			public void onResultFaild(ReturnValue errorObj) {
				ToastUtil.customToast(RegisterActivity.this, errorObj.getReturnMessage());
			}

			@Override
			public void onResultLogout(ReturnValue errorObj) {
			}
		});
	}

	// 请求注册
	private void doRegister(String phone, String code, String password) {
		// Blocks further register taps until a success or failure callback re-enables the button;
		// the logout callback leaves it disabled.
		registerButton.setClickable(false);
		// The password is passed through CryptoUtil.encoder before sending, and invitationCode
		// stays null unless one came back from InvitationCodeActivity.
		AreaApi.register(phone, code, CryptoUtil.encoder(password),invitationCode,new OnResultListener<UserAccount>() {
			@Override
			public void onResultSuccessed(UserAccount acc) {
				registerButton.setClickable(true);
				// 清除邀请码
				PrefsUtil.remove(PreferenceKey.INVITATION_CODE);
				MyApplication.isRefreshTask = true;
				// isNewUser picks the route. A fresh account continues to PersonalPhoto with the
				// account object and invitation code, and this screen finishes. An existing one
				// keeps this screen open and offers the password-reset dialog.
				if(acc.isNewUser()){  //新用户
					ToastUtil.customToast(RegisterActivity.this, "注册成功");
					Intent intent = new Intent(RegisterActivity.this,PersonalPhoto.class);
					putLoginExtras(intent);
					intent.putExtra(Constants.EXTRA_TRANS_ACCOUNT, acc);
					intent.putExtra("invitationCode",invitationCode);
					RegisterActivity.this.startActivity(intent);
					RegisterActivity.this.finish();
				}else{
					showOldUserDialog();
				}
			}

			@Override
			public void onResultFaild(ReturnValue errorObj) {
				registerButton.setClickable(true);
				ToastUtil.customToast(RegisterActivity.this, errorObj.getReturnMessage());
			}

			@Override
			public void onResultLogout(ReturnValue errorObj) {
			}

		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity, because no child view consumed it, hides the soft
		// keyboard on ACTION_DOWN; the event is still handed to the superclass.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	
	/**
	 * 当老用户账号注册的时候，提示老用户！
	 */
	private void showOldUserDialog() {
		// The first listener only closes this screen. The second opens RetrievePasswordActivity
		// with the phone last read from the field and the same login extras, then closes this one.
		DialogUtil.showDialog(this, "哇,原来是老用户!", "小驴带您去设置密码吧!", null, null,new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		}, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,RetrievePasswordActivity.class);
				intent.putExtra("phone", phone);
				putLoginExtras(intent);
				startActivity(intent);
				RegisterActivity.this.finish();
			}
		});
	}
}
