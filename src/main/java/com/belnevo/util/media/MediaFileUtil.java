/*
 * Connects a web page to device media, payments and stored login data: the page calls each
 * @JavascriptInterface method, which either starts an activity or starts work on a new thread.
 * Image picks, file picks and recordings set the upload type and MyApplication.uploadUrl and
 * return a time token. UploadSendThread, started through startUpLoadFile, uploads a file, stores
 * the answer in the static RESULT and calls setTouxiangByUpload on the main WebView;
 * returnResultURL hands RESULT back only for the latest token. Downloads go through
 * downloadRecord, which caches by AsyncImageTask.cacheFile, and the file is then opened or played.
 */
package com.belnevo.util.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.belnevo.app.MyApplication;
import com.belnevo.shopmao.GetImageActivity;
import com.belnevo.shopmao.MainActivity;
import com.belnevo.shopmao.ScanCodeActivity;
import com.belnevo.util.ZywxWebViewClientUtil;
import com.belnevo.util.alipay.AppAlipayUtil;
import com.belnevo.util.wxpay.WxPayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作图像和文件上传和下载
 */
public   class MediaFileUtil {
	public static final String TAG = "crm";
	/**
	 * Static and shared by every instance and thread: UploadSendThread writes it and
	 * returnResultURL reads it.
	 */
	public static String RESULT="";
	public static String scanResult="";
	public static int Flag_FromLocal = 0;  //拍照和从本地获取允许标志
	public static boolean IsSelectImage = false;  //是否调用图库或者照相机(用于在GetImageActivity的onResume方法中判断)
	// 代表数据库中的.db 文件的唯一标识  
	private static final String[] STORE_IMAGES = {                //标识
		MediaStore.Images.Media.DISPLAY_NAME,  // 图片显示名称
		MediaStore.Images.Media.DATA,      // 图片绝对路径
		MediaStore.Images.Media.LONGITUDE,    // 经度
		MediaStore.Images.Media._ID,   //数据库里对应的名称
		MediaStore.Images.Media.BUCKET_ID,    //获取图片所在文件夹的Id
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,  //获取图片所在文件夹名字
	};
	private Activity activity=null;
	/**
	 * Whole seconds, set by stopAndSendRecord and added to the JSON answer of voice uploads.
	 */
	private int audio_time;  //语音长度
	private  int type = 0;// 上传类型：0: 照片；1: 录音；2: 文件
	/**
	 * Token returned by each select or record call; returnResultURL answers only a matching token,
	 * so a newer call turns older tokens into empty answers.
	 */
	private long currentSysTime = 0 ;//当前系统时间点
	
	public MediaFileUtil(Activity activity){
		this.activity=activity;
	}
	boolean isRecording=false;//录音是否正在进行
	MediaDialog mediadialog=null;
	Media media=new Media();
	
	/**
	 * 调手机图库
	 * @param uploadUrl  上传的Url
	 * @return  当前系统时间点
	 */
	@JavascriptInterface
	public long selectImgFromLocal(String uploadUrl){
		Flag_FromLocal = 0;
		type = 0;
		MyApplication.uploadUrl = uploadUrl;
		IsSelectImage = true;
		Intent i=new Intent();
		i.setClass(activity, GetImageActivity.class);
		activity.startActivity(i);
		currentSysTime = System.currentTimeMillis();
		return currentSysTime;
	}
	
	/**
	 * 调照相机
	 * @param uploadUrl
	 * @return  当前系统时间点
	 */
	@JavascriptInterface
	public long selectImgFromCamera(String uploadUrl){
		Flag_FromLocal = 1;
		type = 0;
		MyApplication.uploadUrl = uploadUrl;
		IsSelectImage = true;
		Intent i=new Intent();
		i.setClass(activity, GetImageActivity.class);
		activity.startActivity(i);
		currentSysTime = System.currentTimeMillis();
		return currentSysTime;
	}
	
