package com.belnevo.shopmao;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnevo.app.MyApplication;
import com.belnevo.util.media.ImgAudioConstant;
import com.belnevo.util.media.MediaFileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Invisible, full-screen helper that picks or takes one image, adds its path to pathStrs and
 * starts the upload. A tap only closes it while no upload is running.
 */
public class GetImageActivity extends Activity {

	/**
	 * Static so closeActivity can finish the current instance from outside; it holds the last
	 * created instance until that instance is replaced.
	 */
	private static GetImageActivity activity;
	public static boolean canClose = true; //可以关闭Activity
	private ArrayList<String> pathStrs; //上传文件路径集合
	private String json_picCache = "";
	MediaFileUtil fileUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_getimage);
		RelativeLayout layout_view = (RelativeLayout) findViewById(R.id.layout_view);
		pathStrs = new ArrayList<String>();
		fileUtil = new MediaFileUtil(this);
		activity = this;
		Log.e("onCreate", json_picCache);
		//本步的目的在于恢复意外终止后的上传对象
		if (savedInstanceState != null // 有保存的状态
				) {
			// This local name hides the field, so the field keeps its old value here.
			String json_picCache = savedInstanceState
					.getString("picPathCache"); // 获取上传路径
			Log.e("onRestoreInstanceState", json_picCache);
			if (!(json_picCache == null || json_picCache.equals(""))) {// 缓存路径不为空
				ArrayList<String> tempCache = new Gson().fromJson(
						json_picCache,
						new TypeToken<ArrayList<String>>() {
						}.getType()); // 解析上传路径
				pathStrs.addAll(tempCache);
			}
		}
		canClose = true; //当前没有正在上传文件,因此可以关闭Activity
		layout_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canClose) { //没有正在上传的文件,因此这时可以允许直接关闭该页面
					finish();
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the picker only once per request: the static flag is cleared at once, and a
		// restored instance with paths already in pathStrs skips the picker.
		if (MediaFileUtil.IsSelectImage && pathStrs.size() == 0) {
			MediaFileUtil.IsSelectImage = false;
			if(MediaFileUtil.Flag_FromLocal == 0) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, ImgAudioConstant.REQUEST_CODE_PICK_IMAGE);
			} else if(MediaFileUtil.Flag_FromLocal == 1){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					String out_file_path = ImgAudioConstant.SAVED_IMAGE_DIR_PATH; //存放摄像头拍照获取图片的路径
					File dir = new File(out_file_path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// Path chosen before the camera starts so that the result can be read back
					// from the shared static capturePath.
					ImgAudioConstant.capturePath = ImgAudioConstant.SAVED_IMAGE_DIR_PATH + System.currentTimeMillis() + ".jpg";
					getImageByCamera.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(ImgAudioConstant.capturePath)));
					getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(getImageByCamera, ImgAudioConstant.REQUEST_CODE_CAPTURE_CAMERA);
					
				} else {
					Toast.makeText(GetImageActivity.this, "请插入内存卡", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", json_picCache);
	}

	public static void closeActivity() {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("onActivityResult", json_picCache);
		boolean isSelectSuccess = false;
		if (requestCode == ImgAudioConstant.REQUEST_CODE_PICK_IMAGE) {
			// A pick with no data leaves no path, so an earlier pick is not uploaded again.
			ImgAudioConstant.capturePath = "";
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				ImgAudioConstant.capturePath = ImgAudioConstant.getFilePathFromUri(this, uri);
			}
			isSelectSuccess = true;
		} else if (requestCode == ImgAudioConstant.REQUEST_CODE_CAPTURE_CAMERA) {
			if (data != null) {
				Uri uri = data.getData();
				if(uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle == null) {
						finish();
						return;
					}
					// Some camera apps return only a small bitmap in the "data" extra instead of
					// writing to EXTRA_OUTPUT; it is saved under a new timestamped name.
					Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
					// spath :生成图片取个名字和路径包含类型
					ImgAudioConstant.capturePath = ImgAudioConstant.SAVED_IMAGE_DIR_PATH
							+ System.currentTimeMillis() + ".jpg";
					// A bitmap that can't be saved leaves no path, so nothing is uploaded.
					if (!saveImage(photo, ImgAudioConstant.capturePath)) {
						ImgAudioConstant.capturePath = "";
					}
				} else {
					ImgAudioConstant.capturePath = ImgAudioConstant.getFilePathFromUri(this, uri);
				}
			}
			isSelectSuccess = true;
		} else if (requestCode == ImgAudioConstant.REQUEST_CODE_FILE_SELECT) {
			Uri uri = null;
			if (data != null && data.getData() != null) {
				uri = data.getData();
				if (uri != null) {
					ImgAudioConstant.capturePath = ImgAudioConstant.getPathFromUri(this, uri);
				}
			}
			isSelectSuccess = true;
		}
		
		// Any result that gives no path, or a file that does not exist, closes the screen; this
		// includes a cancelled pick.
		if (isSelectSuccess && !ImgAudioConstant.capturePath.equals("") 
				&& new File(ImgAudioConstant.capturePath).exists()) {
			pathStrs.add(ImgAudioConstant.capturePath);
			final long currentSysTime = System.currentTimeMillis(); 
			Handler mHandler = new Handler();
			// Posted to the main looper so the WebView call runs after the current callback; the
			// timestamp lets the page match this upload.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.wv.loadUrl("javascript:setUploadImgId("+currentSysTime+")");
				}
			});
			// Stops a tap from closing the screen during the upload; clearing the flag again is
			// left to other code.
			canClose = false; //正在上传,因此不能关闭Activity
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			fileUtil.startUpLoadFile(params, new File(ImgAudioConstant.capturePath), MyApplication.uploadUrl);
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static boolean saveImage(Bitmap photo, String spath) {
		boolean result = false;
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			// Quality 100 keeps the full JPEG quality; the false flag in the stream overwrites any
			// file at this path.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException closeError) {
			}
		}
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("onSaveInstanceState", json_picCache);
		json_picCache = new Gson().toJson(pathStrs);
		outState.putString("picPathCache", json_picCache);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Throws if "picPathCache" is missing, unlike onCreate, which checks for null and empty
		// first; onCreate has added the same paths already, so they are replaced, not added twice.
		String json_picCache = savedInstanceState.getString("picPathCache"); //获取上传路径
		Log.e("onRestoreInstanceState", json_picCache);
		ArrayList<String> tempCache = 
				new Gson().fromJson(json_picCache, new TypeToken<ArrayList<String>>() {
				}.getType()); //解析上传路径
		pathStrs.clear();
		pathStrs.addAll(tempCache);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		//在由于屏幕旋转等配置变化销毁时自动调用此函数
		json_picCache = new Gson().toJson(pathStrs); //序列化路径集合
		// Returns the JSON string rather than the list, so a caller of the retained instance gets
		// a string.
		return json_picCache;
	}
	
	@Override
	public Object getLastNonConfigurationInstance() {//恢复保留的上传路径并继续上传
		ArrayList<String> tempCache = 
				new Gson().fromJson(json_picCache, new TypeToken<ArrayList<String>>() {
				}.getType()); //解析上传路径
		if (tempCache != null) {
			pathStrs.addAll(tempCache);
		}
		if (pathStrs != null && pathStrs.size() > 0){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only the first path is uploaded, and then the whole list and the cached JSON are
			// cleared.
			fileUtil.startUpLoadFile(params, new File(pathStrs.get(0)), MyApplication.uploadUrl);
			
			pathStrs.clear(); //清空上传内容
			json_picCache = ""; //清空恢复内容
		}
		return pathStrs;
	}
}
