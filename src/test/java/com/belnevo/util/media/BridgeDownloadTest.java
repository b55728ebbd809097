/*
 * Checks downloads made through the "media" interface that the main screen's WebView exposes, plus
 * the cache of AsyncImageTask. setUp starts ShopServer, sets the JSESSIONID cookie for the shop
 * host, starts the main screen through the MainScreen shadows, and takes MediaFileUtil from the
 * WebView. Files are named by the MD5 of their URL, and each saved copy is compared with the bytes
 * the server holds. A small socket server made by server() gives ten-byte answers and responses
 * that break off partway, so failed downloads can be checked to leave no file.
 */
package com.belnevo.util.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.belnevo.Wait;
import com.belnevo.shopmao.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import shadows.MainScreen;
import shopserver.ShopServer;

/** Downloads: a file through the bridge, a recording that plays, AsyncImageTask's cache. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainScreen.Host.class, MainScreen.Spec.class, MainScreen.Tabs.class })
public class BridgeDownloadTest {

	// The URL path files/notes.txt is served from files/download/notes.txt under ShopServer.ROOT,
	// as served() reads it.
	static final String NOTES = "http://www.shop.example/shopmao/files/notes.txt";

	/** The main screen, typed as an Activity: shadowOf(TabActivity) expects Robolectric's own shadow. */
	Activity main;
	MediaFileUtil media;

	@Before
	public void setUp() throws Exception {
		ShopServer.start();
		CookieManager.getInstance().setCookie("www.shop.example", "JSESSIONID=abc");
		main = MainScreen.start().get();
		// The cast works because the bridge is registered under the name "media".
		media = (MediaFileUtil) shadowOf(MainActivity.wv).getJavascriptInterface("media");
	}

	@Test
	public void downloadedFileLandsInItsFolderAndOpensInTheViewer() throws Exception {
		// The viewer is registered for ACTION_VIEW on text/plain, so the download can resolve an
		// app to open the file in. Without it, the next test shows a toast instead.
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.TextViewer");
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(viewer, filter);

		media.downloadFile(NOTES, "www.shop.example");
		Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent view = shadowOf(main).getNextStartedActivity();
		// The local name is the MD5 of the URL plus the URL's extension, placed in
		// SAVED_FILE_DIR_PATH.
		File local = new File(ImgAudioConstant.SAVED_FILE_DIR_PATH, MD5.getMD5(NOTES) + ".txt");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("text/plain", view.getType());
		assertArrayEquals(served("notes.txt"), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void downloadWithNoAppForItsTypeSaysSo() throws Exception {
		media.downloadFile(NOTES, "www.shop.example");
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未安装打开该类型文件相关的App.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void recordingDownloadsAndPlays() throws Exception {
		String url = "http://www.shop.example/shopmao/files/voice.amr";
		File local = new File(new File(ImgAudioConstant.SAVED_AUDIO_DIR_PATH), MD5.getMD5(url) + ".amr");
		// The 2000 ms media info is registered for the local path before the download, so the
		// shadow player can prepare the file once it is written.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the player that the download creates, so the check below
		// can reach it.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

		media.startDownloadPlayRecord(url, "www.shop.example");
		Wait.until(() -> player[0] != null && player[0].isPlaying());
		assertEquals(DataSource.toDataSource(local.getAbsolutePath()), shadowOf(player[0]).getDataSource());
		assertArrayEquals(served("voice.amr"), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void asyncImageTaskShowsAServedImageScaledThenFromItsCache() throws Exception {
		String url = "http://www.shop.example/shopmao/images/pic1.png";
		ImageView first = new ImageView(main);
		new AsyncImageTask().asyncImageLoad(first, url, 50, 50);
		Wait.until(() -> first.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertEquals(50, shown.getWidth()); // 200 x 200 sampled by 4, not below 50
		assertEquals(50, shown.getHeight());

		// With the server stopped, the second load can only succeed from the cache file written by
		// the first load.
		ShopServer.stop();
		ImageView second = new ImageView(main);
		AsyncImageTask again = new AsyncImageTask();
		again.asyncImageLoad(second, url);
		Wait.until(() -> second.getDrawable() != null);
		// No size is asked for this time, so the cached image comes back at its full 200 pixels.
		assertEquals(200, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(again.cache, MD5.getMD5(url) + ".png").isFile());
	}

	@Test
	public void downloadsTakeAnAddressWithoutExtensionAndKeepNoBrokenOrErrorFile() throws Exception {
		String server = server(), cookie = "JSESSIONID=abc";
		File dir = main.getCacheDir();
		// The URLs "photo" and "voice" have no extension, yet each download still produces a file
		// holding the ten bytes.
		assertEquals("0123456789", new String(Files.readAllBytes(AsyncImageTask.getImage(server + "photo", dir).toPath())));
		assertEquals("0123456789", new String(Files.readAllBytes(MediaFileUtil.downloadRecord(cookie, server + "voice", dir, "www.shop.example").toPath())));

		// A "cut" response announces one chunk of 0x3e8 = 1000 bytes, sends 10, and then closes,
		// so the read fails with IOException.
		assertThrows(IOException.class, () -> AsyncImageTask.getImage(server + "cut.png", dir));
		assertThrows(IOException.class, () -> MediaFileUtil.downloadRecord(cookie, server + "cut.amr", dir, "www.shop.example"));
		String gone = "http://www.shop.example/shopmao/files/gone.txt";
		assertThrows(IOException.class, () -> MediaFileUtil.downloadRecord(cookie, gone, dir, "www.shop.example"));
		// None of the three failed downloads leaves a partial file or an error file under its MD5
		// name.
		assertFalse(new File(dir, MD5.getMD5(server + "cut.png") + ".png").exists());
		assertFalse(new File(dir, MD5.getMD5(server + "cut.amr") + ".amr").exists());
		assertFalse(new File(dir, MD5.getMD5(gone) + ".txt").exists());
	}

	/** A server whose only dot is in its host name: it sends ten bytes, or under "cut" breaks off in the middle of a chunk. */
	static String server() throws IOException {
		// Port 0 lets the system pick a free port, which the returned URL then carries.
		ServerSocket listener = new ServerSocket(0);
		Thread serve = new Thread(() -> {
			while (true) {
				try (Socket s = listener.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String request = in.readLine();
					// The request headers are skipped up to the blank line that ends them.
					while (!in.readLine().isEmpty()) {
					}
					// The socket is closed right after this write, and that close is what ends
					// each response.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + (request.contains("cut") ? "Transfer-Encoding: chunked\r\n\r\n3e8\r\n"
							: "Content-Length: 10\r\n\r\n") + "0123456789").getBytes());
				} catch (IOException e) {
					// Once accept fails, the thread stops serving.
					return;
				}
			}
		});
		// As a daemon thread, the endless loop does not keep the JVM alive after the tests.
		serve.setDaemon(true);
		serve.start();
		return "http://www.shop.example:" + listener.getLocalPort() + "/";
	}

	private static byte[] served(String name) throws Exception {
		return Files.readAllBytes(new File(ShopServer.ROOT, "files/download/" + name).toPath());
	}
}
