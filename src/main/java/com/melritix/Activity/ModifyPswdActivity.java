package com.melritix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.service.GeneralPlayerService;
import com.melritix.util.CryptoUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.area.api.client.core.AreaApi;

public class ModifyPswdActivity extends BaseActivity {
	
	private ImageView backButton;	//返回按钮
	private TextView titleView;	//标题view
	private EditText oldPasswordInput;	//原密码
	private EditText newPasswordInput;	//新密码
	private EditText confirmInput;	//确认输入框
	ImageView equalIndicator;	//相等指示器
	private FrameLayout submitButton;	//提交按钮
	/**
	 * These two are kept in sync with the text fields by the watchers, and submit reads these
	 * fields rather than the inputs.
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
		// Key listeners are set before the watchers, so the watchers see text that has already
		// been filtered.
		setFilter();
		addTextWatchers();
	}
	
	public void setFilter(){
		oldPasswordInput.setKeyListener(new OldPasswordKeyListener(this));
		newPasswordInput.setKeyListener(new NewPasswordKeyListener(this));
		confirmInput.setKeyListener(new ConfirmPasswordKeyListener(this));
	}


	
	@Override
	protected void onResume() {
		isShowMessageView(false);
		// Here the player is hidden before super.onResume, unlike in LoginActivity. onDestroy
		// shows it again under the same check.
		if(MyApplication.isLoggedIn){
			Intent intent = new Intent(ModifyPswdActivity.this,GeneralPlayerService.class);
			intent.putExtra("action","hide");
			startService(intent);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if(MyApplication.isLoggedIn ){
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
			// The old password needs only a 6-18 length here. Submitting it with the wrong value
			// is left to the server.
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
			
			// Both new values are bound-checked; for example, "12345" (5 chars) or a 19-char value
			// is rejected before the equality test.
			if(newPassword.length()<6||confirmPassword.length()<6||newPassword.length()>18||confirmPassword.length()>18){
				ToastUtil.customToast(ModifyPswdActivity.this, "请输入6-18位新密码");
				break;
			}
			
			//新密码和确认密码不相等
			if(!newPassword.equals(confirmPassword)){
				ToastUtil.customToast(ModifyPswdActivity.this, "新密码不一致");
				break;
			}
				
			// confirmPassword equals newPassword at this point, so either one can be sent.
			changePassword(oldPswd, confirmPassword);
			break;
			
		}
		
	}

	//========================================================================	
	
	private void changePassword(String oldPassword, String newPassword) {
		
		// Both passwords are encoded the same way as the login password, and a fresh token is set
		// just before the call.
		oldPassword = CryptoUtil.encoder(oldPassword);
		newPassword = CryptoUtil.encoder(newPassword);
		AreaApi.setToken(PrefsUtil.getString("token", ""));
		AreaApi.modifyPassword(oldPassword, newPassword, new ChangePasswordCallback(ModifyPswdActivity.this));
		
	}

}