	/**
	 * 从本地选择文件
	 */
	@JavascriptInterface
	public long selectLocalFile(String uploadUrl) {
		// Flag_FromLocal and IsSelectImage stay unchanged here; the picked file comes back through
		// the activity's result callback with REQUEST_CODE_FILE_SELECT. When no chooser app
		// exists, a toast is shown and a token is still returned.
		type = 2 ;
		MyApplication.uploadUrl = uploadUrl;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
        intent.setType("*/*");//设置类型  
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
             activity.startActivityForResult(  
            		 Intent.createChooser(intent, "选择文件"),ImgAudioConstant.REQUEST_CODE_FILE_SELECT);  
        } catch (ActivityNotFoundException ex) {  
            Toast.makeText(activity, "未安装文件管理相关App.", Toast.LENGTH_SHORT).show();
        } 
        currentSysTime = System.currentTimeMillis();
		return currentSysTime;
        
	}
	
	/**
	 * 下载文件
	 * @param downLoadUrl
	 */
	@JavascriptInterface
	public void downloadFile(String downLoadUrl,String domain){
		File cacheDir=new File(ImgAudioConstant.SAVED_FILE_DIR_PATH);
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		new DownloadFileThread(ZywxWebViewClientUtil.getBelnevoCookiesList(),params, cacheDir,downLoadUrl,domain).start(); 
	}
	/**
	 * 下载文件线程
	 */
	public class DownloadFileThread extends Thread {  
		private String uploadUrl; 
		private List<NameValuePair> params;  
		private File file = null;
		private String cookie="";
		private String domain="";
	
		public DownloadFileThread(String cookie,List<NameValuePair> params, File file,String uploadUrl,String domain){  
			this.params = params;     
			this.uploadUrl = uploadUrl;  
			this.cookie = cookie;
			this.domain = domain;
			this.file = file;
			if (!file.exists()) {  
				file.mkdirs();  
          } 
		}  
		@Override  
		public void run() { 
			try{
				File lacalFile=MediaFileUtil.downloadRecord(cookie,uploadUrl, file, domain);
				// downloadRecord gives the cached file when one exists; a null intent from
				// OpenFile.openFile means no app fits, and the toast is posted with runOnUiThread
				// because run executes off the UI thread.
				Intent intent = OpenFile.openFile(lacalFile);
				if(intent!=null){
					activity.startActivity(intent);
				}else{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "未安装打开该类型文件相关的App.", Toast.LENGTH_SHORT).show();
						}
					});
				}
						
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

		
		/**
		 * 开始下载录音
		 * @param downLoadUrl
		 */
		@JavascriptInterface
		public void startDownloadPlayRecord(String downLoadUrl,String domain){
			File cacheDir=new File(ImgAudioConstant.SAVED_AUDIO_DIR_PATH);
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			new DownloadRecordThread(ZywxWebViewClientUtil.getBelnevoCookiesList(),params, cacheDir,downLoadUrl,domain).start(); 
		}
		
		/**
		 * 下载录音并播放线程
		 */
			public class DownloadRecordThread extends Thread {  
				private String uploadUrl; 
				private List<NameValuePair> params;  
				private File file = null;
				private String cookie="";
				private String domain="";
			
				public DownloadRecordThread(String cookie,List<NameValuePair> params, File file,String uploadUrl,String domain){  
					this.params = params;     
					this.uploadUrl = uploadUrl;  
					this.cookie = cookie;
					this.domain = domain;
					this.file = file;
					if (!file.exists()) {  
						file.mkdirs();  
		          } 
				}  
				@Override  
				public void run() { 
					try{
						// Same download and cache as DownloadFileThread, but a fresh Media plays
						// the file instead of opening it.
						File mediaFile=MediaFileUtil.downloadRecord(cookie,uploadUrl, file, domain);
						if(mediaFile!=null){
							Media media = new Media();
							media.startPlay(mediaFile.getAbsolutePath());
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		       /**
				 * 下载
				 * @param path 下载地址
				 */
				public static File downloadRecord(String cookie,String path,File cacheDir,String domain) throws ClientProtocolException, IOException {
						// The request is sent before the cache is checked, so a cached file still
						// costs a request whose body is closed unread.
						DefaultHttpClient httpclient = new DefaultHttpClient();
						HttpGet httpget = new HttpGet(path);
						//得到cookie
						CookieStore cookieStore = httpclient.getCookieStore();
						// cookie must contain "=": "sid=ab12" gives name sid and value ab12, while
						// text without "=" throws ArrayIndexOutOfBoundsException.
						String[] nvp=cookie.split("=");
						BasicClientCookie c = new BasicClientCookie(nvp[0], nvp[1]);
						//设置domain为要请求的url的host。
						c.setDomain(domain);  
						c.setPath("/");
						cookieStore.addCookie(c);
						//设置cookie
						httpclient.setCookieStore(cookieStore);
						HttpResponse response = httpclient.execute(httpget);
						HttpEntity entity = response.getEntity();
						InputStream in = entity.getContent();
						File file = AsyncImageTask.cacheFile(path, cacheDir);
						if(!file.exists()){
							// An error answer is not kept as the file.
							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								in.close();
								throw new IOException(response.getStatusLine().toString());
							}
							AsyncImageTask.save(in, file);
						} else {
							in.close();
						}
						return file;
					}
				
				 /**
				  * Same cache-then-GET flow as AsyncImageTask.getImage, with the page cookies sent
				  * as a Cookie header; a non-200 answer gives null instead of an exception.
				  */
				 public static File downloadRecord1(String path,File cacheDir) throws Exception {
						File localFile = AsyncImageTask.cacheFile(path, cacheDir);
						if (!localFile.exists()) {
							URL url = new URL(path);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(5 * 1000);
							conn.setRequestMethod("GET");
							conn.setRequestProperty("Cookie", ZywxWebViewClientUtil.getBelnevoCookiesList());
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								AsyncImageTask.save(conn.getInputStream(), localFile);
							}else{
								localFile = null;
							}
						}
						return localFile;
					}
				
	
	/**
	 * 返回给web端的获取结果信息
	 * @param time 当前调用系统方法的时间点
	 * @return 
	 */
	@JavascriptInterface
	public String returnResultURL(long time){
		// This local shadows the static field and stays empty when the token doesn't match.
		String RESULT="";
		if(time==currentSysTime){
			if(MediaFileUtil.RESULT!=null && !MediaFileUtil.RESULT.equals("") && MediaFileUtil.RESULT.length()>0){
				if(type==1){  //类型为语音
					JSONObject jo=null;
					try { 
						// For voice uploads audio_time is put into the server's JSON answer and
						// written back to the static field; an answer that isn't a JSON object is
						// printed and returned unchanged.
						jo=new JSONObject(MediaFileUtil.RESULT);
						jo.put("audio_time", audio_time);
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					if(jo!=null){
						MediaFileUtil.RESULT=jo.toString();
					}
				}
			} 
			RESULT = MediaFileUtil.RESULT;
		}
		return RESULT;
	}
	
	/**
	 * 录音----->开始
	 * @return
	 */
	@JavascriptInterface
	public boolean startRecord(){
		// Both branches return true: a second call while recording starts nothing and only reports
		// that recording is on.
		if(!isRecording){
			isRecording=true;
			mediadialog = new MediaDialog(activity, "正在录音");
			media.startRecord();
		}

		return isRecording;
	}
	
	/**
	 * 录音----->结束
	 * @param uploadUrl
	 * @return
	 */
	@JavascriptInterface
	public long stopAndSendRecord(String uploadUrl){
		// type and uploadUrl change and a new token is returned even when no recording is running.
		type = 1 ;
		MyApplication.uploadUrl = uploadUrl;
		if(isRecording){
			isRecording=false;
			media.stopRecord();
			mediadialog.dismiss();
			MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(media.sendpath+"/"+media.name));
			// A recording that can't be read has no length; the player is only read, then released.
			int duration = mp == null ? 0 : mp.getDuration()/1000;
			if (mp != null) {
				mp.release();
			}
			audio_time = duration ;
			String add = media.sendpath+"/"+media.name ;
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			File file = new File(add) ;
			startUpLoadFile(params,file, uploadUrl);
		}

		currentSysTime = System.currentTimeMillis();
		return currentSysTime;
	}
	
	/**
	 * 开启上传文件线程
	 * @param params
	 * @param file
	 * @param uploadUrl
	 */
	public void startUpLoadFile(List<NameValuePair> params,File file, String uploadUrl) {
		// The thread gets a copy of type now, so a later select or record call that changes type
		// doesn't alter this upload.
		new UploadSendThread(ZywxWebViewClientUtil.getBelnevoCookiesList(),params,file, uploadUrl,type).start();
	}
	
	/**
	 * 上传 文件线程 
	 */
		public class UploadSendThread extends Thread {  
			private String uploadUrl; 
			private List<NameValuePair> params; 
			private File file = null;
			private String cookie="";
			private int type;
			Handler handler = null;
			public UploadSendThread(String cookie,List<NameValuePair>params,File file, String uploadUrl,int type){  
				this.file = file;  
				this.params = params;     
				this.uploadUrl = uploadUrl;  
				this.cookie = cookie;
				this.type = type;
				// The page is told on the main thread, whichever thread (the page's bridge) starts the upload.
				handler = new Handler(Looper.getMainLooper());
			}  
			@Override  
			public void run() {  
				try {  	
					// Only photos (type 0) pass through imageZoom; recordings and files are sent
					// as they are.
					if(type==0) file = imageZoom(file.getAbsolutePath()); //只压缩照片
					// Emptied before the upload so returnResultURL sees no earlier answer while it
					// runs, and it stays empty if the upload throws.
					RESULT="";
					RESULT = UploadUtil.uploadFile(cookie,params,file,uploadUrl,type);
					System.out.println("上传成功："+RESULT);
					Log.i("info", "UploadSendThread :"+RESULT);
					
					// The static RESULT is read again when this runs on the main thread, then the
					// picking activity is closed.
					handler.post(new Runnable(){
						public void run() {
							MainActivity.wv.loadUrl("javascript:setTouxiangByUpload('"+MediaFileUtil.RESULT+"')");
							GetImageActivity.closeActivity();
						}
					});
				} catch (ClientProtocolException e) {  
					e.printStackTrace();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
				// Placed after the try, so it is reached after success and after a caught
				// ClientProtocolException or IOException alike.
				GetImageActivity.canClose=true;
			}  
	    } 

	   
	    /**
		 * 图片压缩
		 * @param path
		 * @return 
		 */
		private File imageZoom(String path){
		  File pictureFile=new File(path);
	        // Files under 600 KB (614400 bytes) come back unchanged; larger ones are scaled so the
	        // shorter side becomes 720 pixels, e.g. 4000x3000 gives 960x720 and 3000x4000 gives
	        // 720x960.
	        if(pictureFile.length()/1024 >= 600){
				Bitmap bitMap = BitmapFactory.decodeFile(path);
				String pathString = Environment.getExternalStorageDirectory().getPath();
				// The copy goes to the external storage root, named by the current milliseconds
				// without an extension.
				pictureFile = new File(pathString + File.separator + System.currentTimeMillis());
				int width = bitMap.getWidth();
				int height = bitMap.getHeight();
				if(width>=height){
					bitMap = zoomImage(bitMap, (int)(width*(720/(double)height)), 720);
				}
				else{
					bitMap = zoomImage(bitMap, 720, (int)(height*(720/(double)width)));
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(pictureFile);
					bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					// The scaled copy could not be written, so the original is uploaded as it is.
					pictureFile = new File(path);
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException closeError) {
					}
				} finally {
					// Recycled whether or not writing worked, since only the file is returned.
					if (bitMap != null) {
						bitMap.recycle();
						bitMap = null;
					}
				}
				Log.i("info","压缩后大小："+"----"+pictureFile.length()/1024);
	        }
			return pictureFile;
		}
	
	 /** 
     * 对图片进行缩放 
     */  
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,  
            double newHeight) { 
        // 获取图片的宽高  
        float width = bgimage.getWidth();  
        float height = bgimage.getHeight();  
        // 创建操作图片用的matrix对象  
        Matrix matrix = new Matrix();  
        // 计算宽高缩放率  
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
         // 缩放图片动作  
        matrix.postScale(scaleWidth, scaleHeight); 
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,  
                (int) height, matrix, true);  
        return bitmap;  
    }
	
	/**
	 * 打开扫描界面
	 */
    @JavascriptInterface
    public void toSaoyiSao(){
		scanResult="";
		Handler mHandler=new Handler();
		mHandler.post(new Runnable() {
		@Override
		public void run() {
			Intent i=new Intent();
			i.setClass(activity, ScanCodeActivity.class);
			activity.startActivity(i);
		}});
    }
    
	/**
	 * 支付宝支付
	 */
    @JavascriptInterface
    public void doAlipay(String orderno,String subject,String body,String price,String notifyUrl){
        
			// Arguments are trimmed into final locals so the anonymous Runnable can capture them,
			// and the payment starts on the activity's main looper.
			Handler mHandler=new Handler(activity.getMainLooper());
    		final String orderno1=orderno.trim();
    		final String subject1=subject.trim();
    		final String body1=body.trim();
    		final String price1=price.trim();
    		final String notifyUrl1=notifyUrl.trim();
    		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new AppAlipayUtil(activity).pay(orderno1, subject1, body1, price1, notifyUrl1);
			}});
    }
    /**
     * 微信支付
     * @param orderno
     * @param subject
     * @param body
     * @param price
     * @param notifyUrl
     * @param successUrl 支付成功的url
     * @param failUrl
     */
    @JavascriptInterface
    public void doWxpay(final String orderno,final String subject,final String body,final String price,final String notifyUrl,final String successUrl,final String failUrl){
    	Log.d("wx_pay", "successUrl:"+successUrl.trim()+",  failUrl:"+failUrl.trim()+"end");
    	Handler mHandler=new Handler(activity.getMainLooper());
		//调用微信支付
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Parameters are final so the Runnable can capture them; trimming happens inside
				// it, on the main looper.
				WxPayUtils.getInstance(activity).with(notifyUrl.trim(),successUrl.trim(),failUrl.trim()).pay(body.trim(), subject.trim(), orderno.trim(), price.trim());
			}});
    }
    
    @JavascriptInterface
    public void saveUserPwd(String user , String pwd , boolean status){
		// Stored under the keys user, pwd and status; getUserPwd reads the same keys.
		MyApplication.getInstance().sp.setValue("user", user);
		MyApplication.getInstance().sp.setValue("pwd", pwd);
		MyApplication.getInstance().sp.setValue("status", status);
    }
    
    @JavascriptInterface
    public String getUserPwd(){
    	String user = MyApplication.getInstance().sp.getValue("user", "");
		String pwd = MyApplication.getInstance().sp.getValue("pwd", "");
		String status = MyApplication.getInstance().sp.getValue("status", "");
		// Each value is read with an empty-string default and returned as one JSON object with
		// keys user, pwd and status.
		JSONObject jo = new JSONObject();
		try {
			jo.put("user", user);
			jo.put("pwd", pwd);
			jo.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
    }
}
