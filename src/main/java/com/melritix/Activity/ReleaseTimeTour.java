/*
 * Composes and publishes a time-travel post made of a title, content with a 150-character counter,
 * one picture, a location and a private flag. The picture's URI, file path and aspect flag arrive
 * in the launching intent and can be replaced by picking an image, which goes through
 * BeautifyPhotosActivity before coming back. The location starts from stored preferences and can
 * be replaced through SearchMyLocation. Both publish controls stay disabled until the title or
 * content is edited, and submit requires a non-empty title before AreaApi.publishTimeTravel
 * uploads the file. On success the user moves to TimeTravelStandard with the returned gift count;
 * cancel and back both ask for confirmation first.
 */
package com.melritix.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.bean.ReturnValue;
import com.melritix.dialog.ConfirmDialog;
import com.melritix.dialog.OnDialogClickListener;
import com.melritix.service.GeneralPlayerService;
import com.melritix.util.Constants;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.OnResultListener;
import com.sdk.api.client.core.DownloadTask;

import java.io.File;

public class ReleaseTimeTour extends BaseActivity {

	private LinearLayout leftContainer;
	private ImageView leftIcon;
	private TextView leftText;
	private TextView titleText;
	TextView rightText;
	private EditText nameEdit, contentEdit;
	TextView maxEmsText;
	TextView releaseButton;
	private TextView locationText;
	private CheckedTextView secretCheck;
	private ImageView picImage;
	private LinearLayout locationContainer;
	private String picUri;
	private boolean isSecret = false;
	/**
	 * The placeholder doubles as a sentinel. While address still equals it, submit sends an empty
	 * address instead.
	 */
	private String noLocationText = "无法获取位置信息"; //当无法获取位置的时候
	private String address = noLocationText;
	/**
	 * Filled from stored preferences in initData and replaced by SearchMyLocation results; both
	 * are sent with the post.
	 */
	private Double longitude;
	private Double latitude;
	/**
	 * Handle of the running publish request, kept so onDestroy can cancel it.
	 */
	private DownloadTask<String> publishCall;
	private String filePath;
	/**
	 * Aspect flag sent with the picture: 2 when the isFour2Three extra is true, otherwise 1.
	 */
	private Short ratio=1;
	@Override
	protected int showLayoutView() {
		return R.layout.activity_release_timetour;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_left_tv:
			showCancelDialog();
			break;
		case R.id.home_top_right_tv:
			submit();
			break;
		case R.id.release_set_secret: // 设置私密
			// The check and label are set from isSecret's value before it flips. Starting from
			// false, a click clears the check, shows release_secret and makes isSecret true. The
			// next click checks it, shows release_public and makes it false.
			if (isSecret) {
				secretCheck.setChecked(true);
				secretCheck.setText(R.string.release_public);
			} else {
				secretCheck.setChecked(false);
				secretCheck.setText(R.string.release_secret);
			}
			isSecret = !isSecret;
			break;
		case R.id.release_button: // 提交
			submit();
			break;
		case R.id.release_pic: // 图片的点击选择
			Intent intent;
			// The picker action depends on the API level: ACTION_OPEN_DOCUMENT at KitKat, where it
			// came in, ACTION_GET_CONTENT below and above it.
			if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT){
				intent = new Intent(Intent.ACTION_PICK, null);		
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			}else{
			    intent = new Intent(Intent.ACTION_PICK,null);
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			
			// Both picker variants are filtered to images on the external media URI; the choice
			// returns under request 1.
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");			
			startActivityForResult(intent, 1);
			break;
		case R.id.release_location_contain: // 点击位置
			Intent locationIntent = new Intent(this, SearchMyLocation.class);
			// Request 0 brings back the chosen place's name and its coordinates.
			startActivityForResult(locationIntent, 0);
			break;
		}

	}

	@Override
	protected void initView() {
		leftContainer = (LinearLayout) findView(R.id.home_top_left_contain);
		leftContainer.setVisibility(View.VISIBLE);
		leftIcon = (ImageView) findView(R.id.home_top_left_icon);
		leftIcon.setVisibility(View.GONE);
		leftText = (TextView) findView(R.id.home_top_left_tv);

		titleText = (TextView) findView(R.id.home_top_title);
		rightText = (TextView) findView(R.id.home_top_right_tv);
		locationContainer = (LinearLayout) findView(R.id.release_location_contain);
		
		leftText.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		
		leftText.setText(R.string.cancel);
		leftText.setTextColor(getResources().getColor(R.color.theme_text_color));
		titleText.setText(R.string.home_tourtime);
		rightText.setText(R.string.release);
		// The right-hand publish text and the bottom button start gray and disabled; the text
		// watchers in initListener enable them on the first edit.
		rightText.setTextColor(getResources().getColor(R.color.gray));
		rightText.setEnabled(false);
		nameEdit = (EditText) findView(R.id.release_et);
		contentEdit = (EditText) findView(R.id.release_content);
		maxEmsText = (TextView) findView(R.id.release_maxEms);
		releaseButton = (TextView) findView(R.id.release_button);
		releaseButton.setEnabled(false);
		locationText = (TextView) findView(R.id.release_location);
		secretCheck = (CheckedTextView) findView(R.id.release_set_secret);
		picImage = (ImageView) findView(R.id.release_pic);

		maxEmsText.setText("0/150");
	}

	@Override
	protected void initData() {
		// picUri and filePath are expected in the launching intent. The picture is shown at once,
		// and filePath is the file that submit uploads.
		picUri = getIntent().getStringExtra("picUri");
		picImage.setImageURI(Uri.parse(picUri));
		filePath= getIntent().getStringExtra("filePath");
		boolean isFour2Three = getIntent().getBooleanExtra("isFour2Three",false);
		if (isFour2Three) {
			ratio = 2;
		} else {
			ratio = 1;
		}
		
		// A non-empty stored address replaces the placeholder; otherwise the no-location text is
		// shown and kept as the address.
		String sharedAddressValue = PrefsUtil.getString("address", "");
		if(!sharedAddressValue.isEmpty()){
			locationText.setText(sharedAddressValue);
			address = sharedAddressValue;
		}else{
			locationText.setText(address);
		}
        // Stored coordinates default to "0", so with nothing saved both become 0.0 rather than
        // staying null.
        String shareLatitude = PrefsUtil.getString("latitude","0");
        String ShareLongitude = PrefsUtil.getString("longitude","0");
        if(shareLatitude!=null&&ShareLongitude!=null){
	        latitude = Double.parseDouble(shareLatitude);
	        longitude = Double.parseDouble(ShareLongitude);
        }
	}
    
	/**
	 * 显示取消或返回的dialog
	 */
	private void showCancelDialog(){
		// The left button has no listener of its own; the right one finishes the activity and
		// discards the draft.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setContent("是否放弃当前操作?");
		dialog.setLeftButton("取消", null);
		dialog.setRightButton("确定", new OnDialogClickListener() {
			
			@Override
			public void onClick(View v) {
				ReleaseTimeTour.this.finish();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void initListener() {
		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);
		secretCheck.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		picImage.setOnClickListener(this);
		locationContainer.setOnClickListener(this);
		nameEdit.addTextChangedListener(new TextWatcher() {  
		      
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		 
		    }  
		      
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			        }  
		  
			@Override  
		    public void afterTextChanged(Editable s) {  
		        // Any edit to the title, even one that clears it, enables both publish controls.
		        // Nothing here disables them again, which is why submit checks the title itself.
		        leftText.setTextColor(getResources().getColor(R.color.theme_text_color));
		        rightText.setTextColor(getResources().getColor(R.color.theme_text_color));
		        rightText.setEnabled(true);
		        releaseButton.setEnabled(true);
		    }   
		});
		contentEdit.addTextChangedListener(new TextWatcher() {  
		      
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		        // Past 150 characters the counter stops updating and each further change shows a
		        // toast, but the text is not cut. Pasting from 100 to 160 characters leaves the
		        // label at 100/150.
		        if(s.length() <= 150){
		            maxEmsText.setText(s.length()+"/150");
		        }else{
		        	ToastUtil.customToast(ReleaseTimeTour.this, "内容超过150字限制");
		        }
		    }  
		      
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			        }  
		  
			@Override  
		    public void afterTextChanged(Editable s) {  
				leftText.setTextColor(getResources().getColor(R.color.theme_text_color));
		        rightText.setTextColor(getResources().getColor(R.color.theme_text_color));
		        rightText.setEnabled(true);
		        releaseButton.setEnabled(true);
		    }   
		}); 
	}

	@Override
	protected void onResume() {
		isShowMessageView(false);
		if(MyApplication.isPlayerActive){
	        Intent intent = new Intent(ReleaseTimeTour.this,GeneralPlayerService.class);
	        intent.putExtra("action", "hide");
	        startService(intent);
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a publish still running when the screen goes away.
		if (publishCall != null) {
			publishCall.cancel();
		}
	}

	private void submit() {
		String name = nameEdit.getText().toString();
		String content = contentEdit.getText().toString();
		// Only the title is required; empty content is sent as it is. The no-location placeholder
		// is swapped for an empty string, so the placeholder text itself is never sent as an
		// address.
		if(isNotEmpty(name)){
			File file = new File(filePath);
			publish(name,content,file, ratio, longitude, latitude, address.equals(noLocationText) ?"" : address, isSecret);
		}else{
			showNameEmptyDialog();
		}
		
	}
    
	/**
     * 当标题为空的时候，显示的dialog
     */
    private void showNameEmptyDialog(){
    	ConfirmDialog dialog = new ConfirmDialog(this);
    	dialog.setTitle("温馨提示");
    	dialog.setContent(getString(R.string.take_name));
    	dialog.setLeftButton("取消", null);
    	dialog.setRightButton("确定", new OnDialogClickListener() {
			
			@Override
			public void onClick(View v) {
				nameEdit.requestFocus();
				NetworkUtil.setShowKeyBoard(nameEdit);
			}
		});
    	dialog.show();
    }
    
	private void publish(String name, String content,File picName,short picRatio,Double longitude,Double latitude,String address,boolean isSecret) {
        // Hides the keyboard and shows a progress dialog, which the success and failure callbacks
        // cancel; the logout callback does not.
        NetworkUtil.setHideKeyBoard(this, nameEdit);
        showNetDialog();
		publishCall = AreaApi.publishTimeTravel(name, content, picName,picRatio,longitude,latitude,address,isSecret, new OnResultListener<String>() {
			@Override
			public void onResultSuccessed(String result) {
				cancelNetDialog();
				Intent intent = new Intent(ReleaseTimeTour.this, TimeTravelStandard.class);
				int richsWithGift = 0;
				// The result string is the gift count passed to TimeTravelStandard. Null or empty
				// gives 0, and a non-numeric value makes Integer.parseInt throw.
				if(!"".equals(result)&&result!=null){
					richsWithGift = Integer.parseInt(result);
				}
				putSettingExtra(intent);
				intent.putExtra("richsWithGift",richsWithGift);
				ReleaseTimeTour.this.startActivity(intent);
				ToastUtil.customToast(ReleaseTimeTour.this, "文章发表成功");
				finish();
			}
			@Override
			public void onResultFaild(ReturnValue errorObj) {
				cancelNetDialog();
				// On failure the dialog's only button closes it and finishes the activity, so the
				// draft is dropped.
				final ConfirmDialog dialog = new ConfirmDialog(ReleaseTimeTour.this);
				dialog.setContent("发布失败");
				dialog.setLeftButton("确定", new OnDialogClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
			}

			@Override
			public void onResultLogout(ReturnValue errorObj) {
				ReleaseTimeTour.this.showLogoutDialog(errorObj);
			}
		});
	}
	
	private void putSettingExtra(Intent intent){
		intent.putExtra("type", "setting");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: // 选择地址
			// A null intent, such as from a cancelled search, resets to no location. A result with
			// an empty name still keeps the returned coordinates, but stores the placeholder as
			// the address and shows a generic label.
			if(data!= null){
			    // SearchMyLocation returns the place's name and its coordinates as strings.
			    latitude = Double.valueOf(data.getStringExtra(Constants.RESULT_INTENT_LATITUDE));
			    longitude = Double.valueOf(data.getStringExtra(Constants.RESULT_INTENT_LONGITUDE));
				address = data.getStringExtra(Constants.RESULT);
				if(isNotEmpty(address)){
					locationText.setText(address);
				}else{
					address = noLocationText;
					locationText.setText("所在位置");
				}
			}else{
				address = noLocationText;
				locationText.setText(noLocationText);
			}
			
			break;
		case 1: // 选择照片
			// The picked image is not used directly. Its URI goes to BeautifyPhotosActivity, whose
			// result comes back as request 2.
			if (data != null) {
				Intent beautifyIntenet = new Intent(ReleaseTimeTour.this,
						BeautifyPhotosActivity.class);
				beautifyIntenet.putExtra("imgUri", data.getData().toString());
				beautifyIntenet.putExtra("bound", 0);
				beautifyIntenet.putExtra("pictxt", 0);
				beautifyIntenet.putExtra("carryString", "");
				beautifyIntenet.putExtra("isRelease", true);
				startActivityForResult(beautifyIntenet, 2);
			}
			break;
		case 2:
			if (data != null) {
				// Picture, file path and ratio are replaced together, so all three come from the
				// same edited photo.
				picUri = data.getStringExtra("picUri");
				picImage.setImageURI(Uri.parse(picUri));  
				filePath = data.getStringExtra("filePath");
				boolean isFour2Three = data.getBooleanExtra("isFour2Three", false);
				if (isFour2Three) {
					ratio = 2;
				} else {
					ratio = 1;
				}
			}
			break;
		default:
			// Any other request code is left to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation just like the cancel text, instead of closing at once.
		showCancelDialog();
	}
    
}
