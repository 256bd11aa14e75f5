/*
 * A screen where the user types a new password twice and submits it. The intent extras type, phone
 * and verifyCode set the title and hint texts and choose the submit path. Two text watchers copy
 * each field into password and confirmPassword and call showEqual, which toggles the match icon.
 * onClick checks those copies for emptiness, a length of 6 to 18 and equality. It then encodes the
 * password and sends it with AreaApi.resetPassword, and ResetPasswordCallback shows the result.
 * While the player is active, the screen hides it on resume and shows it again on destroy.
 */
package com.melritix.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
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
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.OnResultListener;

public class SetPasswordActivity extends BaseActivity {

	/**
	 * Read from the intent; "setPassword" and "changePassword" each pick a title, a hint and a
	 * submit method. Any other value leaves the texts as laid out, and a valid submit then sends
	 * nothing.
	 */
	private String type;
	private ImageView backButton;
	private TextView titleView;
	
	private EditText passwordEdit;//第一次输入密码
	private EditText confirmEdit;//第二次输入密码
	private FrameLayout nextButton;//完成按钮
	/**
	 * Both phone and verifyCode are passed unchanged to AreaApi.resetPassword on either submit
	 * path.
	 */
	private String phone;//注册用户的手机号
	private String verifyCode;
	
	/**
	 * Package-private so the nested watcher classes can write them. They start empty, so pressing
	 * next before typing shows the input-error toast.
	 */
	String password="";
	String confirmPassword="";
	private TextView hintView;
	ImageView equalIcon;//两次输入 密码  相等
	@Override
	protected int showLayoutView() {
		return R.layout.activity_setpassword;
	}
	
