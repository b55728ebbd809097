/*
 * Robolectric tests of MyApplication's location reading and of CrashHandler. The location tests
 * set a last-known GPS location on the shadow LocationManager and advance the main looper. They
 * then read currentLocation, held as "longitude,latitude", and tryTime, the count of reading
 * attempts, to check when the client stops. The crash test installs a recording default handler
 * before CrashHandler.init, so that handler is what the crash is handed on to, and it restores the
 * earlier handler in finally.
 */
package com.belnevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belnevo.util.CrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	private MyApplication app() {
		// The cast fails unless the test application is a MyApplication.
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void aLocationReadingIsKeptAndStopsTheClient() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(116.4);
		location.setLatitude(39.9);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// Running the queued work lets the application take the reading.
		shadowOf(Looper.getMainLooper()).idle();
		// Longitude comes first, then latitude: 116.4 and 39.9 give "116.4,39.9".
		assertEquals("116.4,39.9", app().currentLocation);
		assertEquals(1, app().tryTime);
		// Ten more seconds of looper time leave tryTime at 1, so no further attempt follows a good
		// reading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, app().tryTime);
	}

	@Test
	public void withNoReadingTheLocationStaysEmptyAndTheClientStopsAfterThreeTries() {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", app().currentLocation);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// With no reading available, ten seconds bring tryTime to 3, and no further attempt is
		// made after that.
		assertEquals(3, app().tryTime);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(116.4);
		location.setLatitude(39.9);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// A reading made available after the third try is never picked up, so the location stays
		// empty.
		assertEquals("", app().currentLocation);
	}

	@Test
	public void aCrashIsReportedToAFileAndHandedOn() throws Exception {
		// A one-element array lets the lambda record the exception it receives.
		final Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// This handler must be the default before init, so that CrashHandler keeps it as the one
		// to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		try {
			CrashHandler.getInstance().init(app());
			RuntimeException boom = new RuntimeException("boom at checkout");
			// After init the default handler is CrashHandler, so this call goes through it.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertSame(boom, handedOn[0]);
			// The report is expected as exactly one file under files/crash whose text contains the
			// exception message.
			File[] reports = new File(app().getFilesDir(), "crash").listFiles();
			assertEquals(1, reports.length);
			assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("boom at checkout"));
		} finally {
			// Restores the runner's handler so that later tests are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
