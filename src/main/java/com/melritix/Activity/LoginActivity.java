package com.melritix.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.service.GeneralPlayerService;
import com.melritix.util.CryptoUtil;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.util.ValidateUtil;
import com.melritix.view.RoundImageView;
import com.area.api.client.core.AreaApi;

/**
 * Login screen. Validates phone and password locally, then hands the encoded password to
 * AreaApi.login and disables the login button until a callback runs.
 */
public class LoginActivity extends BaseActivity {

	private TextView titleView;	//标题View
	private RoundImageView headPortrait;	//头像View
	EditText phoneInput;	//手机号输入框
	private EditText passwordInput;	//密码输入框

	private TextView registerView; // 注册view
	private TextView forgetPasswordView; // 忘记密码view
	FrameLayout loginButton;	//登陆按钮
	private TextView casualStrollView; //随便逛逛

	private String phone;
	String type;
	int mode;
	String callbackClassName;

	private boolean guide;	//是否是引导页

	/**
	 * Starts at zero; nothing in this class reads or changes it.
	 */
	int retryCount = 0;

	//	---------------------------父类方法重写----------------------------------------

	@Override
	protected int showLayoutView() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		findView(R.id.view_line).setVisibility(View.GONE);
		titleView = (TextView) findView(R.id.home_top_title);
		headPortrait = (RoundImageView) findView(R.id.login_head_portrait);
		phoneInput = (EditText) findView(R.id.login_editPhone);
		passwordInput = (EditText) findView(R.id.login_editPassword);
		registerView = (TextView) findView(R.id.login_register);
		forgetPasswordView = (TextView) findView(R.id.login_forget_password);
		loginButton = (FrameLayout) findView(R.id.login);
		casualStrollView = (TextView) findView(R.id.login_casual_stroll);
		setFilter();

	}

	public void setFilter() {
		// Replacing the key listener controls which characters the password box accepts; the 6-18
		// length is checked only on submit.
		passwordInput.setKeyListener(new PswdKeyListener(this));
	}


	@Override
	protected void initData() {

		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.login);

		//--------------限制输入框输入文字数---------------

		phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

		//------------------------------------------------
		type = getIntent().getStringExtra("type");
		guide = getIntent().getBooleanExtra("guide", false);
		// Resolved once here. The non-empty result decides where "casual stroll" returns to, and
		// it is forwarded as "clazz_name" by addExtras.
		callbackClassName = NetworkUtil.getLoginCallBackClassName(this, getIntent());

		String phone = getIntent().getStringExtra("phone");
		// Pre-fills the phone box only for a non-empty extra. The 11-character filter is set
		// before this, so a longer value is cut when shown.
		if(!"".equals(phone)&&phone!=null){
			phoneInput.setText(phone);
		}

	}

	@Override
	protected void onResume() {
		// Both flags are set before super.onResume, so they already hold when the base class
		// resumes.
		isShowMessageView(false);
		MyApplication.isRefreshing = false;
		super.onResume();
		//展示隐藏播放器
		if(MyApplication.isLoggedIn){
			Intent intent = new Intent(LoginActivity.this,GeneralPlayerService.class);
			intent.putExtra("action","hide");
			startService(intent);
		}
	}

	@Override
	protected void initListener() {
		loginButton.setOnClickListener(this);
		registerView.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		casualStrollView.setOnClickListener(this);
	}


	//	---------------------------事件处理----------------------------------------

	@Override
	public void onClick(View v) {

		switch(v.getId()){

			case R.id.login_register:	//注册按钮

				phone = phoneInput.getEditableText().toString();

				Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
				addExtras(intent);
				// The phone is forwarded only when it passes the same mobile-number check as
				// login, so a partly typed number is not sent on.
				if(!"".equals(phone)&&phone!=null&&ValidateUtil.isMobileNumber(phone)){ //传递手机号码
					intent.putExtra("phone", phone);
				}
				if (type != null && type.equals("tokenDead")){
					intent.putExtra("type","tokenDead");
				}
				startActivity(intent);
				break;
			case R.id.login_forget_password:	//忘记密码按钮

				phone = phoneInput.getEditableText().toString();

				Intent intentRetrievePassword = new Intent(LoginActivity.this,RetrievePasswordActivity.class);
				addExtras(intentRetrievePassword);
				if(!"".equals(phone)&&phone!=null&&ValidateUtil.isMobileNumber(phone)){//传递手机号码
					intentRetrievePassword.putExtra("phone", phone);
				}
				startActivity(intentRetrievePassword);
				break;
			case R.id.login:	//登陆按钮

				phone = phoneInput.getEditableText().toString();


				// An empty field and an invalid number give the same toast. The null test follows
				// equals, and getEditableText().toString() never returns null anyway.
				if("".equals(phone)||phone==null){
					ToastUtil.customToast(LoginActivity.this, "手机号码格式输入有误" );
					break;

				}else{
					if(!ValidateUtil.isMobileNumber(phone)){
						ToastUtil.customToast(LoginActivity.this, "手机号码格式输入有误" );
						break;

					}
				}

				String password = passwordInput.getEditableText().toString();

				if("".equals(password)||password==null){
					ToastUtil.customToast(LoginActivity.this, "密码输入有误" );
					break;
				}else{
					// Length is counted in UTF-16 chars: 6 through 18 are accepted, while 5 or 19
					// are rejected.
					if(password.length()<6||password.length()>18){
						ToastUtil.customToast(LoginActivity.this, "请输入6-18位密码" );
						break;
					}
				}

				// Connectivity is checked last, so every format error is reported even when
				// offline.
				if(!NetworkUtil.isOpenNetwork(LoginActivity.this)){
					ToastUtil.customToast(LoginActivity.this, "网络异常，请稍后重试");
					break;
				}
				login(phone, password);
				break;

			case R.id.login_casual_stroll:

				// With a callback class, the stroll returns there with CLEAR_TOP. An unknown class
				// name is only printed, and the screen stays open.
				if(isNotEmpty(callbackClassName)){
					try {
						Intent intentLogin=new Intent(LoginActivity.this,Class.forName(callbackClassName));
						intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLogin);
						finish();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else{
					// With no callback class, all activities are closed, Home is opened, and the
					// tourist flag is stored.
					MyApplication.getInstance().exit();
					Intent intentStroll = new Intent(LoginActivity.this,HomeActivity.class);
					addExtras(intentStroll);
					startActivity(intentStroll);
					PrefsUtil.putBoolean("isTourist", true);
					finish();
				}

				break;
		}


	}

	/**
	 * 指定回调
	 * @param intent
	 */
	private void addExtras(Intent intent) {
		// A non-empty type always wins: it is rewritten as "setting", and the callback class is
		// then dropped.
		if (isNotEmpty(type))
			intent.putExtra("type", "setting");
		else if (isNotEmpty(callbackClassName)){
			intent.putExtra("clazz_name", callbackClassName);
		}

	}

	@Override
	protected void onDestroy() {
		if(MyApplication.isLoggedIn ){
			Intent intent = new Intent(LoginActivity.this,GeneralPlayerService.class);
			intent.putExtra("action","show");
			startService(intent);
		}
		MyApplication.isRefreshing = true;
		super.onDestroy();
	}

	private void login(String phone, String password) {
		// The login button stays unclickable until LoginCallback turns it back on; a callback that
		// never runs leaves the button disabled.
		loginButton.setClickable(false);
		AreaApi.login(phone, CryptoUtil.encoder(password), new LoginCallback(LoginActivity.this, phone));
	}

	//隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		InputMethodManager close = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null))
			{
				// Tapping outside a field hides the keyboard. Focus and window token are both
				// checked first because hideSoftInputFromWindow needs a live token.
				close.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
