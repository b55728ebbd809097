/*
 * Downloads an image from an address into a cache folder on a background thread, then decodes a
 * down-sampled copy and shows it in an ImageView. asyncImageLoad stores the view, builds a Handler
 * and starts the task. doInBackground calls getImage, which reuses the file named by cacheFile or
 * fetches it through save. onPostExecute decodes that file into the shared bitmap field and sends
 * message 2, whose handler sets the bitmap on the view. MediaFileUtil also calls the static
 * cacheFile and save.
 */
package com.belnevo.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单独开启异步加载线程
 */
public final class AsyncImageTask extends AsyncTask<String, Integer, File> {
	public ImageView imageView;
	public Handler asyncImgHandler;
	public Bitmap bitmap;
	public File cache;
	public int mwidth = 500 ;//图片进行压缩时的基础宽度最小
	public int mhight = 500 ;//图片进行压缩时的基础高度最小
	
    public AsyncImageTask(){
    		cache=new File(Environment.getExternalStorageDirectory()+"/examplestore/","cache");
    		if(!cache.exists()){
    			cache.mkdirs();
    		}
    }
    /**
     * The given folder is used as it is and is not created here, so it must already exist before a
     * download writes into it.
     */
    public AsyncImageTask(File cache){
		this.cache=cache;
   }
	
	/**
	 * 异步加载图片
	 * @param imageview
	 * @param path
	 */
	public void asyncImageLoad(ImageView imageview, String path){
		this.imageView = imageview ;
		// Handler() binds to the calling thread's Looper, so this method must run on a thread that
		// has one; execute runs only once per AsyncTask, so each load needs a new instance.
		asyncImgHandler = new Handler(){
    		@Override
            public void handleMessage(Message msg) {
    			switch(msg.what){
    			case 2:
    				imageView.setImageBitmap(bitmap);
                    break;
    			}
    			super.handleMessage(msg);
            }
    	};
    	this.execute(path);

	}
	/**
	 * 异步加载图片
	 * @param imageview 操作的imageview
	 * @param path 路径
	 * @param mwidth 压缩的基本宽度
	 * @param mhight	基本高度
	 */
	public void asyncImageLoad(ImageView imageview, String path , int mwidth ,int mhight ){
		this.imageView = imageview ;
		this.mwidth = mwidth ;//图片进行压缩时的基础宽度最小
		this.mhight = mhight ;//图片进行压缩时的基础高度最小
		asyncImgHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 2:
					imageView.setImageBitmap(bitmap);
					break;
				}
				super.handleMessage(msg);
			}
		};
		this.execute(path);

	}
	
	protected File doInBackground(String... params) {
		File file=null;
        try {
        	file = getImage(params[0],cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return file;
	}
	
	@Override
	protected void onPostExecute(File result) {
		bitmap = null;
		// Runs on the UI thread. Nothing is shown when the download failed or no view was given; a
		// failed decode still sends message 2 with a null bitmap.
		if(result != null&&imageView!=null){
			bitmap = decodeFile(result);//图片的缩放
			Message msg = new Message();
	        msg.what = 2;
	        asyncImgHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The cache file of an address: its MD5 and the extension of its last path segment; a name
	 * without one gets none.
	 */
	static File cacheFile(String path, File cacheDir) {
		String name = path.substring(path.lastIndexOf("/") + 1);
		return new File(cacheDir, MD5.getMD5(path) + (name.contains(".") ? name.substring(name.lastIndexOf(".")) : ""));
	}

	/**
	 * Writes the stream into the file and closes both; a broken transfer keeps no file, so the
	 * next call fetches it again.
	 */
	static void save(InputStream inputStream, File localFile) throws IOException {
		try {
			FileOutputStream outStream = new FileOutputStream(localFile);
			try {
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			} catch (IOException e) {
				localFile.delete();
				throw e;
			} finally {
				outStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	public static File getImage(String path,File cacheDir) throws Exception {
		File localFile = cacheFile(path, cacheDir);
		// A cached file is returned without any request, so a changed image at the same address is
		// not fetched again.
		if (!localFile.exists()) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				save(conn.getInputStream(), localFile);
			}else{
				localFile = null;
			}
		}
		return localFile;
	}
	
	private Bitmap decodeFile(File file){
		   Bitmap b = null;
           BitmapFactory.Options opt = new BitmapFactory.Options();
           opt.inJustDecodeBounds = true;
           FileInputStream fis;
           try {
                   fis = new FileInputStream(file);
                   BitmapFactory.decodeStream(fis, null, opt);                     
                   fis.close();
                   int scale =1 ;
                   //设置缩放比例最小，保证图片不会失真，按照从小到大的顺寻排序
                   while(opt.outWidth / scale / 2 >= mwidth && opt.outHeight / scale / 2 >= mhight){
                	   scale *= 2; 
                   }
                   BitmapFactory.Options new_opt = new BitmapFactory.Options();
                   new_opt.inSampleSize = scale;
                   fis = new FileInputStream(file);
                   b = BitmapFactory.decodeStream(fis, null, new_opt);                               
                   fis.close();                    
           } catch (FileNotFoundException e) {
                   e.printStackTrace();
           }catch (IOException e) {
                   e.printStackTrace();
           }
           return b;
	}
}
