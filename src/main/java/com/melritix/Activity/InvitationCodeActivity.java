/*
 * Serves two modes chosen by the "type" extra: entering a four-digit invitation code, which is
 * verified on the server through AreaApi and handed back to the caller under "invitationCode", or
 * editing a nickname, which is returned as "nickName" without any server call. The caller receives
 * the value through setResult with RESULT_OK. The floating player view is hidden while this screen
 * is resumed and shown again when it is destroyed. A text watcher shows the clear button only
 * while the field has text.
 */
package com.melritix.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.bean.ReturnValue;
import com.melritix.service.GeneralPlayerService;
import com.melritix.util.NetworkUtil;
import com.melritix.util.ToastUtil;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.OnResultListener;

public class InvitationCodeActivity extends BaseActivity {


	ImageView clearButton;
	private TextView rightButton;
	private TextView titleView;
	private ImageView backButton;
	private String oldNickname;
	private String type;
	EditText codeEditText;
    private InputMethodManager inputMethodManager;

	@Override
	protected int showLayoutView() {
		return R.layout.activity_invitationcode;
	}
	/**
	 * Hides the active player's view while this screen is on top; onDestroy asks the service to
	 * show it again.
	 */
	protected void onResume() {
		isShowMessageView(false);
		if (MyApplication.isPlayerActive) {
			Intent serviceIntent = new Intent(this, GeneralPlayerService.class);
			serviceIntent.putExtra("action", "hide");
			startService(serviceIntent);
		}
		super.onResume();
	}

	protected void onDestroy() {
		if (MyApplication.isPlayerActive) {
			Intent serviceIntent = new Intent(this, GeneralPlayerService.class);
			serviceIntent.putExtra("action", "show");
			startService(serviceIntent);
		}
		super.onDestroy();
	}
	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		rightButton = (TextView) findView(R.id.home_top_right_tv);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);

		codeEditText = (EditText) findView(R.id.setPassword_editInvitationCode);
		clearButton =(ImageView) findView(R.id.invitationCode_delect_invitationCode);
	}

	@Override
	protected void initData() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		type = getIntent().getStringExtra("type");
		oldNickname = getIntent().getStringExtra("oldNickname");
		String invitationCode = getIntent().getStringExtra("invitationCode");
		// The type extra must be present, since equals is called on it directly; a value other
		// than the two handled ones leaves the title and button text unset.
		if (type.equals("invitationCode")) {
			codeEditText.setHint("请输入邀请码");
			if(invitationCode!=null){
				codeEditText.setText(invitationCode);
				codeEditText.setSelection(invitationCode.length());
			}		
			titleView.setText("邀请码");
			rightButton.setText("确定");
			codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The length filter stops typing past 4 characters, but shorter input still reaches
			// the length check on confirm.
			codeEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		} else if (type.equals("nickname")) {
			titleView.setText("修改昵称");
			rightButton.setText("保存");
			// setText here runs before the watcher is added at the end of initData, so the clear
			// button has to be made visible by hand for a prefilled nickname.
			if (!"".equals(oldNickname)&& oldNickname!=null) {
				codeEditText.setText(oldNickname);
				codeEditText.setSelection(oldNickname.length());
				clearButton.setVisibility(View.VISIBLE);
			}
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		codeEditText.addTextChangedListener(new InputWatcher(this));
	}
	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickView) {
		switch (clickView.getId()) {
		case R.id.invitationCode_delect_invitationCode:
			codeEditText.setText("");
			break;
		case R.id.home_top_back:
            // Hides the keyboard before finishing so it does not stay on screen over the previous
            // activity.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.home_top_right_tv:
			// Trimmed, so input that is only spaces counts as empty in both modes.
			String code = codeEditText.getEditableText().toString().trim();
			if (type.equals("invitationCode")) {
                if (code.equals("")) {
					ToastUtil.customToast(InvitationCodeActivity.this, "请输入邀请码!");
					return;
				} else if (code.length() != 4){
					ToastUtil.customToast(InvitationCodeActivity.this, "请输入4位数邀请码");
					return;
				}else if(!NetworkUtil.isOpenNetwork(InvitationCodeActivity.this)){
					ToastUtil.customToast(InvitationCodeActivity.this, "网络异常，请稍后重试");
					return;
				}
				verifyInvitationCode(code);
			}else if(type.equals("nickname")){
				if (code.equals("")) {
					ToastUtil.customToast(InvitationCodeActivity.this, "用户昵称输入有误");
					return;
				}else if(!NetworkUtil.isOpenNetwork(InvitationCodeActivity.this)){
					ToastUtil.customToast(InvitationCodeActivity.this, "网络异常，请稍后重试");
					return;
				}
				
				// The nickname goes straight back to the caller; saving it is left to the screen
				// that started this one.
				Intent intent = new Intent();
				intent.putExtra("nickName", code);
				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		default:

			break;
		}

	}

	private void verifyInvitationCode(String code) {
		// The callback keeps the code so it can return exactly what the user typed once the server
		// accepts it.
		AreaApi.verifyPromotionCode(code,
				new VerifyCallback(this, code));
	}

	/**
	 * 输入框有内容时显示清除按钮，清空后隐藏
	 */
	static class InputWatcher implements TextWatcher {

		private final InvitationCodeActivity activity;

		InputWatcher(InvitationCodeActivity activity) {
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
			// Shows the clear button for any non-empty text and removes it from layout when the
			// field is emptied.
			activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 邀请码验证结果：有效时把邀请码返回给注册页（"invitationCode"），无效时提示服务器给的原因
	 */
	static class VerifyCallback implements OnResultListener<String> {

		private final InvitationCodeActivity activity;
		private final String code;

		VerifyCallback(InvitationCodeActivity activity, String code) {
			this.activity = activity;
			this.code = code;
		}

		@Override
		public void onResultSuccessed(String result) {
			// Returns the code captured at submit time, not the server's result string, and closes
			// the screen.
			Intent intent = new Intent();
			intent.putExtra("invitationCode", code);
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}

		@Override
		public void onResultFaild(ReturnValue errorObj) {
			// On rejection the screen stays open and shows the server's message so the user can
			// correct the code.
			ToastUtil.customToast(activity, errorObj.getReturnMessage());
		}

		@Override
		public void onResultLogout(ReturnValue errorObj) {
			// A logout response is handled the same way as a failure: only the message is shown.
			ToastUtil.customToast(activity, errorObj.getReturnMessage());
		}
	}
}
