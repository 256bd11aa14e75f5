/*
 * Lets a newly registered account set an avatar and nickname before it is stored as logged in.
 * Picking a photo copies it to the cache and uploads it at once, keeping the returned address in
 * imgUrl; a nickname comes back from a separate screen. Complete sends the nickname and imgUrl in
 * one request and calls goOn only after it succeeds, while skip calls goOn directly and sends
 * nothing. goOn stores the account, broadcasts the login and opens either the callback page or the
 * home screen.
 */
package com.melritix.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.URLUtil;
import com.melritix.base.BaseActivity;
import com.melritix.bean.UserAccount;
import com.melritix.util.Constants;
import com.melritix.util.ToastUtil;
import com.melritix.view.RoundImageView;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 注册成功后的完善资料页：设置新用户的头像和昵称，完成或跳过后保存登录状态，
 * 再按注册页传来的参数跳转（有回调页面时回到该页面，否则进入首页）
 */
public class PersonalPhoto extends BaseActivity {

	/** 从相册选择头像的请求码 */
	private static final int REQUEST_PICK_PHOTO = 1;
	/** 修改昵称的请求码 */
	private static final int REQUEST_NICKNAME = 2;

	private ImageView backButton;
	private TextView titleView;
	private TextView skipButton;
	RoundImageView avatarView;	//头像
	TextView nicknameView;	//昵称
	private FrameLayout completeButton;	//完成按钮

	/**
	 * Comes from the Constants.EXTRA_TRANS_ACCOUNT extra and is read at once by initData, so this
	 * screen must be started with it.
	 */
	UserAccount account;	//注册得到的账号
	String nickname;
	/**
	 * Null until an upload succeeds; the save request and the stored avatar name both depend on
	 * that.
	 */
	String imgUrl;	//上传后的头像地址
	private String type, callBackClassName;
	/**
	 * One instance serves both the avatar upload and the final save.
	 */
	private final HttpUtils http = new HttpUtils();

	@Override
	protected int showLayoutView() {
		return R.layout.activity_personal_photo;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		skipButton = (TextView) findView(R.id.home_top_right_tv);
		// The top-bar back is hidden, so the screen is left through skip or complete.
		backButton.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		skipButton.setVisibility(View.VISIBLE);
		titleView.setText("完善资料");
		skipButton.setText("跳过");
		avatarView = (RoundImageView) findView(R.id.personal_photo_avatar);
		nicknameView = (TextView) findView(R.id.personal_photo_nickname);
		completeButton = (FrameLayout) findView(R.id.personal_photo_complete);
	}

	@Override
	protected void initData() {
		type = getIntent().getStringExtra("type");
		callBackClassName = getIntent().getStringExtra("clazz_name");
		account = (UserAccount) getIntent().getSerializableExtra(Constants.EXTRA_TRANS_ACCOUNT);
		nickname = account.getName();
		nicknameView.setText(nickname);
	}

	@Override
	protected void initListeners() {
		skipButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nicknameView.setOnClickListener(this);
		completeButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		isShowMessageView(false);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_right_tv:	//跳过
			goOn();
			break;
		case R.id.personal_photo_avatar:	//从相册选择头像
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICK_PHOTO);
			break;
		case R.id.personal_photo_nickname:	//修改昵称
			// The nickname editor is InvitationCodeActivity in nickname mode; its result is read
			// from the nickName extra.
			Intent intent = new Intent(this, InvitationCodeActivity.class);
			intent.putExtra("type", "nickname");
			intent.putExtra("oldNickname", nickname);
			startActivityForResult(intent, REQUEST_NICKNAME);
			break;
		case R.id.personal_photo_complete:	//完成
			saveUserInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks or edits, and results without data, change nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_NICKNAME) {
			nickname = data.getStringExtra("nickName");
			nicknameView.setText(nickname);
		} else if (requestCode == REQUEST_PICK_PHOTO && data.getData() != null) {
			// 把选中的图片复制到缓存目录再上传
			try {
				// Named by user id in the cache directory, so each new pick overwrites the
				// previous copy.
				File file = new File(getCacheDir(), account.getUserId() + ".jpg");
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				// The upload starts only once the copy is complete and both streams are closed.
				uploadHeadpic(file);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.customToast(this, "上传失败");
			}
		}
	}

	/**
	 * 上传头像，成功后显示选中的图片
	 */
	private void uploadHeadpic(final File file) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", String.valueOf(account.getUserId()));
		params.addBodyParameter("token", account.getToken());
		params.addBodyParameter("type", "user");
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		params.addBodyParameter("file", file);
		http.send(HttpMethod.POST, URLUtil.UpdateUserHeadpic, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if ("ok".equals(object.optString("status"))) {
						// On success msg holds the stored avatar address, not a message.
						imgUrl = object.optString("msg");
						// The preview shows the local copy only after the server accepts it; a
						// failed upload keeps the old image and imgUrl.
						avatarView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
						ToastUtil.customToast(PersonalPhoto.this, "上传成功");
					} else {
						ToastUtil.customToast(PersonalPhoto.this, object.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.customToast(PersonalPhoto.this, "上传失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.customToast(PersonalPhoto.this, "上传失败");
			}
		});
	}

	/**
	 * 保存头像地址和昵称，成功后继续
	 */
	private void saveUserInfo() {
		// Disabled during the save; both callbacks make it clickable again.
		completeButton.setClickable(false);
		RequestParams params = new RequestParams();
		// imgUrl is sent only after a successful upload, so without one the request carries only
		// the nickname.
		if (imgUrl != null) {
			params.addBodyParameter("imgUrl", imgUrl);
		}
		params.addBodyParameter("nickName", nickname);
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		params.addBodyParameter("id", String.valueOf(account.getUserId()));
		params.addBodyParameter("token", account.getToken());
		http.send(HttpMethod.POST, URLUtil.UpdateUserInfo, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				completeButton.setClickable(true);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if ("ok".equals(object.optString("status"))) {
						// The local account is updated only after the server confirms, so goOn
						// stores the new values.
						account.setName(nickname);
						if (imgUrl != null) {
							// Keeps only the part after the last slash, so "a/b/42.jpg" gives
							// "42.jpg"; with no slash the whole string stays.
							account.setAvatar(imgUrl.substring(imgUrl.lastIndexOf('/') + 1));
						}
						ToastUtil.customToast(PersonalPhoto.this, "保存成功");
						goOn();
					} else {
						ToastUtil.customToast(PersonalPhoto.this, object.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.customToast(PersonalPhoto.this, "保存失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				completeButton.setClickable(true);
				ToastUtil.customToast(PersonalPhoto.this, "保存失败");
			}
		});
	}

	/**
	 * 保存登录凭证和用户信息（注册即登录），通知"我的"页面，再跳转：
	 * 有回调页面时回到该页面，否则进入首页（带type时打开"我的"）
	 */
	private void goOn() {
		// Skip also reaches here, storing the account as registered without sending any profile
		// changes.
		LoginActivity.saveUser(account, account.getPhone());
		sendBroadcast(new Intent("LOGIN_ACTION"));

		Intent intent = new Intent();
		if (isNotEmpty(callBackClassName)) {
			intent.setClassName(this, callBackClassName);
			// CLEAR_TOP returns to an existing instance of the callback page by closing the
			// screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.setClassName(this, "com.melritix.activity.HomeActivity");
			if (isNotEmpty(type)) {
				// Any non-empty type leads to the same "setting" value, not to the type itself.
				intent.putExtra("type", "setting");
			}
		}
		startActivity(intent);
		// Finished so that back does not return to this screen.
		finish();
	}
}
