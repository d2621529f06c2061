/*
 * Runs live text recognition on the camera preview. CameraView delivers frames to onPreviewFrame,
 * which keeps one frame in eleven, crops it to the CoverView box and rotates it. The frame then
 * goes to an AsyncTask that turns it into raw bytes for the native JNITransCam engine. The task's
 * result is filtered through resultHistory and lastResult, and then posted to the result view
 * through ResultRunnable. The engine is loaded in onCreate from an asset copied to the cache
 * directory. It is released in onDestroy under engineLock, so that release and recognition never
 * overlap.
 */
package com.obbelix.bangbang.activity.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.JNITransCam;
import com.obbelix.bangbang.views.CameraView;
import com.obbelix.bangbang.views.CoverView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TransCamActivity extends Activity implements
		CameraView.CameraCallback {

	CameraView cameraView;

	CoverView coverView;

	/**
	 * Set true by onCaptureStart and false by onFocusChanged. While it is true, incoming frames
	 * are skipped.
	 */
	private boolean recognizing = false;

	public TextView resultView;

	/**
	 * Counts 1 to 10 and then wraps to 0, so it takes eleven values per cycle and only every
	 * eleventh frame reaches the value 5 and is processed.
	 */
	private int frameCounter;

	boolean taskRunning = false;

	/**
	 * Serialises the native recognition call with the native release in onDestroy. engineReleased
	 * makes any later doInBackground return an empty string instead of using the engine.
	 */
	private final Object engineLock = new Object();

	private boolean engineReleased = false;

	/**
	 * The newest cropped and rotated frame. doInBackground reads this field, not its argument.
	 */
	private Bitmap frameBitmap;

	List<String> resultHistory = new ArrayList<String>();

	private Timer timer;

	TimerTask frameTask = new FrameTimerTask(this);

	public String result;

	String currentStr;

	private ImageView resultImage;

	private ImageView backIcon;

	@Override
	public void onCameraOpened() {
	}

	@Override
	public void onCameraClosed() {
	}

	@Override
	public void onFocusChanged(boolean focused) {
		recognizing = false;
		resultView.setVisibility(View.VISIBLE);
		resultView.scrollTo(0, 0);
	}

	/**
	 * Reused for every JPEG compression and reset after each decode, so one frame's bytes never
	 * mix with the next frame's.
	 */
	private ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();

	/**
	 * Computed from the cover box on the first processed frame and reused for every frame after
	 * that.
	 */
	Rect cropRect = null;

	/**
	 * The most recent result of at least two characters. It is shown in place of shorter or empty
	 * results.
	 */
	private String lastResult;

	@Override
	public void onPreviewFrame(byte[] ds, Camera camera) {

		this.frameCounter++;
		if (this.frameCounter > 10) {
			this.frameCounter = 0;
		}
		if (!this.recognizing && this.frameCounter == 5) {

			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			int format = camera.getParameters().getPreviewFormat();

			if (format == ImageFormat.NV21) {
				YuvImage source = new YuvImage(ds, ImageFormat.NV21,
						previewSize.width, previewSize.height, null);

				if (cropRect == null) {
					// The box coordinates are treated as fractions and their x and y values are
					// swapped. For example, left 0.1, top 0.3, right 0.9, bottom 0.7 becomes 0.3,
					// 0.1, 0.7, 0.9, which on a 1280x720 preview gives the rect 384, 72, 896, 648.
					RectF boxf = coverView.getBox();
					float tmp = boxf.left;
					boxf.left = boxf.top;
					boxf.top = tmp;

					tmp = boxf.right;
					boxf.right = boxf.bottom;
					boxf.bottom = tmp;

					cropRect = new Rect();
					cropRect.left = (int) (previewSize.width * boxf.left);
					cropRect.top = (int) (previewSize.height * boxf.top);
					cropRect.right = (int) (previewSize.width * boxf.right);
					cropRect.bottom = (int) (previewSize.height * boxf.bottom);
				}
				source.compressToJpeg(cropRect, 80, jpegStream);
				byte[] jpeg = jpegStream.toByteArray();
				Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0,
						jpeg.length);
				this.jpegStream.reset();

				// rotate right 90
				Matrix m = new Matrix();
				m.postRotate(90);
				// 宽、高向下取4的倍数
				int destWidth = bitmap.getWidth() / 4 * 4;
				int destHeight = bitmap.getHeight() / 4 * 4;
				this.frameBitmap = Bitmap.createBitmap(bitmap, 0, 0, destWidth,
						destHeight, m, false);
				// At most one recognition task is started here while taskRunning is true. Frames
				// that arrive during that time still replace frameBitmap.
				if (!taskRunning) {
					taskRunning = true;
					new RecognizeTask().execute(frameBitmap);
				}

				// The decoded bitmap can be recycled because the rotated frameBitmap is a separate
				// bitmap.
				bitmap.recycle();
			}
		}

	}

	/**
	 * Scratch buffers kept between calls. They are reallocated only when the pixel count changes.
	 */
	private int[] pixels = null;

	private byte[] bytes = null;

	/**
	 * Converts each packed ARGB int into three bytes in blue, green, red order and drops alpha, so
	 * the output is width × height × 3 bytes. The array it returns is shared and is overwritten on
	 * the next call.
	 */
	public byte[] bitmapToRgb(Bitmap bitmap) {
		int nsize = bitmap.getWidth() * bitmap.getHeight();
		if (null == pixels || pixels.length != nsize) {
			pixels = new int[nsize];
		}
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
				bitmap.getHeight());

		int rgblen = pixels.length * 3;
		if (null == bytes || bytes.length != rgblen) {
			bytes = new byte[rgblen];
		}
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			bytes[i * 3] = (byte) (p & 0xFF);
			bytes[i * 3 + 1] = (byte) ((p >> 8) & 0xFF);
			bytes[i * 3 + 2] = (byte) ((p >> 16) & 0xFF);
		}
		return bytes;
	}

	class RecognizeTask extends AsyncTask<Bitmap, String, String> {
		private RecognizeTask() {
		}

		protected String doInBackground(Bitmap... params) {

			synchronized (engineLock) {
				if (engineReleased) {
					return "";
				}
				byte[] rgb = bitmapToRgb(frameBitmap);
				String str = JNITransCam.a(rgb, frameBitmap.getWidth(),
						frameBitmap.getHeight());
				return str;
			}
		}

		protected void onPostExecute(String str) {
			super.onPostExecute(str);

			// Results of one character or less are replaced by lastResult below, so a failed read
			// keeps the previous text on screen. Until a longer result has arrived, lastResult is
			// still null.
			if (str.length() > 0) {
				result = str;

				if (result != null) {
					currentStr = result;

					// resultHistory holds a run of repeated results. A result is appended while it
					// matches the first entry and there are two entries or fewer. A different
					// result, or a fourth identical one, clears the list and starts a new run of
					// one.
					if (resultHistory.size() == 0) {
						resultHistory.add(currentStr);
					} else if (!(currentStr.equals(resultHistory.get(0)) && resultHistory
							.size() <= 2)) {
						if (null != currentStr && !currentStr.equals("")) {
							resultHistory.clear();
						}
						resultHistory.add(currentStr);
					} else {

						resultHistory.add(currentStr);
					}

				}
			} else {
				result = "";
			}
			if (result.length() < 2) {
				result = lastResult;
			} else {
				lastResult = result;

			}
			// Posts the display update to the result view's message queue.
			resultView.post(new ResultRunnable(TransCamActivity.this));
		}
	}

	@Override
	public void onCameraError() {
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_cam);

		cameraView = (CameraView) findViewById(R.id.preview);
		cameraView.setCameraCallback(this);
		coverView = (CoverView) findViewById(R.id.box);

		resultView = (TextView) findViewById(R.id.result);
		resultImage = (ImageView) findViewById(R.id.result_img);
		backIcon = (ImageView) findViewById(R.id.scan_back_icon);
		backIcon.setOnClickListener(new BackClickListener(this));

		findViewById(R.id.parent).setOnTouchListener(new TouchListener(this));
		// The model file must exist on disk before the native engine is initialised with its path.
		String rootPath = copyAssetToCache(this, "zhanlian_bp_0_9.dat");
		try {
			JNITransCam.a(rootPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A daemon timer runs frameTask immediately and then every 20 ms. The timer is cancelled
		// in onDestroy.
		timer = new Timer(true);
		timer.schedule(this.frameTask, 0, 20);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Taking the lock lets a recognition already in progress finish before the engine is
		// released. Tasks that start afterwards see engineReleased and skip the native call.
		synchronized (engineLock) {
			engineReleased = true;
			JNITransCam.a();
		}

		if (timer != null) {
			timer.cancel();
		}

		if (cameraView != null) {
			cameraView.release();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (cameraView != null) {
			cameraView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (cameraView != null) {
			cameraView.resume();
		}
	}

	/**
	 * 从assets拷贝资源到缓存目录（外部存储可用时用外部缓存目录）
	 *
	 * @param context
	 *            上下文
	 * @param name
	 *            资源名称
	 * @return 拷贝后文件的绝对路径
	 */
	public static final String copyAssetToCache(final Activity context,
			final String name) {
		// Uses the external cache when storage is mounted and the internal cache otherwise. An
		// existing file is never copied again. The path is returned even if the copy threw an
		// IOException, which is only printed.
		final String state = Environment.getExternalStorageState();
		File file;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			file = new File(context.getExternalCacheDir(), name);
		} else {
			file = new File(context.getCacheDir(), name);
		}
		if (!file.exists()) {
			try {
				final InputStream inputStream = context.getAssets().open(name);
				final OutputStream output = new FileOutputStream(file);
				final byte[] buf = new byte[1024];
				int bytesRead = inputStream.read(buf);
				while (bytesRead != -1) {
					output.write(buf, 0, bytesRead);
					bytesRead = inputStream.read(buf);
				}
				inputStream.close();
				output.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}

	@Override
	public void onCaptureStart() {
		recognizing = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onPreviewSizeChanged(int width, int height) {
	}

	@Override
	public void finish() {
		super.finish();
	}

}