	@Override 
	protected void onResume(){
		isShowMessageView(false);
		// Pairs with onDestroy: "hide" is sent to the player service on every resume and "show" on
		// destroy, but only while MyApplication.isPlayerActive is set.
		if(MyApplication.isPlayerActive) {
			Intent intent=new Intent(this,GeneralPlayerService.class);
			intent.putExtra("action","hide");
			startService(intent);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(MyApplication.isPlayerActive) {
			Intent intent=new Intent(this,GeneralPlayerService.class);
			intent.putExtra("action","show");
			startService(intent);
		}
		super.onDestroy();
	}
	
	@Override
	protected void initView() {
		backButton=(ImageView)findView(R.id.home_top_back);
		titleView=(TextView)findView(R.id.home_top_title);
		
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		
		passwordEdit = (EditText) findView(R.id.setPassword_editPassword);
		confirmEdit = (EditText)findView(R.id.setPassword_editPasswordTwo);
		nextButton = (FrameLayout)findView(R.id.setPassword_next);
		hintView = (TextView)findView(R.id.setPassword_text);
		equalIcon = (ImageView)findView(R.id.setPassword_oneTwo_isEqual);
		setFilter();
	}

	public void setFilter(){
		// Both listeners accept the same 62 letters and digits and report a password input type,
		// so the text is masked.
		passwordEdit.setKeyListener(new PasswordKeyListener(this));
		confirmEdit.setKeyListener(new ConfirmKeyListener(this));
	}
	
	
	@Override
	protected void initData() {
		type = getIntent().getStringExtra("type");
		phone = getIntent().getStringExtra("phone");
		verifyCode = getIntent().getStringExtra("verifyCode");
		
		String digit="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// DigitsKeyListener drops any typed character not in this string. This replaces the key
		// listener the field held before this call.
		passwordEdit.setKeyListener(DigitsKeyListener.getInstance(digit));
		confirmEdit.setKeyListener(DigitsKeyListener.getInstance(digit));
		
		// For example, "changePassword" sets the title to 修改密码 and the hint to 新的密码.
		if(type.equals("setPassword")){
			titleView.setText("设置密码");
			hintView.setText("设定密码");
		}
		else if(type.equals("changePassword")){
			titleView.setText("修改密码");
			hintView.setText("新的密码");
		}
		addTextWatchers();
	}

	private void addTextWatchers() {
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
		confirmEdit.addTextChangedListener(new ConfirmTextWatcher(this));
	}


	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		case R.id.setPassword_next:
			// Worked cases: "abc12" and "abc12" fail the length check (5 < 6); "abc123" and
			// "abc124" fail the match check; two equal 6–18 character strings are submitted. An
			// empty field in either box gives the generic error toast.
			if(!password.isEmpty()&&!confirmPassword.isEmpty()){
				if(password.length()<6||confirmPassword.length()<6||password.length()>18||confirmPassword.length()>18){
					ToastUtil.customToast(this, "请输入6-18位密码");
					return;
				}
				if(!password.equals(confirmPassword)){
					ToastUtil.customToast(this, "两次输入的密码不一致");
					return ;
				}
				// There are no braces here, so only the savePassword call belongs to this if.
				if(type.equals("setPassword"))
					savePassword(confirmPassword);
				else if(type.equals("changePassword")){
					resetPassword(confirmPassword);
				}
			}else{
				ToastUtil.customToast(this, "密码输入有误");
			}
			break;
		}
	}

	//设置密码
	private void savePassword(String password) {
		// Only the CryptoUtil-encoded form of the password is handed to the API.
		String savePassword = CryptoUtil.encoder(password);
		// The set-password path loads the stored token (empty string if none) into AreaApi before
		// the request. The change path does not set it here.
		AreaApi.setToken(PrefsUtil.getString("token", ""));
		AreaApi.resetPassword(phone, verifyCode, savePassword, new ResetPasswordCallback(this));
	}

	//修改密码
	private void resetPassword(String password) {
		String savePassword = CryptoUtil.encoder(password);
		AreaApi.resetPassword(phone, verifyCode, savePassword, new ResetPasswordCallback(this));
	}

	/**
	 * 两次输入都不为空且相同时显示相等标记
	 */
	final void showEqual() {
		// The icon shows only when the first entry is non-empty and both entries match. INVISIBLE
		// keeps its layout space, so the fields do not shift.
		equalIcon.setVisibility(!password.isEmpty() && password.equals(confirmPassword) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 密码框只接受字母和数字，显示为密码
	 */
	static class PasswordKeyListener extends DigitsKeyListener {

		/**
		 * The activity argument is ignored; it is only kept so the constructor matches
		 * ConfirmKeyListener.
		 */
		PasswordKeyListener(SetPasswordActivity activity) {
		}

		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		@Override
		protected char[] getAcceptedChars() {
			// These are the same 62 characters as the DigitsKeyListener filter in initData.
			return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		}
	}

	/**
	 * 确认密码框：同第一次输入的规则
	 */
	static class ConfirmKeyListener extends PasswordKeyListener {

		ConfirmKeyListener(SetPasswordActivity activity) {
			super(activity);
		}
	}

	/**
	 * 记下第一次输入的密码
	 */
	static class PasswordTextWatcher implements TextWatcher {

		private final SetPasswordActivity activity;

		PasswordTextWatcher(SetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The watcher copies the whole text after every edit, so password always mirrors the
			// field; the icon is then recomputed.
			activity.password = s.toString();
			activity.showEqual();
		}
	}

	/**
	 * 记下第二次输入的密码
	 */
	static class ConfirmTextWatcher implements TextWatcher {

		private final SetPasswordActivity activity;

		ConfirmTextWatcher(SetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same as the first watcher, but for the confirmation copy; both paths call showEqual,
			// so the icon follows either field.
			activity.confirmPassword = s.toString();
			activity.showEqual();
		}
	}

	/**
	 * 修改密码的结果：成功时提示并关闭本页，失败时提示服务器给的原因
	 */
	static class ResetPasswordCallback implements OnResultListener<String> {

		private final SetPasswordActivity activity;

		ResetPasswordCallback(SetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResultSuccessed(String result) {
			ToastUtil.customToast(activity, "密码修改成功");
			// The page closes only on success. A failure leaves it open so the user can retry.
			activity.finish();
		}

		@Override
		public void onResultFaild(ReturnValue errorObj) {
			ToastUtil.customToast(activity, errorObj.getReturnMessage());
		}

		@Override
		public void onResultLogout(ReturnValue errorObj) {
			// A logout result is handled like a failure: only the server's message is shown, and
			// the page stays open.
			ToastUtil.customToast(activity, errorObj.getReturnMessage());
		}
	}

}
