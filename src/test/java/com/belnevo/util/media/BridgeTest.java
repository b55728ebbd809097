/*
 * Checks the uploads started from the page through the "media" interface, and the saved login.
 * Picking from the gallery or camera goes through the GetImageActivity helper, while choosing a
 * file goes through a chooser started from the main screen. Each upload ends with the WebView
 * loading setTouxiangByUpload('...'), and answer() parses that JSON. The same JSON must also come
 * back from returnResultURL under the time the select call returned. Robolectric's camera, media
 * store and recorder are replaced where they write nothing: MediaScan stands for the media store,
 * and test code writes the files by hand.
 */
package com.belnevo.util.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.belnevo.Wait;
import com.belnevo.shopmao.GetImageActivity;
import com.belnevo.shopmao.LeftActivity;
import com.belnevo.shopmao.MainActivity;
import com.belnevo.shopmao.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import shadows.MainScreen;
import shopserver.ShopServer;

/** The page's uploads through the bridge (gallery and camera, file, voice note) and the saved login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainScreen.Host.class, MainScreen.Spec.class, MainScreen.Tabs.class })
public class BridgeTest {

	static final String UPLOAD = "http://www.shop.example/shopmao/front/upload/file";

	/** The main screen, typed as an Activity: shadowOf(TabActivity) expects Robolectric's own shadow. */
	Activity main;
	MediaFileUtil media;

	@Before
	public void setUp() throws Exception {
		ShopServer.start();
		CookieManager.getInstance().setCookie("www.shop.example", "JSESSIONID=abc");
		main = MainScreen.start().get();
		media = (MediaFileUtil) shadowOf(MainActivity.wv).getJavascriptInterface("media");
	}

	@Test
	public void galleryPickUploadsWithTheSessionAndThePageGetsTheAnswer() throws Exception {
		File picked = image(new File(Environment.getExternalStorageDirectory(), "DCIM"), "shop.png", 120, 90);
		// The returned time is the key that returnResultURL uses later to give back this upload's
		// answer.
		long time = media.selectImgFromLocal(UPLOAD);
		GetImageActivity helper = startHelper();
		IntentForResult pick = shadowOf(helper).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		shadowOf(helper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		helper.findViewById(R.id.layout_view).performClick();
		// A tap on layout_view does not close the helper while the upload runs.
		assertFalse("a tap leaves it open while uploading", helper.isFinishing());
		// Idling the main looper runs the queued setUploadImgId(n) call on the WebView.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(MainActivity.wv).getLastLoadedUrl().matches("javascript:setUploadImgId\\(\\d+\\)"));

		JSONObject answer = answer();
		assertEquals("success", answer.getString("status"));
		// The session is "abc", taken from the JSESSIONID cookie set in setUp. Type 0 marks an
		// image.
		assertEquals("abc", answer.getString("session"));
		assertEquals("0", answer.getString("type"));
		assertEquals("shop.png", answer.getString("name"));
		assertArrayEquals(Files.readAllBytes(picked.toPath()), fetch(answer.getString("url")));
		assertEquals(answer.toString(), new JSONObject(media.returnResultURL(time)).toString());
		// Any other key returns an empty string.
		assertEquals("", media.returnResultURL(time + 1));
		assertTrue(helper.isFinishing());
	}

	@Test
	public void cameraShotUploads() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is set to mounted, and MediaScan is set up under the media store authority, so
		// the camera intent can get a content: Uri for its output file.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		long time = media.selectImgFromCamera(UPLOAD);
		GetImageActivity helper = startHelper();
		IntentForResult shot = shadowOf(helper).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(MediaScan.ENTRY, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File photo = new File(MediaScan.scanned); // the camera fills the file behind that entry
		// The file that MediaScan saw being scanned lies in SAVED_IMAGE_DIR_PATH. Writing the JPEG
		// there plays the camera's part.
		assertEquals(ImgAudioConstant.SAVED_IMAGE_DIR_PATH, photo.getParent() + "/");
		ImageIO.write(noise(160, 120), "jpg", photo);

		// The result carries no data, so the upload can only come from that output file.
		shadowOf(helper).receiveResult(shot.intent, Activity.RESULT_OK, null);
		JSONObject answer = answer();
		assertEquals(photo.getName(), answer.getString("name"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(answer.getString("url")));
		assertEquals(answer.toString(), new JSONObject(media.returnResultURL(time)).toString());
	}

	@Test
	public void cameraWithoutMemoryCardSaysSo() throws Exception {
		// With storage removed, no camera is started and a toast asks for a memory card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		media.selectImgFromCamera(UPLOAD);
		GetImageActivity helper = startHelper();
		assertEquals("no camera started", null, shadowOf(helper).getNextStartedActivity());
		assertEquals("请插入内存卡", ShadowToast.getTextOfLatestToast());
		helper.findViewById(R.id.layout_view).performClick();
		assertTrue("a tap closes it while nothing uploads", helper.isFinishing());
	}

	@Test
	public void imageOver600KbArrivesScaled() throws Exception {
		File picked = image(new File(Environment.getExternalStorageDirectory(), "DCIM"), "big.png", 1200, 900);
		// A 1200 by 900 noise PNG is far over 600 KB, because random pixels barely compress.
		assertTrue(picked.length() > 600 * 1024);
		media.selectImgFromLocal(UPLOAD);
		GetImageActivity helper = startHelper();
		IntentForResult pick = shadowOf(helper).getNextStartedActivityForResult();
		shadowOf(helper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		byte[] stored = fetch(answer().getString("url"));
		assertTrue(stored.length < picked.length());
		BufferedImage arrived = ImageIO.read(new ByteArrayInputStream(stored));
		// It arrives at 960 by 720, which is 0.8 of each side, and its size is below the
		// original's.
		assertEquals(960, arrived.getWidth());
		assertEquals(720, arrived.getHeight());
	}

	@Test
	public void aCancelledPickUploadsNothingAndClosesTheHelper() throws Exception {
		File earlier = new File(main.getFilesDir(), "earlier.png");
		Files.write(earlier.toPath(), new byte[] { 1, 2, 3 });
		// capturePath points at an existing earlier file when the pick is cancelled.
		ImgAudioConstant.capturePath = earlier.getPath();
		media.selectImgFromLocal(UPLOAD);
		GetImageActivity helper = startHelper();
		IntentForResult pick = shadowOf(helper).getNextStartedActivityForResult();
		shadowOf(helper).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(helper.isFinishing());
	}

	@Test
	public void chosenFileUploadsAsAFile() throws Exception {
		File chosen = new File(main.getFilesDir(), "order.txt");
		Files.write(chosen.toPath(), "order 42".getBytes("UTF-8"));
		long time = media.selectLocalFile(UPLOAD);
		// The chooser is started from the main screen itself under REQUEST_CODE_FILE_SELECT, so
		// the result goes back to main and not to a helper.
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(ImgAudioConstant.REQUEST_CODE_FILE_SELECT, chooser.requestCode);

		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		JSONObject answer = answer();
		// Type 2 marks a file, while images are type 0 and voice notes are type 1.
		assertEquals("2", answer.getString("type"));
		assertEquals("abc", answer.getString("session"));
		assertEquals("order 42", new String(fetch(answer.getString("url")), "UTF-8"));
		assertEquals(answer.toString(), new JSONObject(media.returnResultURL(time)).toString());
	}

	@Test
	public void fileOver600KbUploadsAsItIs() throws Exception {
		// These are 700 KB of random bytes from seed 7. Unlike an image, the file arrives byte for
		// byte, with no scaling.
		byte[] content = new byte[700 * 1024];
		new Random(7).nextBytes(content);
		File chosen = new File(main.getFilesDir(), "catalog.pdf");
		Files.write(chosen.toPath(), content);
		media.selectLocalFile(UPLOAD);
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		assertArrayEquals(content, fetch(answer().getString("url")));
	}

	@Test
	public void voiceNoteUploadsWithItsLength() throws Exception {
		assertTrue(media.startRecord());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView text = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("正在录音", text.getText().toString());
		// The recording's path comes from the sendpath and name of the recorder that startRecord
		// set up.
		File recording = new File(media.media.sendpath + "/" + media.media.name);
		assertTrue(recording.getName().endsWith(".amr"));
		// Robolectric's recorder writes nothing: put there what it would have written
		byte[] voice = Files.readAllBytes(new File(ShopServer.ROOT, "files/download/voice.amr").toPath());
		Files.write(recording.toPath(), voice);
		// 3000 ms is registered for the recording, which the result later reports as audio_time 3.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(recording.getPath())),
				new ShadowMediaPlayer.MediaInfo(3000, 0));

		// The page calls the bridge on a thread of its own; the upload's answer waits for the main thread.
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		long[] time = new long[1];
		CountDownLatch called = new CountDownLatch(1);
		// canClose is cleared first, so the loop below waits for this upload to set it.
		GetImageActivity.canClose = false;
		new Handler(bridge.getLooper()).post(() -> {
			time[0] = media.stopAndSendRecord(UPLOAD);
			called.countDown();
		});
		assertTrue(called.await(10, TimeUnit.SECONDS));
		// The loop polls at most 500 times at 20 ms, about 10 seconds.
		for (int i = 0; i < 500 && !GetImageActivity.canClose; i++) {
			Thread.sleep(20);
		}
		// An empty task posted to the bridge thread completes only after any work queued there
		// before it has run.
		CountDownLatch idle = new CountDownLatch(1);
		new Handler(bridge.getLooper()).post(idle::countDown);
		assertTrue(idle.await(10, TimeUnit.SECONDS));
		// At this point the answer is not yet loaded, because loading it needs the main thread.
		// answer() then waits for it.
		assertFalse(String.valueOf(shadowOf(MainActivity.wv).getLastLoadedUrl()).startsWith("javascript:setTouxiangByUpload"));
		JSONObject answer = answer();
		assertFalse(dialog.isShowing());
		assertEquals("1", answer.getString("type"));
		assertArrayEquals(voice, fetch(answer.getString("url")));
		JSONObject result = new JSONObject(media.returnResultURL(time[0]));
		// 3000 ms is reported as 3.
		assertEquals(3, result.getInt("audio_time"));
		assertEquals(answer.getString("url"), result.getString("url"));
	}

	@Test
	public void savedLoginComesBackAndCountsAsLoggedIn() throws Exception {
		media.saveUserPwd("alice", "secret", true);
		JSONObject saved = new JSONObject(media.getUserPwd());
		assertEquals("alice", saved.getString("user"));
		assertEquals("secret", saved.getString("pwd"));
		assertEquals("true", saved.getString("status"));
		// isLogin follows the status flag saved with the login: true here, and false after the
		// second save.
		assertTrue(LeftActivity.isLogin());

		media.saveUserPwd("alice", "secret", false);
		assertFalse(LeftActivity.isLogin());
	}

	/**
	 * The device's media store as far as the camera intent needs it: below SDK 30 Intent has it
	 * scan the file: EXTRA_OUTPUT and passes the camera the content: Uri it gives for that file.
	 */
	public static class MediaScan extends ContentProvider {
		/**
		 * This is the fixed entry that the camera intent receives as EXTRA_OUTPUT.
		 */
		static final Uri ENTRY = Uri.parse("content://media/external/images/media/1");
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// arg is the path of the file to be scanned. Keeping it lets cameraShotUploads find
			// and fill that file.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ENTRY);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private GetImageActivity startHelper() {
		// main must have started GetImageActivity. The helper is then built from that same intent
		// so it sees the request's extras.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(GetImageActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(GetImageActivity.class, started).setup().get();
	}

	/** The upload's answer as the page gets it in setTouxiangByUpload('...'). */
	static JSONObject answer() throws Exception {
		// The wait ends when the WebView has loaded setTouxiangByUpload with a quoted argument.
		Wait.until(() -> String.valueOf(shadowOf(MainActivity.wv).getLastLoadedUrl())
				.startsWith("javascript:setTouxiangByUpload('"));
		String call = shadowOf(MainActivity.wv).getLastLoadedUrl();
		// The JSON is the text between the first and the last single quote in the call.
		return new JSONObject(call.substring(call.indexOf('\'') + 1, call.lastIndexOf('\'')));
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static BufferedImage noise(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The seed is the width, so images of the same width get the same pixels on every run.
		Random random = new Random(width);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		return image;
	}

	static File image(File dir, String name, int width, int height) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		ImageIO.write(noise(width, height), "png", file);
		return file;
	}
}
