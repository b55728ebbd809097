/*
 * Downloads a file from a URL into a crmFile folder on external storage and opens it in
 * MuPDFActivity, with a progress dialog shown meanwhile. onPreExecute shows the dialog, then
 * doInBackground makes the folder and starts a separate Thread for the transfer, so the task's
 * result is true before any bytes arrive. That thread attaches one cookie, streams the response to
 * disk, dismisses the dialog and starts the viewer only when the file exists.
 */
package com.belnevo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.artifex.mupdf.MuPDFActivity;
import com.belnevo.util.SSLSocketFactoryEx;
import com.belnevo.util.ZywxWebViewClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class DownPdfFileAsyncTask extends AsyncTask<String, String, Boolean> {

	String url;
	Activity activity;
	ProgressDialog pd;

	public DownPdfFileAsyncTask(Activity activity) {
		this.activity = activity;
		pd = new ProgressDialog(activity);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		createPdfDir();
		// Only the first parameter is used; execute must be given at least one string.
		url = params[0];
		downFile();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		pd.setTitle("加载中");
		pd.show();
		super.onPreExecute();
	}

	public void createPdfDir() {
		// 创建PDF目录
		String status = Environment.getExternalStorageState();
		String pdfDirPath = "";
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			pdfDirPath = file.getPath() + "/crmFile";
			File sd = new File(pdfDirPath);
			if (!sd.exists()) {
				sd.mkdirs();
			}
		}
	}

	private void downFile() {
		new Thread() {
			public void run() {
				HttpClient client;
				// Any https URL, or one containing "centfor", takes its client from
				// SSLSocketFactoryEx; the cast below requires both branches to yield a
				// DefaultHttpClient.
				if (url.contains("https://") || url.contains("centfor")) {
					client = SSLSocketFactoryEx.getNewHttpClient();
				} else {
					client = new DefaultHttpClient();
				}
				// Cookie 注册
				CookieStore cookieStore = new BasicCookieStore();
				String belnevoCookies = ZywxWebViewClientUtil
						.getBelnevoCookiesList();
				// The cookie string is split on "=" into name, value and domain, so "sid=abc=host"
				// gives name sid, value abc, domain host; fewer than three parts throws
				// ArrayIndexOutOfBoundsException.
				String[] kv = belnevoCookies.split("=");
				BasicClientCookie cookie = new BasicClientCookie(kv[0], kv[1]);
				cookie.setDomain(kv[2]);
				cookie.setPath("/");
				cookieStore.addCookie(cookie);
				((DefaultHttpClient) client).setCookieStore(cookieStore);

				File file = null;
				// The name is the trimmed text after the last slash, spaces kept: for ".../docs/a
				// b.pdf" it is "a b.pdf" while the request goes to ".../docs/a%20b.pdf".
				String fileName = url.substring(url.lastIndexOf("/") + 1)
						.trim();
				// 将url中的空格转化为%20,否则会出异常
				String urlVal = url.replaceAll("\\s", "%20");
				HttpGet get = new HttpGet(urlVal);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					// An error answer is not saved as the PDF.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(response.getStatusLine().toString());
					}
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
					if (is != null) {
						file = new File(Environment
								.getExternalStorageDirectory() + "/crmFile",
								fileName);
						fileOutputStream = new FileOutputStream(file);
						byte[] b = new byte[1024];
						// sb only gathers each chunk's byte count for the printout; the file data
						// does not pass through it.
						StringBuffer sb = new StringBuffer();
						int j = 0;
						while ((j = is.read(b)) != -1) {
							fileOutputStream.write(b, 0, j);
							sb.append(j);
						}
						System.out.println(sb.toString());
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					pd.dismiss();
					// When the entity had no content no file was made, so the dialog closes and
					// nothing opens.
					if (file != null && file.exists()) {
						Intent intent = new Intent(activity,
								MuPDFActivity.class);
						intent.putExtra("path", file.getPath());
						activity.startActivity(intent);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					pd.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed download closes the dialog and keeps no broken PDF.
					pd.dismiss();
					if (file != null) {
						file.delete();
					}
				} finally {
					// Closing here again covers the exception paths, where the streams may still
					// be open.
					try {
						if (is != null) {
							is.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
					}
				}
			};
		}.start();
	}
}
