/*
 * Lets the user pick up to Bimp.max device images for the calling screen. fillData queries the
 * media store once, newest first, and builds buckets: an all-images bucket comes first, then one
 * bucket per folder in order of first appearance. The same ImageItem instance goes into both its
 * folder and the all bucket. showBucket points shown at one bucket's list, and the grid adapter
 * reads from shown. chosen keeps the selection across folder switches until done appends it to
 * Bimp.tempSelectBitmap; back closes without touching it.
 */
package com.melritix.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.Bimp;
import com.melritix.entity.ImageBucket;
import com.melritix.entity.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：按文件夹显示设备上的图片，最多选Bimp.max张，完成后放进Bimp.tempSelectBitmap交给调用的页面
 */
public class AlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageView iv_back;
	private TextView tv_title, tv_ok, tv_folder;
	private GridView gridView;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Refers to the current bucket's own imageList, not a copy. The adapter and onItemClick both
	 * index into it.
	 */
	private List<ImageItem> shown = new ArrayList<ImageItem>();
	/**
	 * Holds the selection in tap order and survives folder switches. Because items are shared
	 * between the all bucket and their folder, a pick shows as marked in both.
	 */
	private ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
	private AlbumAdapter adapter;

	@Override
	protected int showLayoutView() {
		return R.layout.plugin_camera_album;
	}

	@Override
	protected void setUpView() {
		iv_back = (ImageView) getViewById(R.id.iv_back);
		tv_title = (TextView) getViewById(R.id.tv_titletext);
		tv_ok = (TextView) getViewById(R.id.album_ok);
		tv_folder = (TextView) getViewById(R.id.album_folder);
		gridView = (GridView) getViewById(R.id.album_gridview);
	}

	@Override
	protected void fillData() {
		tv_title.setText(R.string.album_title);
		// 设备上的图片，按所在文件夹分组；"全部图片"是第一组
		ImageBucket all = new ImageBucket();
		all.bucketName = getString(R.string.album_folder);
		all.imageList = new ArrayList<ImageItem>();
		buckets.add(all);
		// Maps a folder name to its bucket so that later images from the same folder join it.
		Map<String, ImageBucket> byName = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// With no cursor, only the empty all-images bucket exists.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.setImagePath(cursor.getString(0));
				ImageBucket bucket = byName.get(cursor.getString(1));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(1);
					bucket.imageList = new ArrayList<ImageItem>();
					byName.put(bucket.bucketName, bucket);
					buckets.add(bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
				all.imageList.add(item);
				all.count++;
			}
			cursor.close();
		}
		// The adapter must exist before showBucket runs, because showBucket notifies it.
		adapter = new AlbumAdapter();
		gridView.setAdapter(adapter);
		showBucket(all);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_folder.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	private void showBucket(ImageBucket bucket) {
		shown = bucket.imageList;
		tv_folder.setText(bucket.bucketName + "(" + bucket.count + ")");
		adapter.notifyDataSetChanged();
		// Shows chosen/limit; for example, 2 picks with a limit of 9 reads 完成(2/9).
		tv_ok.setText("完成(" + chosen.size() + "/" + Bimp.max + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.album_ok:
			// Appends to whatever the shared list already holds; the list is not cleared here.
			Bimp.tempSelectBitmap.addAll(chosen);
			finish();
			break;
		case R.id.album_folder:
			// Dialog rows follow the order of buckets, so which is a direct index into buckets.
			String[] names = new String[buckets.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = buckets.get(i).bucketName + "(" + buckets.get(i).count + ")";
			}
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showBucket(buckets.get(which));
				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = shown.get(position);
		// Tapping a chosen image unpicks it. At the limit a new pick is refused with a toast, and
		// chosen stays unchanged.
		if (chosen.contains(item)) {
			chosen.remove(item);
		} else if (chosen.size() >= Bimp.max) {
			Toast.makeText(this, "最多只能选" + Bimp.max + "张", Toast.LENGTH_SHORT).show();
		} else {
			chosen.add(item);
		}
		adapter.notifyDataSetChanged();
		tv_ok.setText("完成(" + chosen.size() + "/" + Bimp.max + ")");
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.plugin_camera_select_imageview, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.album_image);
			ImageLoader.getInstance().displayImage("file://" + shown.get(position).getImagePath(), image);
			// Visibility is set on every bind, because a recycled row may still carry the mark
			// from another image.
			convertView.findViewById(R.id.album_choosed)
					.setVisibility(chosen.contains(shown.get(position)) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
