/*
 * Login screen that checks the typed phone number and password, sends the encoded password to
 * AreaApi.login and, on success, stores the account in preferences and in the local user table
 * before moving on. The intent extras read in initData decide where the register, forgot-password,
 * browse and successful-login paths lead: "type", "guide", "phone" and the callback class name.
 * addExtras carries either the type or the callback class forward to the next screen. While this
 * screen is alive, an active player service is told to hide, and onDestroy tells it to show again.
 * login disables the login button and LoginCallback enables it again.
 */
package com.melritix.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.bean.UserAccount;
import com.melritix.entity.User;
import com.melritix.service.GeneralPlayerService;
import com.melritix.util.CryptoUtil;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.util.ValidateUtil;
import com.melritix.view.RoundImageView;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;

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
		// The callback class name comes from NetworkUtil and may be empty; when it is set,
		// browsing and a successful login return to that class instead of HomeActivity.
		callbackClassName = NetworkUtil.getLoginCallBackClassName(this, getIntent());

		String phone = getIntent().getStringExtra("phone");
		// A number is only pre-filled when the launching intent supplied a non-empty phone extra,
		// as ModifyPswdActivity does after a password change.
		if(!"".equals(phone)&&phone!=null){
			phoneInput.setText(phone);
		}

	}

	@Override
	protected void onResume() {
		// isRefreshing is cleared while this screen is visible and set again in onDestroy; the
		// player service gets "hide" here and "show" there, and only when
		// MyApplication.isPlayerActive is set.
		isShowMessageView(false);
		MyApplication.isRefreshing = false;
		super.onResume();
		//展示隐藏播放器
		if(MyApplication.isPlayerActive){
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
				if(!"".equals(phone)&&phone!=null&&ValidateUtil.isMobileNumber(phone)){ //传递手机号码
					intent.putExtra("phone", phone);
				}
				// addExtras has already put type "setting" whenever type is non-empty; this
				// overwrites it so a "tokenDead" launch reaches RegisterActivity as "tokenDead".
				// Example: type "tokenDead" sends "tokenDead", while type "other" sends "setting".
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


				// The checks run in the order phone, password, network, and the first failure
				// shows its toast and leaves the switch, so login is only called when all three
				// pass. Example: a valid 11-digit number with a 5-character password stops at the
				// 6-18 length check.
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
					if(password.length()<6||password.length()>18){
						ToastUtil.customToast(LoginActivity.this, "请输入6-18位密码" );
						break;
					}
				}

				// Connectivity is checked last, so format errors are still reported while offline.
				if(!NetworkUtil.isOpenNetwork(LoginActivity.this)){
					ToastUtil.customToast(LoginActivity.this, "网络异常，请稍后重试");
					break;
				}
				login(phone, password);
				break;

			case R.id.login_casual_stroll:

				// With a callback class, the screen returns to it by reflection with CLEAR_TOP, so
				// that activity is reused if it is already on the back stack. A name that does not
				// resolve to a class only prints the stack trace, and the login screen stays open.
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
					// Without a callback class the user carries on as a tourist: HomeActivity
					// opens with the same extras and isTourist is stored as true, which saveUser
					// later sets back to false.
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
		// type takes priority over the callback class: any non-empty type is forwarded as
		// "setting", and clazz_name is only added when type is empty.
		if (isNotEmpty(type))
			intent.putExtra("type", "setting");
		else if (isNotEmpty(callbackClassName)){
			intent.putExtra("clazz_name", callbackClassName);
		}

	}

	@Override
	protected void onDestroy() {
		if(MyApplication.isPlayerActive ){
			Intent intent = new Intent(LoginActivity.this,GeneralPlayerService.class);
			intent.putExtra("action","show");
			startService(intent);
		}
		MyApplication.isRefreshing = true;
		super.onDestroy();
	}

	private void login(String phone, String password) {
		// The button stays unclickable until LoginCallback answers, so repeated taps cannot send
		// several logins; both onSuccess and onError turn it back on. The password is passed
		// through CryptoUtil.encoder before it is sent.
		loginButton.setClickable(false);
		AreaApi.login(phone, CryptoUtil.encoder(password), new LoginCallback(LoginActivity.this, phone));
	}

	//隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		InputMethodManager close = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Activity.onTouchEvent only receives touches that no view consumed, so an ACTION_DOWN on
		// blank space hides the keyboard of the focused field; the focus and its window token are
		// checked first because either can be null.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null))
			{
				close.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 密码输入框只接受字母、数字和常用符号（与注册页相同），显示为密码
	 */
	static class PswdKeyListener extends DigitsKeyListener {

		/**
		 * The activity argument is not kept; the listener's behaviour comes only from its
		 * overridden methods.
		 */
		PswdKeyListener(LoginActivity activity) {
		}

		@Override
		public int getInputType() {
			// The password variation masks the typed characters. The text class gives a full
			// keyboard instead of the numeric one DigitsKeyListener asks for by default.
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		@Override
		protected char[] getAcceptedChars() {
			// Characters outside this set, such as spaces or Chinese text, are dropped as they are
			// typed or pasted.
			return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~@#$%^&*()_+=-[]{};':\"\\|,./<>?".toCharArray();
		}
	}

	/**
	 * 保存登录凭证和当前用户（登录和注册后都用）
	 */
	static void saveUser(UserAccount account, String phone) {
		// Runs after a successful login. It writes the token and profile to preferences, sets the
		// token on AreaApi for later requests, then replaces the stored database user. The user id
		// is saved twice, as a string under "id" and as a long under "userId".
		PrefsUtil.putString("token", account.getToken());
		PrefsUtil.putString("phone", phone);
		PrefsUtil.putString("id", String.valueOf(account.getUserId()));
		PrefsUtil.putLong("userId", account.getUserId());
		PrefsUtil.putString("userName", account.getName());
		// Gender 2 maps to female, and any other value, including null, maps to male. The database
		// copy below uses the same rule, writing "0" for 2 and "1" otherwise.
		PrefsUtil.putString("userSex", account.getGender() != null && account.getGender() == 2 ? "女" : "男");
		PrefsUtil.putString("headPicUrl", account.getAvatar());
		PrefsUtil.putBoolean("isTourist", false);
		AreaApi.setToken(account.getToken());
		// 旧版页面（个人信息）从数据库读当前用户：只保留这一个
		JSONObject user = new JSONObject();
		user.put("id", String.valueOf(account.getUserId()));
		user.put("phone", phone);
		user.put("token", account.getToken());
		user.put("nickName", account.getName());
		user.put("ailvid", String.valueOf(account.getUserId()));
		// imgUrl is only set for a non-empty avatar, which is appended to a fixed base address.
		if (account.getAvatar() != null && !account.getAvatar().isEmpty()) {
			user.put("imgUrl", "http://qiniu.cdn.example/" + account.getAvatar());
		}
		user.put("sex", account.getGender() != null && account.getGender() == 2 ? "0" : "1");
		try {
			// All stored users are removed first so the table holds just the current one; if the
			// delete throws, the trace is printed and the new user is still saved.
			DbHelper.getInstance().deleteAll(DbHelper.findAllUser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The JSONObject becomes a User by serialising it and parsing it again;
		// SupportNonPublicField lets fastjson fill fields that have no public setter.
		DbHelper.saveDataToDb(JSON.parseObject(user.toJSONString(), User.class, Feature.SupportNonPublicField));
	}

	/**
	 * 登录结果：成功时保存登录凭证和用户信息，通知"我的"页面，再按传入的参数跳转；
	 * 失败时提示服务器给的原因。两种情况都恢复登录按钮。
	 */
	static class LoginCallback implements RequestListener<String> {

		private final LoginActivity activity;
		private final String phone;

		LoginCallback(LoginActivity activity, String phone) {
			this.activity = activity;
			this.phone = phone;
		}

		@Override
		public void onSuccess(String data) {
			// The button is re-enabled before parsing, so it is usable again whatever the result.
			activity.loginButton.setClickable(true);
			RootBean bean = JSON.parseObject(data, RootBean.class);
			// A missing body, a missing code or any code other than 200 counts as failure; the
			// toast shows the server message, or the listener's default text when the body did not
			// parse.
			if (bean == null || bean.getCode() == null || bean.getCode() != 200) {
				ToastUtil.customToast(activity, bean == null ? RequestListener.DEFAULT_FAILED_MESSAGE : bean.getMessage());
				return;
			}
			UserAccount account = JSON.parseObject(bean.getData(), UserAccount.class);
			saveUser(account, phone);
			// The LOGIN_ACTION broadcast goes out after saveUser, so receivers already find the
			// new token and profile in preferences.
			activity.sendBroadcast(new Intent("LOGIN_ACTION"));

			// 有回调页面时回到该页面，否则进入首页（带type时打开"我的"）
			Intent intent = new Intent(activity, HomeActivity.class);
			// setClassName replaces the HomeActivity target with the callback class; otherwise
			// HomeActivity receives the same extras that addExtras gives the other screens.
			if (activity.isNotEmpty(activity.callbackClassName)) {
				intent.setClassName(activity, activity.callbackClassName);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				activity.addExtras(intent);
			}
			activity.startActivity(intent);
			activity.finish();
		}

		@Override
		public void onError(String msg) {
			activity.loginButton.setClickable(true);
			ToastUtil.customToast(activity, msg);
		}
	}

}
