package com.belnevo.util.media;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 上传文件: a multipart POST of one file with the page's params and its type, sent with the
 * session cookie.
 */
public class UploadUtil {

	/**
	 * @param cookie the session cookie as name=value=domain
	 * @param type 0: 照片；1: 录音；2: 文件
	 * @return the server's answer
	 */
	public static String uploadFile(String cookie, List<NameValuePair> params, File file, String url, int type) throws IOException {
		String[] nvp = cookie.split("=");
		HttpPost post = new HttpPost(url);
		post.setHeader("Cookie", nvp[0] + "=" + nvp[1]);
		ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (NameValuePair param : params) {
			builder.addTextBody(param.getName(), param.getValue(), text);
		}
		builder.addTextBody("type", String.valueOf(type), text);
		builder.addBinaryBody("file", file);
		post.setEntity(builder.build());
		return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
	}
}
