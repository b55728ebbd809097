package com.belnevo.util.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * Request codes and folders of picked images, recordings and files, and the path of the last one.
 */
public class ImgAudioConstant {

	public static final int REQUEST_CODE_PICK_IMAGE = 1001;
	public static final int REQUEST_CODE_CAPTURE_CAMERA = 1002;
	public static final int REQUEST_CODE_FILE_SELECT = 1003;

	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/shopmao/";
	public static final String SAVED_IMAGE_DIR_PATH = ROOT + "image/";
	public static final String SAVED_FILE_DIR_PATH = ROOT + "file/";
	public static final String SAVED_AUDIO_DIR_PATH = ROOT + "audio/";

	/** Path of the image or file picked last; "" before any. */
	public static String capturePath = "";

	/**
	 * The file path behind a file: Uri, or behind a content: Uri from the media store's data
	 * column; "" when there is none.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = "";
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** The path of a file chosen in the file chooser. */
	public static String getPathFromUri(Context context, Uri uri) {
		return getFilePathFromUri(context, uri);
	}
}
