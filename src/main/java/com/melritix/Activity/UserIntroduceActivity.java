/*
 * Lets a user set a nickname, a sex and an avatar, then saves them to a server and the local
 * database. fillData reads a serialized User and a nickname from the launching intent. Tapping the
 * avatar opens a camera/album popup, and onActivityResult turns the chosen photo into a temp JPEG
 * and sends it to a system crop screen. It then compresses the cropped bitmap and uploads it
 * through uploadHeadpic. A successful upload sets imgurl, which the later "complete" request
 * includes. Both requests share the pd and httpHandler fields, so only the latest request can be
 * cancelled.
 */
package com.melritix.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.CameraUtils;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.Utils.FileHelper;
import com.melritix.view.RoundImageView;
import com.melritix.View.SelectPicPopupWindow;
import com.melritix.entity.User;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户简介设置页面
 * 
 */
public class UserIntroduceActivity extends BaseActivity {
	protected static final String TAG = "UserIntroduceActivity";
	/**
	 * Holds whichever request was sent last. Each progress dialog's cancel listener cancels what
	 * this field holds when the dialog is cancelled.
	 */
	private HttpHandler<String> httpHandler;
	private HttpUtils http = new HttpUtils();
	private ImageView elect_click_man, elect_click_woman;
	private RoundImageView uploading_portrait;
	private EditText default_nickname;
	private TextView iv_skip;
	private FrameLayout introduce_complete;
	private ProgressDialog pd;
	private User user;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Stays null until an avatar upload succeeds. getUserInfo sends imgUrl only when this is
	 * non-null.
	 */
	private String imgurl;

	/**
	 * Holds "1" or "0", set by the two sex buttons and sent as the "sex" body parameter.
	 */
	private String sex;

	@Override
	protected int showLayoutView() {
		return R.layout.mine_set_introduce;
	}

	@Override
	protected void setUpView() {
		elect_click_man = (ImageView) getViewById(R.id.elect_click_man);
		elect_click_woman = (ImageView) getViewById(R.id.elect_click_woman);
		uploading_portrait = (RoundImageView) getViewById(R.id.introduce_uploading_portrait);
		default_nickname = (EditText) getViewById(R.id.mine_default_nickname);
		iv_skip = (TextView) getViewById(R.id.iv_skip);
		introduce_complete = (FrameLayout) getViewById(R.id.mine_introduce_complete);
	}

