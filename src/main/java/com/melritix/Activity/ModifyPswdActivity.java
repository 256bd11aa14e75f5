/*
 * Password change screen with three masked fields, for the old password, the new password and its
 * confirmation, each limited to letters, digits and common symbols. Two text watchers copy the new
 * and confirmation text into fields so that an indicator can show when they match. Submitting
 * checks each value for presence and a length of 6 to 18 and requires the two new values to match.
 * It then encodes the old and new passwords and sends both, with the stored token, to
 * AreaApi.modifyPassword. ChangePasswordCallback sends a successful user back to LoginActivity
 * with the token removed, and answers 401 with the logout dialog.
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
import com.alibaba.fastjson.JSON;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;

public class ModifyPswdActivity extends BaseActivity {
	
	private ImageView backButton;	//返回按钮
	private TextView titleView;	//标题view
	private EditText oldPasswordInput;	//原密码
	private EditText newPasswordInput;	//新密码
	private EditText confirmInput;	//确认输入框
	ImageView equalIndicator;	//相等指示器
	private FrameLayout submitButton;	//提交按钮
	/**
	 * These copies of the new and confirmation text are kept current by the watchers; they start
	 * empty, so the checks in onClick and showEqual never see null.
	 */
	String newPassword = "";
	String confirmPassword = "";

	@Override
	protected int showLayoutView() {
		return R.layout.activity_modify_password;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.modification_password);
		oldPasswordInput = (EditText) findView(R.id.edit_oldPassword);
		newPasswordInput = (EditText) findView(R.id.edit_newPassword);
		confirmInput = (EditText) findView(R.id.edit_newPasswordTwo);
		equalIndicator = (ImageView) findView(R.id.newPassword_oneTwo_isEqual);
		submitButton = (FrameLayout) findView(R.id.modifyPswd_submit);
	}

	@Override
	protected void initData() {
		setFilter();
		addTextWatchers();
	}
	
	public void setFilter(){
		// The three listener classes share OldPasswordKeyListener's character set and masked input
		// type.
		oldPasswordInput.setKeyListener(new OldPasswordKeyListener(this));
		newPasswordInput.setKeyListener(new NewPasswordKeyListener(this));
		confirmInput.setKeyListener(new ConfirmPasswordKeyListener(this));
	}


	
	@Override
	protected void onResume() {
		isShowMessageView(false);
		// The service gets "hide" here and "show" in onDestroy, and only when a player is active.
		if(MyApplication.isPlayerActive){
			Intent intent = new Intent(ModifyPswdActivity.this,GeneralPlayerService.class);
			intent.putExtra("action","hide");
			startService(intent);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if(MyApplication.isPlayerActive ){
			Intent intent = new Intent(ModifyPswdActivity.this,GeneralPlayerService.class);
			intent.putExtra("action","show");
			startService(intent);
		}
		super.onDestroy();
	}
	
	private void addTextWatchers(){
		newPasswordInput.addTextChangedListener(new NewPasswordWatcher(this));
		confirmInput.addTextChangedListener(new ConfirmPasswordWatcher(this));
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	//	---------------------------事件处理----------------------------------------

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			
			case R.id.home_top_back:	//返回按钮
					finish();
					break;
					
			case R.id.modifyPswd_submit:
			
			String oldPswd = oldPasswordInput.getEditableText().toString();
			// The old password is read from its view at submit time, while the new values come
			// from the fields that the watchers fill.
			if(oldPswd.isEmpty()){
				ToastUtil.customToast(ModifyPswdActivity.this, "请输入原密码");
				break;
			}else{
				if(oldPswd.length()<6||oldPswd.length()>18){
					ToastUtil.customToast(ModifyPswdActivity.this, "请输入6-18位原密码");
					break;
				}
			}
			
			
			//如果有一个为空
			if(newPassword.isEmpty()||confirmPassword.isEmpty()){
				ToastUtil.customToast(ModifyPswdActivity.this, "请输入新密码");
				break;
			}
			
			// Both new values must be 6 to 18 characters long. Example: "abc12" typed into both
			// fields matches but still fails here.
			if(newPassword.length()<6||confirmPassword.length()<6||newPassword.length()>18||confirmPassword.length()>18){
				ToastUtil.customToast(ModifyPswdActivity.this, "请输入6-18位新密码");
				break;
			}
			
			//新密码和确认密码不相等
			if(!newPassword.equals(confirmPassword)){
				ToastUtil.customToast(ModifyPswdActivity.this, "新密码不一致");
				break;
			}
				
			// confirmPassword is sent as the new password; by this point it equals newPassword.
			changePassword(oldPswd, confirmPassword);
			break;
			
		}
		
	}

	//========================================================================	
	
	private void changePassword(String oldPassword, String newPassword) {
		
		oldPassword = CryptoUtil.encoder(oldPassword);
		newPassword = CryptoUtil.encoder(newPassword);
		// The token stored at login is applied first; an empty string is set when none is stored.
		AreaApi.setToken(PrefsUtil.getString("token", ""));
		AreaApi.modifyPassword(oldPassword, newPassword, new ChangePasswordCallback(ModifyPswdActivity.this));
		
	}

	/**
	 * 新密码和确认密码都不为空且相同时显示相等标记
	 */
	final void showEqual() {
		// INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift
		// while typing. Example: "abcdef" in both fields shows it, and two empty fields hide it.
		equalIndicator.setVisibility(!newPassword.isEmpty() && newPassword.equals(confirmPassword) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 密码框只接受字母、数字和常用符号（与登录页相同），显示为密码
	 */
	static class OldPasswordKeyListener extends DigitsKeyListener {

		OldPasswordKeyListener(ModifyPswdActivity activity) {
		}

		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		@Override
		protected char[] getAcceptedChars() {
			return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~@#$%^&*()_+=-[]{};':\"\\|,./<>?".toCharArray();
		}
	}

	static class NewPasswordKeyListener extends OldPasswordKeyListener {

		NewPasswordKeyListener(ModifyPswdActivity activity) {
			// Adds nothing to its parent; each field simply gets its own listener instance.
			super(activity);
		}
	}

	static class ConfirmPasswordKeyListener extends OldPasswordKeyListener {

		ConfirmPasswordKeyListener(ModifyPswdActivity activity) {
			super(activity);
		}
	}

	/**
	 * 记下输入的新密码
	 */
	static class NewPasswordWatcher implements TextWatcher {

		private final ModifyPswdActivity activity;

		NewPasswordWatcher(ModifyPswdActivity activity) {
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
			// afterTextChanged runs after every edit, deletions included, so the field and the
			// indicator follow each keystroke.
			activity.newPassword = s.toString();
			activity.showEqual();
		}
	}

	/**
	 * 记下再次输入的新密码
	 */
	static class ConfirmPasswordWatcher implements TextWatcher {

		private final ModifyPswdActivity activity;

		ConfirmPasswordWatcher(ModifyPswdActivity activity) {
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
			activity.confirmPassword = s.toString();
			activity.showEqual();
		}
	}

	/**
	 * 修改密码的结果：成功时提示，清除登录凭证并打开登录页用新密码登录；登录失效时弹出重新登录对话框；
	 * 其他失败提示服务器给的原因（如原密码错误）
	 */
	static class ChangePasswordCallback implements RequestListener<String> {

		private final ModifyPswdActivity activity;

		ChangePasswordCallback(ModifyPswdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String data) {
			RootBean bean = JSON.parseObject(data, RootBean.class);
			// A body that did not parse, or one without a code, shows the listener's default
			// failure text.
			if (bean == null || bean.getCode() == null) {
				ToastUtil.customToast(activity, DEFAULT_FAILED_MESSAGE);
			} else if (bean.getCode() == 200) {
				ToastUtil.customToast(activity, "密码修改成功，请重新登录");
				// The token is removed, but the phone is read back and passed on, so LoginActivity
				// opens with the number filled in. LoginActivity.addExtras forwards the "setting"
				// type.
				PrefsUtil.remove("token");
				Intent intent = new Intent();
				intent.setClassName(activity, "com.melritix.activity.LoginActivity");
				intent.putExtra("phone", PrefsUtil.getString("phone", ""));
				intent.putExtra("type", "setting");
				activity.startActivity(intent);
				activity.finish();
			} else if (bean.getCode() == 401) {
				// A 401 hands the code and message to the base class's logout dialog instead of a
				// toast.
				activity.showLogoutDialog(new ReturnValue(bean.getCode(), bean.getMessage()));
			} else {
				ToastUtil.customToast(activity, bean.getMessage());
			}
		}

		@Override
		public void onError(String msg) {
			ToastUtil.customToast(activity, msg);
		}
	}

}
