package com.belnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alipay.sdk.app.PayTask;
import com.belnevo.model.Constant;
import com.belnevo.shopmao.MainActivity;
import com.belnevo.shopmao.R;
import com.belnevo.shopmao.ScanCodeActivity;
import com.belnevo.shopmao.wxapi.WXPayEntryActivity;
import com.belnevo.util.media.MediaFileUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shadows.MainScreen;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainScreen.Host.class, MainScreen.Spec.class, MainScreen.Tabs.class })
public class PayScanTest {

	static final String SUCCESS = "http://www.shop.example/shopmao/pay/ok";
	static final String FAIL = "http://www.shop.example/shopmao/pay/fail";
	MediaFileUtil media;

	@Before
	public void setUp() throws Exception {
		ShopServer.start();
		MainScreen.start();
		media = (MediaFileUtil) shadowOf(MainActivity.wv).getJavascriptInterface("media");
	}

	@After
	public void tearDown() {
		WXAPIFactory.setAnswer(-2);
		PayTask.setAnswer("6001");
	}

	@Test
	public void wxpayUnpaidOpensTheFailPage() throws Exception {
		wxpay();
		assertEquals(FAIL, shadowOf(MainActivity.wv).getLastLoadedUrl());
	}

	@Test
	public void wxpayPaidOpensTheSuccessPage() throws Exception {
		WXAPIFactory.setAnswer(0);
		wxpay();
		assertEquals(SUCCESS, shadowOf(MainActivity.wv).getLastLoadedUrl());
	}

	void wxpay() throws Exception {
		media.doWxpay(" NO1001 ", "会员卡", "充值", "0.01", "http://www.shop.example/shopmao/pay/notify", SUCCESS, FAIL);
		Intent answer = started(WXPayEntryActivity.class);
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
	}

	@Test
	public void alipayUnpaidSaysNotPaid() throws Exception {
		media.doAlipay("NO1002", "会员卡", "充值", "0.01", "http://www.shop.example/shopmao/pay/notify");
		Wait.until(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void alipayPaidSaysPaid() throws Exception {
		PayTask.setAnswer("9000");
		media.doAlipay("NO1003", "会员卡", "充值", "0.01", "http://www.shop.example/shopmao/pay/notify");
		Wait.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFrameWithAQrCodeOpensTheResultPageAndCloses() throws Exception {
		ScanCodeActivity scan = scan();
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		String text = "SHOP-42 a&b";
		shadowOf(camera).invokePreviewCallback(frame(camera, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text, MediaFileUtil.scanResult);
		assertEquals(Constant.JS_ZXING_RESULT + "?code=" + URLEncoder.encode(text, "UTF-8"),
				shadowOf(MainActivity.wv).getLastLoadedUrl());
		assertTrue(scan.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void aFrameWithoutACodeKeepsScanningAndCancelCloses() throws Exception {
		ScanCodeActivity scan = scan();
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(scan.isFinishing());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals("", MediaFileUtil.scanResult);
		scan.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(scan.isFinishing());
	}

	/** Opens the scanner from the page, as the platform does, up to its preview surface. */
	ScanCodeActivity scan() throws Exception {
		media.toSaoyiSao();
		ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, started(ScanCodeActivity.class)).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return scan;
	}

	/** An NV21 preview frame: white, with the code's modules in black at its top left. */
	static byte[] frame(Camera camera, BitMatrix code) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		for (int y = 0; code != null && y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					nv21[y * size.width + x] = 0;
				}
			}
		}
		return nv21;
	}

	static Intent started(Class<?> activity) throws Exception {
		Intent[] found = new Intent[1];
		Wait.until(() -> {
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (activity.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
