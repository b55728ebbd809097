package com.belnevo.util.media;

import java.io.File;
import java.io.IOException;
import java.util.List;
import org.apache.http.NameValuePair;

// SKELETON: to be written
public class UploadUtil {
	public static String uploadFile(String cookie, List<NameValuePair> params, File file, String url, int type) throws IOException { return ""; }
}
