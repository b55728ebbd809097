package com.belnevo.util.media;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.belnevo.app.MyApplication;

import java.io.File;

/**
 * Builds the intent that opens a downloaded file with an app of its type.
 */
public class OpenFile {

	/**
	 * An ACTION_VIEW intent with the MIME type of the file's extension, or null when no app on the
	 * device opens that type.
	 */
	public static Intent openFile(File file) {
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		if (MyApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			return null;
		}
		return intent;
	}
}
