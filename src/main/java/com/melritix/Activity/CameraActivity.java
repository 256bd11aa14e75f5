/*
 * Gets one photo, either taken with the camera app or picked from a content chooser, and hands its
 * uri to BeautifyPhotosActivity. For a camera shot it first inserts an empty image row into the
 * media store and tells the camera to write there. onActivityResult then passes that uri on, or
 * deletes the row if no shot was taken. The screen closes itself once a photo is handed over.
 */
package com.melritix.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.base.BaseActivity;

/**
 * 拍照（首页的相机按钮，登录后才能进）：用系统相机拍一张，或从相册选一张，然后打开美化照片页；
 * 美化后保存即进入发布时光旅行。
 */
public class CameraActivity extends BaseActivity {

    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private static final int REQUEST_TAKE_PICTURE = 1;
    private static final int REQUEST_PICK_PICTURE = 2;

    private TextView cancelText;
    private TextView takeText;
    private TextView pickText;
    /**
     * 相机把拍的照片写到这里
     */
    private Uri pictureUri;

    @Override
    protected int showLayoutView() {
        return R.layout.photo_camera;
    }

    @Override
    protected void initView() {
        cancelText = findView(R.id.photo_camera_cancel);
        takeText = findView(R.id.photo_camera_take);
        pickText = findView(R.id.photo_camera_pick);
    }

    @Override
    protected void initListeners() {
        cancelText.setOnClickListener(this);
        takeText.setOnClickListener(this);
        pickText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * pictureUri is saved and restored so that onActivityResult still knows it if this activity is
     * recreated while the camera is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pictureUri", pictureUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureUri = savedInstanceState.getParcelable("pictureUri");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.photo_camera_cancel:
            finish();
            break;
        case R.id.photo_camera_take: {
            // 在系统相册里占一个位置，相机把照片写进去
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The row's uri is kept in the field because the camera's result intent is not read
            // for it; onActivityResult uses this field instead.
            pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
            break;
        }
        case R.id.photo_camera_pick: {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_PICTURE);
            break;
        }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_TAKE_PICTURE:
            if (resultCode == RESULT_OK) {
                beautify(pictureUri);
            } else if (pictureUri != null) {
                // 没有拍，去掉占的位置
                getContentResolver().delete(pictureUri, null, null);
            }
            break;
        case REQUEST_PICK_PICTURE:
            // A cancelled pick, or a result without data, does nothing and leaves this screen
            // open.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                beautify(data.getData());
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * 打开美化照片页：不带边框、图文和文字，美化后保存即去发布
     */
    private void beautify(Uri uri) {
        Intent intent = new Intent(this, BeautifyPhotosActivity.class);
        intent.putExtra("imgUri", uri.toString());
        intent.putExtra("bound", 0);
        intent.putExtra("pictxt", 0);
        intent.putExtra("carryString", "");
        intent.putExtra("isRelease", false);
        startActivity(intent);
        // Finishing here means back from the editor does not return to this chooser.
        finish();
    }
}
