/*
 * Opens the camera once the activity is resumed and its preview surface exists, and decodes every
 * preview frame with ZXing. On the first barcode found, it stores the text, builds the result page
 * address for MainActivity, broadcasts ACTION_OPEN_ZMSB and finishes. The camera is released on
 * pause and after a hit.
 */
package com.belnevo.shopmao;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belnevo.model.Constant;
import com.belnevo.util.media.MediaFileUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 扫一扫: 解码相机预览画面中的条码; 扫到后把结果交给主页面的结果页并关闭.
 */
public class ScanCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder holder;
	/**
	 * On first start, onResume runs before the surface exists and skips opening; surfaceCreated
	 * then sets this and opens the camera instead.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the frame callback before stopping, so no frame arrives after release. Setting the
	 * field to null makes a second call do nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 每一帧预览画面(NV21)都解码一次, 没有条码就继续扫. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// In an NV21 frame the first width×height bytes are the luminance plane, which is all this
		// source reads. The crop covers the whole frame, unmirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// No barcode in this frame, so the method waits for the next one; finally still resets
			// the reader first.
			return;
		} finally {
			reader.reset();
		}
		MediaFileUtil.scanResult = result.getText();
		try {
			// Encoding keeps the text intact as one query value; for example, "a b&c" becomes
			// "a+b%26c".
			MainActivity.address = Constant.JS_ZXING_RESULT + "?code=" + URLEncoder.encode(result.getText(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		sendBroadcast(new Intent(Constant.ACTION_OPEN_ZMSB));
		releaseCamera();
		finish();
	}
}