	@Override
	protected void fillData() {
		MobclickAgent.onEvent(this, "UserIntroduceActivity");
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.pic_large).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
		// The launching intent must carry a serializable "user" extra, because it is dereferenced
		// on the next lines.
		user = (User) getIntent().getSerializableExtra("user");
		elect_click_man.setImageResource(R.drawable.mid_btn_elect_click_man);
		imageLoader.displayImage(user.getImgUrl(), uploading_portrait, options);
		// Preset to "1" to match the man button, which the line above shows as selected.
		sex = "1";
		nickName = getIntent().getStringExtra("nickName");
		default_nickname.setText(nickName);

	}

	@Override
	protected void setListener() {
		elect_click_man.setOnClickListener(this);
		elect_click_woman.setOnClickListener(this);
		uploading_portrait.setOnClickListener(this);
		iv_skip.setOnClickListener(this);
		introduce_complete.setOnClickListener(this);

	}

	/**
	 * Resets both buttons to the normal image so the caller can highlight exactly one of them.
	 */
	private void setSingleSelection() {
		elect_click_man.setImageResource(R.drawable.mid_btn_elect_normal);
		elect_click_woman.setImageResource(R.drawable.mid_btn_elect_normal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_skip:
			// 跳过
			DbHelper.saveDataToDb(user);
			UserIntroduceActivity.this.finish();
			break;
		case R.id.introduce_uploading_portrait:
			// 添加头像
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			// Anchors the camera/album popup at the bottom centre of the layout's
			// mine_login_introduce view.
			menuWindow.showAtLocation((View) findViewById(R.id.mine_login_introduce), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		case R.id.elect_click_man:
			// 选择的男性
			setSingleSelection();
			elect_click_man.setImageResource(R.drawable.mid_btn_elect_click_man);
			sex = "1";
			break;
		case R.id.elect_click_woman:
			// 选择女性
			setSingleSelection();
			elect_click_woman.setImageResource(R.drawable.mid_btn_elect_click);
			sex = "0";

			break;
		case R.id.mine_introduce_complete:
			// 完成
			String modificationNickname = default_nickname.getText().toString();
			// The text goes to the server even when empty. The local nickname changes only if the
			// text is non-empty (see onSuccess).
			getUserInfo(modificationNickname, sex);
			break;

		default:
			break;
		}
	}

	/**
	 * 裁剪图片的请求码
	 */
	private static final int HEADPICCROP = 7;

	/**
	 * 添加用户基本信息
	 * 
	 * @param modificationNickname
	 * @param sex
	 */
	private void getUserInfo(final String modificationNickname, final String sex) {
		// The back key can cancel the dialog, but an outside touch cannot. Cancelling aborts the
		// pending request through httpHandler.
		pd = ProgressDialog.show(this, "", "保存中...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (httpHandler != null && httpHandler.supportCancel()) {
					httpHandler.cancel();
				}
			}
		});
		RequestParams params = new RequestParams();
		if (imgurl != null) {
			params.addBodyParameter("imgUrl", imgurl);
		}
		params.addBodyParameter("nickName", modificationNickname);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		params.addBodyParameter("id", user.getId());
		params.addBodyParameter("token", user.getToken());
		// Success needs a JSON reply with status "ok". Any other status shows the server's "msg",
		// and a missing status or a parse error shows a generic failure toast.
		httpHandler = http.send(HttpMethod.POST, "http://service.example/api/index.php/app/UserRegist/edit", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				pd.dismiss();
				showToast("保存失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				String result = responseInfo.result;
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("status")) {
						String status = object.optString("status");
						if ("ok".equals(status)) {
							// 将数据保存到本地数据库
							if (!"".equals(modificationNickname) && modificationNickname != null) {
								user.setNickName(modificationNickname);
							}
							user.setSex(sex);
							// Every stored user is deleted before saving, so the local table holds
							// only this user afterwards.
							DbHelper.getInstance().deleteAll(DbHelper.findAllUser());
							DbHelper.saveDataToDb(user);
							showToast("保存成功");
							finish();
						} else {
							String msg = object.optString("msg");
							showToast(msg);
						}
					} else {
						showToast("保存失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("保存失败");
				}
			}
		});
	}

	private SelectPicPopupWindow menuWindow;

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes before either choice is handled, including taps on any other item.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.information_take_photo:
				try {
					// If preparing the camera throws IOException, the error is only logged and no
					// camera screen starts.
					CameraUtils.getTakePickIntent(UserIntroduceActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.information_pick_photo:
				CameraUtils.usePhoneAlbum(UserIntroduceActivity.this);
				break;
			default:
				break;
			}

		}

	};
	private String nickName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CameraUtils.REQUEST_CODE) {
			// 在onActivityResult方法中通过data=null来区分拍照和使用相册

			String path = "";
			if (null != data) {
				// 方式一，从相册中选取的照片
				if (null != data.getData()) {
					path = FileHelper.getPathFromUri(this, data.getData());
				}
			} else if (null != CameraUtils.photoUri) {
				// 方式二，系统拍照返回的值
				path = Uri.decode(CameraUtils.photoUri.getEncodedPath());
			}
			File photoHeadFile = new File(path);
			if (photoHeadFile.exists()) {
				// 把图片复制到Temp文成功后剪切imageUri
				copyFileToTemp(photoHeadFile);
			}
		} else if (requestCode == HEADPICCROP) {
			// 截图之后返回的已经是一个压缩过的图
			if (data != null) {
				Bundle extras = data.getExtras();
				// The crop intent asks for "return-data", so the cropped bitmap arrives in the
				// "data" extra.
				Bitmap photo = extras.getParcelable("data");
				if (photo != null) {
					try {
						// This is the same temp path copyFileToTemp wrote, named by the user's
						// phone plus ".jpg". The old file is deleted and replaced by the cropped
						// image.
						String path = DirectoryUtil.getInstance(this).getDirTemp() + user.getPhone() + ".jpg";
						File uploadHead = new File(path);
						if (uploadHead.exists()) {
							uploadHead.delete();
						}
						OutputStream outStream = new FileOutputStream(path);
						// The crop is re-encoded at JPEG quality 30 to shrink the upload. The
						// source is already 180 by 180 from the crop request.
						photo.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
						File uploadHeadFile = new File(path);
						if (uploadHeadFile.exists()) {
							uploadHeadpic(uploadHeadFile);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * 上传头像
	 * 
	 * @param uploadHeadFile
	 */
	public void uploadHeadpic(File uploadHeadFile) {
		pd = ProgressDialog.show(this, "", "正在上传头像...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (httpHandler != null && httpHandler.supportCancel()) {
					httpHandler.cancel();
				}
			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", user.getId());
		params.addBodyParameter("token", user.getToken());
		params.addBodyParameter("type", "user");
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		// Adding a File sends the image as a multipart file part alongside the text fields.
		params.addBodyParameter("file", uploadHeadFile);
		httpHandler = http.send(HttpMethod.POST, "http://service.example/api/index.php/app/UserRegist/uploadimg", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				pd.dismiss();
				showToast("上传失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				String result = responseInfo.result;
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("status")) {
						String status = object.optString("status");
						if ("ok".equals(status)) {
							// 将头像的地址和图片显示到界面上
							imgurl = object.optString("msg");
							user.setImgUrl(imgurl);
							// 保存到Sqlite中
							DbHelper.saveDataToDb(user);
							imageLoader.displayImage(imgurl, uploading_portrait, options);
							showToast("上传成功");

						} else {
							String msg = object.optString("msg");
							showToast(msg);
						}
					} else {
						showToast("上传失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 把图片复制到Temp文成功后剪切imageUri
	 * 
	 * @param photoHeadFile
	 */
	private void copyFileToTemp(final File photoHeadFile) {
		try {
			FileInputStream fileInputStream = new FileInputStream(photoHeadFile);
			// The photo is decoded and re-encoded at quality 100 into the per-user temp file. The
			// crop screen then works on a copy rather than on the camera or album original.
			Bitmap pic = BitmapFactory.decodeStream(fileInputStream);
			String temppath = DirectoryUtil.getInstance(this).getDirTemp() + user.getPhone() + ".jpg";
			FileOutputStream fos = new FileOutputStream(temppath);
			if (pic != null) {
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			if (fos != null) {
				fos.close();
			}
			File localfile1 = new File(temppath);
			if (localfile1.exists()) {
				// Cropping starts only once the temp file exists.
				startPhotoZoom(Uri.fromFile(localfile1));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {

		// Requests a square 1:1 crop scaled to 180 by 180. It writes the result back to the same
		// URI and also returns it as a bitmap, with face detection off. The result arrives in
		// onActivityResult under HEADPICCROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// face检测这里是关
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, HEADPICCROP);
	}

	/**
	 * Toast信息
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		// A null message shows nothing. This covers optString results and fixed texts alike.
		if (msg != null) {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

}
