/*
 * Robolectric tests of the PdfList screen and the HTTP client from SSLSocketFactoryEx. One test
 * downloads a PDF from the local ShopServer into a crmFile folder on external storage and hands
 * its path to MuPDFActivity. Another sees a failed download close the loading dialog and open
 * nothing, and two more list the PDFs already in that folder and open the tapped one. setUp starts
 * the server, marks storage mounted and reads the served file, whose bytes the download and client
 * tests compare against. Wait.until runs the main looper so that results posted back from
 * background threads land before each assertion.
 */
package com.belnevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.belnevo.shopmao.PdfList;
import com.belnevo.shopmao.R;
import com.belnevo.util.SSLSocketFactoryEx;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PdfTest {

	/**
	 * Only the client test uses this address; the test expects it to return the same bytes as
	 * files/pdf/pdf_demo.pdf under ShopServer.ROOT.
	 */
	static final String PDF_URL = "http://test.pdfhost.example/2/pdf_demo.pdf";
	/**
	 * The crmFile folder under external storage, where the screen is expected to save and find
	 * PDFs.
	 */
	File dir;
	/**
	 * The served file's bytes, the reference for every byte-for-byte comparison.
	 */
	byte[] served;

	@Before
	public void setUp() throws Exception {
		ShopServer.start();
		// Storage is marked mounted before the folder is resolved, so that files can be written
		// under it in each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "crmFile");
		served = Files.readAllBytes(new File(ShopServer.ROOT, "files/pdf/pdf_demo.pdf").toPath());
	}

	@Test
	public void buttonDownloadsThePdfIntoCrmFileAndOpensTheViewer() throws Exception {
		CookieManager.getInstance().setCookie("www.shop.example", "JSESSIONID=abc");
		PdfList activity = Robolectric.buildActivity(PdfList.class).setup().get();
		activity.findViewById(R.id.btn_pdf_open).performClick();
		// The viewer starts only after the background download ends, so the test polls with peek,
		// which leaves the intent queued, and then takes it with getNextStartedActivity.
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		File saved = new File(dir, "pdf_demo.pdf");
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(saved.getPath(), viewer.getStringExtra("path"));
		// Equal arrays show that the whole file was written, not just a prefix.
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aFailedDownloadClosesTheDialogAndOpensNothing() throws Exception {
		CookieManager.getInstance().setCookie("www.shop.example", "JSESSIONID=abc");
		// With the server stopped the request fails, which drives the failure path.
		ShopServer.stop();
		PdfList activity = Robolectric.buildActivity(PdfList.class).setup().get();
		activity.findViewById(R.id.btn_pdf_open).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The dialog is shown on the click itself, so this holds before any waiting; the wait then
		// proves the failure path dismisses it.
		assertTrue(loading.isShowing());
		Wait.until(() -> !loading.isShowing());
		// No started intent means the viewer was never opened.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void newHttpClientFetchesOverHttpAndTakesHttpsThroughTheFactory() throws Exception {
		HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		// Only the https scheme is checked for the custom factory; the request below goes over
		// plain http.
		assertTrue(client.getConnectionManager().getSchemeRegistry().getScheme("https")
				.getSocketFactory() instanceof SSLSocketFactoryEx);
		HttpResponse response = client.execute(new HttpGet(PDF_URL));
		assertArrayEquals(served, EntityUtils.toByteArray(response.getEntity()));
	}

	@Test
	public void listShowsThePdfsFoundInCrmFileAndOpensTheTappedOne() throws Exception {
		// A 2048-byte PDF and a text file are written before the screen starts; only the PDF
		// should be listed, so the count is 1.
		File pdf = write("a.pdf", 2048);
		write("notes.txt", 10);
		PdfList activity = Robolectric.buildActivity(PdfList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_pdf_list);
		// The adapter is set only once the folder scan is done, so the test waits for it.
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pdf_name);
		assertEquals("a.pdf", name.getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals(pdf.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void anEntryWhoseFileIsGoneIsIgnored() throws Exception {
		File pdf = write("b.pdf", 100);
		PdfList activity = Robolectric.buildActivity(PdfList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_pdf_list);
		// The file is deleted only after the list shows it, so the row is there but its file is
		// not.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(pdf.delete());
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Creates the folder if needed and writes size zero bytes. Try-with-resources closes the
	 * stream, so the file is complete on disk before the screen scans the folder.
	 */
	File write(String name, int size) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}
}
