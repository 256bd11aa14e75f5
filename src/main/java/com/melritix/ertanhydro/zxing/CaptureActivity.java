/*
 * Each onResume builds a fresh CameraManager, a main-looper CaptureHandler and a single-thread
 * decode executor, then opens the camera once the preview surface exists. After that, frames run
 * in a loop: requestPreviewFrame posts one frame to the handler as R.id.decode, and decode runs
 * zxing on the executor. It then posts decode_succeeded or decode_failed back, and a failure
 * requests the next frame. A success stops the handler and hands the text to handleDecode. onPause
 * tears all of this down, because a quit handler and a shut-down executor cannot be restarted.
 */
package com.melritix.ertanhydro.zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melritix.R;
import com.melritix.activity.ScenicSpotsDetailActivity;
import com.melritix.ertanhydro.zxing.camera.CameraManager;
import com.melritix.ertanhydro.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫：相机预览，取景框里的二维码（景点上的景点编号）解出后打开那个景点的详情
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	/** 扫二维码（qrcode）还是条形码（onecode），取景框按它显示提示 */
	public static String scanState = "qrcode";

	CameraManager cameraManager;
	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; it survives a pause so onResume can
	 * open the camera straight away.
	 */
	private boolean hasSurface;
	private ExecutorService decodeExecutor;
	/**
	 * Built once and reused for every frame; decodeWithState relies on the hints set here.
	 */
	private MultiFormatReader reader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		((TextView) findViewById(R.id.mtextview_title)).setText(R.string.scan_scan);
		findViewById(R.id.mbutton_back).setOnClickListener(this);
		reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are tried, so a one-dimensional barcode in the frame yields no result.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);
		handler = new CaptureHandler(this);
		decodeExecutor = Executors.newSingleThreadExecutor();
		SurfaceHolder holder = surfaceView.getHolder();
		// If the surface outlived the pause, surfaceCreated will not fire again, so the camera
		// opens here; otherwise opening waits for that callback.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The handler quits first so queued frames and results are dropped, decoding stops next,
		// and the preview stops before the camera is released.
		handler.quit();
		decodeExecutor.shutdownNow();
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mbutton_back) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(holder);
		} catch (IOException e) {
			showCameraError();
			return;
		} catch (RuntimeException e) {
			// 相机被占用或没有权限
			showCameraError();
			return;
		}
		// Preview must be running before requestPreviewFrame, which does nothing otherwise; this
		// first request starts the decode loop.
		cameraManager.startPreview();
		viewfinderView.drawViewfinder();
		cameraManager.requestPreviewFrame(handler, R.id.decode);
	}

	private void showCameraError() {
		// OK and cancel both finish the activity, so either way out of the dialog closes the
		// scanner.
		new AlertDialog.Builder(this)
				.setTitle(R.string.scan_scan)
				.setMessage(R.string.msg_camera_framework_bug)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}

	/**
	 * 在解码线程里解取景框中的画面，结果交回主线程
	 */
	void decode(final byte[] data, final int width, final int height) {
		decodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				// Null until the framing rect can be computed; in that case the frame counts as a
				// failure.
				LuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
				if (source != null) {
					try {
						result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					} catch (ReaderException e) {
						// 这一帧里没有可识别的码
					} finally {
						// Runs whether decoding succeeded or threw, clearing reader state before
						// the next frame.
						reader.reset();
					}
				}
				if (result != null) {
					handler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
				} else {
					handler.sendEmptyMessage(R.id.decode_failed);
				}
			}
		});
	}

	/**
	 * 扫到的是景点编号：打开那个景点的详情
	 */
	void handleDecode(Result result) {
		// Null text becomes empty and surrounding spaces are trimmed, e.g. " A12 " becomes "A12".
		String text = result.getText() == null ? "" : result.getText().trim();
		if (text.isEmpty()) {
			cameraManager.requestPreviewFrame(handler, R.id.decode);
			return;
		}
		Intent intent = new Intent(this, ScenicSpotsDetailActivity.class);
		intent.putExtra("spotCode", text);
		startActivity(intent);
		// Finishing here means pressing back on the detail page skips the scanner; onPause then
		// releases the camera.
		finish();
	}

	/**
	 * 预览帧、解码结果在主线程上的处理：没解出来就取下一帧
	 */
	static class CaptureHandler extends Handler {
		private final CaptureActivity activity;
		/**
		 * Once false, every later message is ignored; it flips in quit and on the first success.
		 */
		private boolean running = true;

		CaptureHandler(CaptureActivity activity) {
			// Bound to the main looper, so frames and results are handled on the UI thread even
			// when posted from the decode thread or the camera callback.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		void quit() {
			running = false;
			// A null token removes every pending message and callback, including those posted
			// before the pause.
			removeCallbacksAndMessages(null);
		}

		@Override
		public void handleMessage(Message msg) {
			if (!running) {
				return;
			}
			if (msg.what == R.id.decode) {
				activity.decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			} else if (msg.what == R.id.decode_succeeded) {
				running = false;
				activity.handleDecode((Result) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				activity.cameraManager.requestPreviewFrame(this, R.id.decode);
			}
		}
	}
}
