/*
 * Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageView (an OpenGL renderer that
 * is not served by any registry), written from the app's calls alone. It renders with
 * android.graphics instead: the picture is shown in an ImageView with the filter's ColorMatrix as
 * colour filter, and capture() draws the picture through the same colour filter into a new bitmap.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageView extends FrameLayout {

	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}

	private static final String TAG = "GPUImageView";

	private final ImageView imageView;
	private Bitmap bitmap;
	private GPUImageFilter filter = new GPUImageFilter();

	public GPUImageView(Context context) {
		this(context, null);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Shows the picture at uri (file:// or content://). */
	public void setImage(Uri uri) {
		InputStream in = null;
		try {
			in = getContext().getContentResolver().openInputStream(uri);
			// Decodes at full size on the calling thread, while GPUImage loads a Uri in the
			// background and scales it down.
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + uri, e);
			bitmap = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
		imageView.setImageBitmap(bitmap);
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
		imageView.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
	}

	/** Draws the picture again with the current filter. */
	public void requestRender() {
		imageView.invalidate();
	}

	/** The picture with the current filter applied, at the picture's size; null without one. */
	public Bitmap capture() throws InterruptedException {
		if (bitmap == null) {
			return null;
		}
		// Sized like the picture, not like the view as in GPUImage's capture(); nothing is waited
		// for, so InterruptedException never comes here.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	/**
	 * Writes the filtered picture as a JPEG to folder/fileName under the public Pictures folder on
	 * a worker thread, then calls the listener with the file's Uri on the main thread. Nothing is
	 * written, and the listener is not called, without a picture or when writing fails.
	 */
	public void saveToPictures(final String folder, final String fileName,
			final OnPictureSavedListener listener) {
		final Bitmap picture;
		try {
			picture = capture();
		} catch (InterruptedException e) {
			return;
		}
		if (picture == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), folder);
				dir.mkdirs();
				final File file = new File(dir, fileName);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (IOException e) {
					Log.e(TAG, "cannot write " + file, e);
					return;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							// nothing left to do
						}
					}
				}
				if (listener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Hands on a file Uri without a media scan, whereas GPUImage scans the
							// file and passes on the scanner's Uri.
							listener.onPictureSaved(Uri.fromFile(file));
						}
					});
				}
			}
		}, TAG).start();
	}
}
