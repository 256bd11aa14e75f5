/*
 * Shows the profile passed in through the launching intent, lets each field be edited on screen,
 * and posts the whole edited set to the server when the title-bar button is pressed. Nickname,
 * signature and area are edited in other activities started for result. Birthday and sex are
 * picked in bottom popups that write straight into the labels. A new head picture comes from the
 * camera or the album, is re-encoded to a temp JPEG, cropped, compressed and uploaded at once, and
 * the returned image URL is held until the next save. The labels are the only working copy of
 * edits: the save reads them back, and on success the user is rewritten to the local database and
 * the screen closes.
 */
package com.melritix.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class UserInformationActivity extends BaseActivity  {     
	protected static final String TAG = "UserInformationActivity";
	/**
	 * Request code for the crop activity; the HEADPICCROP branch of onActivityResult reads the
	 * cropped bitmap back under it.
	 */
	private  final static int  HEADPICCROP=7;  //裁剪后拍照图片
	/**
	 * onActivityResult tells results apart by these request codes, and it tests
	 * CameraUtils.REQUEST_CODE first, so a code equal to that one would be handled as a picture
	 * result.
	 */
	private int UPDATENICKNAME = 8;
	private int UPDATESIGN = 9;
	private int UPDATEAREA = 10;
	/**
	 * One client instance sends both the head picture upload and the profile save.
	 */
	private HttpUtils http = new HttpUtils();
	private ImageView iv_back;
	private TextView iv_add;
	private TextView tv_titletext;
	private RoundImageView information_photo;
	private TextView information_ailvid;
	private TextView information_sex;
	private TextView information_nickName;
	private TextView information_signature;
	private TextView information_birthday;
	private TextView information_area;
	private RelativeLayout relativeLayout_birthday;
	private RelativeLayout relativeLayout_sex;
	private RelativeLayout relativeLayout_nickname;
	private RelativeLayout relativeLayout_signature;
	private RelativeLayout relativeLayout_uploadPhoto;
	private RelativeLayout relativeLayout_area;
	/**
	 * Comes from the "user" intent extra; its id, token and phone are read by the upload, the save
	 * and the temp-file naming, and a successful save updates and stores it.
	 */
	private User user;
	/**
	 * Last birthday picked in the popup, with the month kept 1-based (1 to 12) rather than the
	 * picker's 0-based month.
	 */
	private int year1, month1, day1;
	/**
	 * Handle of the most recent request, so cancelling the progress dialog can stop it; each
	 * upload or save overwrites it.
	 */
	private HttpHandler<String> httpHandler;
	private ProgressDialog pd;
	/**
	 * URL returned by a successful head picture upload; it stays null until then and is only sent
	 * with a save when it is set and not empty.
	 */
	private String  imgurl;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框

	@Override
	protected int showLayoutView() {
		return R.layout.mine_login_information;
	}

	@Override
	protected void setUpView() {
		iv_back = (ImageView) getViewById(R.id.iv_back);
		tv_titletext = (TextView) getViewById(R.id.tv_titletext);
		iv_add = (TextView) getViewById(R.id.iv_add);
		information_ailvid = (TextView) getViewById(R.id.information_ailvid);
		information_birthday = (TextView) getViewById(R.id.information_birthday);
		information_signature = (TextView) getViewById(R.id.information_signature);
		information_nickName = (TextView) getViewById(R.id.information_nickName);
		information_sex = (TextView) getViewById(R.id.information_sex);
		information_area = (TextView) getViewById(R.id.information_area);
		relativeLayout_birthday = (RelativeLayout) getViewById(R.id.relativeLayout_birthday);
		relativeLayout_sex = (RelativeLayout) getViewById(R.id.relativeLayout_sex);
		relativeLayout_nickname = (RelativeLayout) getViewById(R.id.mine_information_nickname);
		relativeLayout_signature = (RelativeLayout) getViewById(R.id.mine_personalized_signature);
		relativeLayout_uploadPhoto = (RelativeLayout) getViewById(R.id.information_uploadPhoto);
		relativeLayout_area = (RelativeLayout) getViewById(R.id.relativeLayout_area);
		information_photo = (RoundImageView) getViewById(R.id.information_photo);

	}

	@Override
	protected void fillData() {
		// Records an analytics event each time the data is filled in.
		MobclickAgent.onEvent(UserInformationActivity.this, "UserInformationActivity");
		tv_titletext.setText("个人信息");
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				// 设置图片Scale类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片在加载或解码过程中的错误显示图片
				.showImageOnFail(R.drawable.pic_large)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片下载前的延迟
				.delayBeforeLoading(100)
				.build();
		// When no user extra is present, the labels keep whatever the layout shows.
		user = (User) getIntent().getSerializableExtra("user");
		if (user != null) {
			imageLoader.displayImage(user.getImgUrl(), information_photo, options);
			information_ailvid.setText(user.getAilvid());
			information_nickName.setText(user.getNickName());
			information_birthday.setText(user.getBirthday());
			// Sex code "0" is shown as 女 and "1" as 男; any other value, such as the word a
			// previous save stored, is shown unchanged.
			if (user.getSex().equals("0")) {
				information_sex.setText("女");
			} else if (user.getSex().equals("1")) {
				information_sex.setText("男");
			} else {
				information_sex.setText(user.getSex());
			}
			information_area.setText(user.getArea());
			information_signature.setText(user.getSign());
		}
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		relativeLayout_nickname.setOnClickListener(this);
		relativeLayout_signature.setOnClickListener(this);
		relativeLayout_uploadPhoto.setOnClickListener(this);
		relativeLayout_birthday.setOnClickListener(this);
		relativeLayout_sex.setOnClickListener(this);
		relativeLayout_area.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_add:
			// Saving reads every field back from the labels, so edits made only on screen are what
			// gets sent.
			String nickName = information_nickName.getText().toString();
			String birthday = information_birthday.getText().toString();
			String sex = information_sex.getText().toString();
			// Maps the shown word back to the server code; any other text, such as a raw value
			// from fillData, is sent as it is.
			if (sex.equals("男")) {
				sex = "1";
			} else if (sex.equals("女")) {
				sex = "0";
			}
			String area = information_area.getText().toString();
			String signature = information_signature.getText().toString();
			setUserInformation(nickName, birthday, sex, area, signature);
			break;
		case R.id.information_uploadPhoto:
			// Menu items are routed to itemsOnClick, and the menu is anchored at the bottom of the
			// root layout.
			menuWindow = new SelectPicPopupWindow(UserInformationActivity.this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.mine_login_information), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.mine_information_nickname:
			Intent intentNickname = new Intent();
			intentNickname.setClass(UserInformationActivity.this, UpdateNicknameActivity.class);
			// The same editor activity serves nickname and signature; flag 1 with "oldNickName"
			// here, flag 2 with "oldSign" below, and the result comes back under "nickName" or
			// "signature".
			intentNickname.putExtra("flag", 1);
			String oldNickName = information_nickName.getText().toString();
			intentNickname.putExtra("oldNickName",oldNickName);
			startActivityForResult(intentNickname, UPDATENICKNAME);
			break;
		case R.id.relativeLayout_birthday:
			showBirthdayPopUp();
			break;
		case R.id.relativeLayout_sex:
			showSexPopUp();
			break;
		case R.id.relativeLayout_area:
			Intent intentArea = new Intent();
			intentArea.setClass(UserInformationActivity.this, SelectAreaActivity.class);
			startActivityForResult(intentArea, UPDATEAREA);
			
			break;
		case R.id.mine_personalized_signature:
			Intent intentSign = new Intent();
			intentSign.setClass(UserInformationActivity.this, UpdateNicknameActivity.class);
			intentSign.putExtra("flag", 2);
			String oldSign = information_signature.getText().toString();
			intentSign.putExtra("oldSign",oldSign);
			startActivityForResult(intentSign, UPDATESIGN);
			break;
		}
	}

	/**
	 * 生日选择器
	 */
	private void showBirthdayPopUp() {
		// Builds the birthday popup each time it opens and keeps the chosen date in year1, month1
		// and day1 for the confirm button.
		Calendar calendar = Calendar.getInstance();
		LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater2.inflate(R.layout.mine_information_birthday, null);

		TextView birthday_cancel = (TextView) view.findViewById(R.id.birthday_cancel);
		TextView birthday_confirm = (TextView) view.findViewById(R.id.birthday_confirm);

		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置popWindow的显示和消失动画
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 点击空白处时，隐藏掉pop窗口
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation((View) findViewById(R.id.mine_login_information), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);

		birthday_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 获取出生日期
		DatePicker dp1 = (DatePicker) view.findViewById(R.id.timerdp1);
		// Seeds the fields from the picker's current date, so confirming without touching the
		// picker still has values.
		year1 = dp1.getYear();
		month1 = dp1.getMonth() + 1;
		day1 = dp1.getDayOfMonth();
		// Starts the picker at today; the listener adds 1 to the 0-based month so month1 matches
		// the calendar month.
		dp1.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
						year1 = year;
						month1 = monthOfYear + 1;
						day1 = dayOfMonth;
					}
				});

		// 点击确定
		birthday_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String mou1 = month1 +"";
				String da1 = day1 +"";
				// Zero-pads month and day so the yyyyMMdd strings compare as integers in calendar
				// order; unpadded, month 1 day 21 and month 12 day 1 would both end in "121".
				if(month1 < 10){
					mou1 = "0" +month1;
				}
				if(day1 < 10){
					da1 = "0" +day1;
				}
				
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
				String todayDate = sDateFormat.format(new java.util.Date());
				int todayIntDate = Integer.parseInt(todayDate);
				String selectDate = year1 + mou1 +da1; 
				int selectIntDate = Integer.parseInt(selectDate);
				// Today or any later day is rejected, so only past dates can be confirmed.
				if(todayIntDate <= selectIntDate){
					showToast("您选择的日期大于等于当前日期,请重新选择!");
				}else{
					// The label gets an unpadded year-month-day joined by hyphens, a different
					// format from the one used for the comparison.
					String starttime = year1 + "-" + month1 + "-" + day1;
					information_birthday.setText(starttime);
					popupWindow.dismiss();
				}
				
			}
		});

	}

	/**
	 * 性别选择器
	 */
	private void showSexPopUp() {
		// Builds the sex popup each time; a choice only sets the label text, which the save later
		// maps to "1" or "0".
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mine_information_sex, null);
		final RelativeLayout sex_men = (RelativeLayout) view.findViewById(R.id.information_sex_men);
		final RelativeLayout sex_women = (RelativeLayout) view.findViewById(R.id.information_sex_women);
		RelativeLayout cancel = (RelativeLayout) view.findViewById(R.id.relativeLayout_cancel);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置popWindow的显示和消失动画
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 点击空白处时，隐藏掉pop窗口
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation((View) findViewById(R.id.mine_login_information), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);

		sex_men.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the picked row, closes the popup and shows 男 in the label.
				sex_men.setBackgroundResource(R.drawable.mid_btn_elect_click_man);
				popupWindow.dismiss();
				information_sex.setText("男");
			}
		});
		sex_women.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sex_women.setBackgroundResource(R.drawable.mid_btn_elect_click);
				popupWindow.dismiss();
				information_sex.setText("女");
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * 头像修改界面View
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Dismisses the menu first, then starts the camera or album through CameraUtils;
		// onActivityResult handles the picture result.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.information_take_photo:
				try {
					CameraUtils.getTakePickIntent(UserInformationActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.information_pick_photo:
				CameraUtils.usePhoneAlbum(UserInformationActivity.this);
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CameraUtils.REQUEST_CODE){
			// An intent carrying a URI is resolved to a file path; with no intent, the path comes
			// from CameraUtils.photoUri; if neither applies, the path stays empty, no file exists
			// and nothing happens.
			String path = "";
			if (data != null) {
				if (data.getData() != null)
					
					path = FileHelper.getPathFromUri(UserInformationActivity.this, data.getData());
			} else {
				if (CameraUtils.photoUri != null)
					path = Uri.decode(CameraUtils.photoUri.getEncodedPath());
			}
			File file = new File(path);
			if (file.exists()) {
				// Re-encodes the picture to a temp file, which is then handed to the cropper.
				copyFileToTemp(file);
			}
		} else if (requestCode == HEADPICCROP) {
				// The cropper returns the bitmap in the "data" extra because startPhotoZoom asks
				// for return-data.
				if (data != null) {
					if (data.hasExtra("data")) {
						Bitmap bitmap = data.getExtras().getParcelable("data");
						if (bitmap != null) {
							try {
								// Same temp path as copyFileToTemp, named by the user's phone; the
								// old file is deleted so the compressed crop replaces it.
								String path = DirectoryUtil.getInstance(this).getDirTemp() + user.getPhone() + ".jpg";
								File file = new File(path);
								if (file.exists()) {
									file.delete();
								}
								OutputStream stream = new FileOutputStream(path);
								// JPEG quality 30 keeps the uploaded file small; the upload starts
								// only when the file exists.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
								File file1 = new File(path);
								if (file1.exists()) {
									uploadHeadpic(file1);
								}

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				
			}
		} else if (requestCode == UPDATENICKNAME) {
			// The editor activities return the new text in the result extras; a null intent leaves
			// the label unchanged.
			if (data != null) {
				String nickName = data.getExtras().getString("nickName");
				information_nickName.setText(nickName);
			}
		} else if (requestCode == UPDATESIGN) {
			if (data != null) {
				String signature = data.getExtras().getString("signature");
				information_signature.setText(signature);
			}
		} else if (requestCode == UPDATEAREA) {
			// Area comes back under the "area" key and only updates the label until the next save.
			if (data != null) {
				String signature = data.getExtras().getString("area");
				information_area.setText(signature);
			}
		}
	}

	/**
	 * Posts the file with the user's id and token and shows a progress dialog whose cancel also
	 * cancels the request. On an "ok" status, "msg" holds the new image URL, which is kept in
	 * imgurl and shown at once, but the profile only records it on the next save.
	 */
	public void uploadHeadpic(File file) {
		pd = ProgressDialog.show(this, "", "正在上传头像...");
		pd.setCancelable(true);// 设置进度条可以按退回键取消
		pd.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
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
		params.addBodyParameter("file", file);
		httpHandler = http.send(HttpMethod.POST, "https://cloud.example/portal/index.php/app/UserRegist/uploadimg", params, 
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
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
								if ("ok".equals(object.optString("status"))) {
									imgurl = object.optString("msg");
									imageLoader.displayImage(imgurl, information_photo, options);
									showToast("上传成功");
								} else {
									String msg = object.optString("msg");
									showToast(msg);
								}
							}else {
								showToast("上传失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		              
					}
				});
		
	}

	/**
	 * Sends every field in one request along with id, token and the "mac" value. On success the
	 * "msg" object holds the saved profile, which is copied into user, written to the database,
	 * and the screen closes.
	 */
	private void setUserInformation(String nickName, String birthday,
			String sex, String area, String signature) {
		pd = ProgressDialog.show(this, "", "保存中...");
		pd.setCancelable(true);// 设置进度条可以按退回键取消
		pd.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
		pd.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (httpHandler != null && httpHandler.supportCancel()) {
					httpHandler.cancel();
				}
			}
		});
		RequestParams params = new RequestParams();
		if (imgurl != null && !"".equals(imgurl)) {
			params.addBodyParameter("imgUrl", imgurl);
		}
		params.addBodyParameter("nickName", nickName);
		params.addBodyParameter("birthday", birthday);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("area", area);
		params.addBodyParameter("sign", signature);
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		params.addBodyParameter("id", user.getId());
		params.addBodyParameter("token", user.getToken());
		httpHandler = http.send(HttpMethod.POST, "https://cloud.example/portal/index.php/app/UserRegist/edit", params, 
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String arg1) {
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
								if ("ok".equals(object.optString("status"))) {
									JSONObject objdata = object.optJSONObject("msg");
									// getString throws when a key is missing, which the catch
									// below turns into the save-failed toast, so the server must
									// return all six keys.
									String imgUrl = objdata.getString("imgUrl");
									if (imgUrl != null) {
										user.setImgUrl(imgUrl);
									}
									String nickName = objdata.getString("nickName");
									if (nickName != null) {
										user.setNickName(nickName);
									}
									String birthday = objdata.getString("birthday");
									if (birthday != null) {
										user.setBirthday(birthday);
									}
									String sex = objdata.getString("sex");
									if (sex != null) {
										// 返回的性别0为女，1为男
										if ("0".equals(sex.trim())) {
											user.setSex("女");
										}
										if ("1".equals(sex.trim())) {
											user.setSex("男");
										}
									}
									String area = objdata.getString("area");
									if (area != null) {
										user.setArea(area);
									}
									String signature = objdata.getString("sign");
									if (signature != null) {
										user.setSign(signature);
									}
									
									// Deletes every stored user before saving this one, so the
									// database keeps just the current profile.
									DbHelper.getInstance().deleteAll(
											DbHelper.findAllUser());
									DbHelper.saveDataToDb(user);
									showToast("保存成功");
									finish();
								} else {
									String msg = object.optString("msg");
									showToast(msg);
								}
							}else {
								showToast("保存失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("保存失败");
						}

					}
				});
		
	}
	
	/**
	 * Decodes the picked image and writes it at full JPEG quality to the temp path named by the
	 * user's phone, giving the cropper a file it can read; the crop result later overwrites the
	 * same path.
	 */
	private void copyFileToTemp(File file) {
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
			String temppath = DirectoryUtil.getInstance(this).getDirTemp() + user.getPhone() + ".jpg";
			FileOutputStream fos = new FileOutputStream(temppath);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			if (fos != null) {
				fos.close();
			}
			File tempfile = new File(temppath);
			if (tempfile.exists()){
				startPhotoZoom(Uri.fromFile(tempfile));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the system cropper for a square 180 by 180 result. With return-data set, the bitmap
	 * comes back in the "data" extra for the HEADPICCROP branch, and "output" points the crop at
	 * the same temp file.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("scale", true);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, HEADPICCROP);
	}
	/**
	 * 显示信息
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		// A null message shows nothing.
		if (msg != null) {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}
}
